/*
 * Callbacks for loading with a sprite cache, per-frame update and draw, and resize.
 */
package com.b.sprite;

public interface FrameListener
{
	void onDraw();
	void onUpdate(float delta);
	void onLoad(SpriteCache textures);
	void onResize();
}
