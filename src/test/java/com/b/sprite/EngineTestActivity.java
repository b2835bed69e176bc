package com.b.sprite;

import android.os.Bundle;

import glstub.NullGL10;

import javax.microedition.khronos.opengles.GL10;

/**
 * The smallest game an engine test needs: a GameActivity that is its own scene and queues what
 * the test asks for on each frame.
 */
public class EngineTestActivity extends GameActivity implements FrameListener
{
	public Runnable drawing;
	public final GL10 gl10 = NullGL10.create();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The activity is its own FrameListener, so each frame runs onDraw and with it the test's
		// drawing.
		scene = this;
		setDesignSize(2048, 1536);
		super.onCreate(savedInstanceState);
	}

	/** Plays the GL surface's part: a new context, a 2048x1536 surface. */
	public EngineTestActivity startSurface(GL10 gl)
	{
		onSurfaceCreated(gl, null);
		// The surface has the design size, so drawing coordinates map one to one.
		onSurfaceChanged(gl, 2048, 1536);
		return this;
	}

	public void onDraw()
	{
		if (drawing != null)
			drawing.run();
	}

	public void onUpdate(float delta)
	{
	}

	public void onLoad(SpriteCache textures)
	{
	}

	public void onResize()
	{
	}
}
