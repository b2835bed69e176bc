/*
 * Runs the sprite engine under Robolectric against a recording GL. start() wraps the activity's
 * stub GL10 in a dynamic proxy that logs each call and then forwards it, and gives the proxy to
 * the surface. Each test drives one part of the engine and checks either that log or the engine's
 * own state.
 */
package com.b.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineTest
{
	private final List<String> calls = new ArrayList<>();
	private final List<Float> firstVertex = new ArrayList<>();

	private EngineTestActivity start()
	{
		EngineTestActivity activity = Robolectric.buildActivity(EngineTestActivity.class).setup().get();
		GL10 recording = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					// args[1] is the texture argument of glBindTexture(target, texture), so the
					// logged binds can be matched against Texture.textureId.
					calls.add(method.getName() + (method.getName().equals("glBindTexture") ? " " + args[1] : ""));
					if (method.getName().equals("glVertexPointer"))
					{
						// args[3] is the pointer buffer of glVertexPointer(size, type, stride,
						// pointer), and indices 0 and 1 hold the x and y of the first vertex.
						firstVertex.add(((FloatBuffer) args[3]).get(0));
						firstVertex.add(((FloatBuffer) args[3]).get(1));
					}
					return method.invoke(activity.gl10, args);
				});
		return activity.startSurface(recording);
	}

	@Test
	public void frameLoopDrawsWhatTheSceneQueuedThenEmptiesTheQueue()
	{
		EngineTestActivity activity = start();
		Texture dot = activity.textures.getTexture("gfx/dot1");
		Texture star = activity.textures.getTexture("gfx/iconStar");
		assertSame(dot, activity.textures.getTexture("gfx/dot1"));
		activity.drawing = () -> {
			activity.batch.draw(dot, new Vector2(10, 20), Color.WHITE);
			// No image has this name, and the asserts expect it to bind and draw nothing, so only
			// two binds and two draws remain.
			activity.batch.draw(activity.textures.getTexture("gfx/noSuchImage"), new Vector2(0, 0), Color.WHITE);
			activity.batch.draw(star, new Rect(30, 40, 8, 8), Color.WHITE);
		};
		calls.clear();
		activity.onDrawFrame(activity.gl);
		assertEquals(List.of("glBindTexture " + dot.textureId, "glBindTexture " + star.textureId),
				calls.stream().filter(c -> c.startsWith("glBindTexture")).toList());
		assertEquals(2, calls.stream().filter(c -> c.equals("glDrawArrays")).count());
		// Each quad's first vertex is the point it was drawn at: 10,20 for the draw at a position
		// and 30,40 for the draw into a rect.
		assertEquals(List.of(10f, 20f, 30f, 40f), firstVertex);
		// The frame empties the layer-0 queue, so the next frame starts with nothing queued.
		assertEquals(0, activity.batch.layerCounts[0]);
	}

	@Test
	public void layoutParsesIntoAWidgetTreeThatScrolls()
	{
		EngineTestActivity activity = start();
		Widget root = new Widget(activity);
		root.loadLayout("levelChooser.xml", 0, 0, 0, 0);
		Widget level1 = root.findChild("LEVEL1");
		assertNotNull(level1);
		assertNotNull(level1.sprite);
		assertNull(root.findChild("level55"));
		assertTrue(level1.containsPoint(level1.position.x + 1, level1.position.y + 1));
		// Shifting the tree by -100 moves positionX from 0 to -100, and the hit test follows: a
		// point 99 to the left of position.x now lies inside.
		Widget.translateTree(root, -100, 0);
		assertEquals(-100, level1.positionX, 0.01f);
		assertTrue(level1.containsPoint(level1.position.x - 99, level1.position.y + 1));
	}

	@Test
	public void iniFontLoadsAndMeasuresLines()
	{
		EngineTestActivity activity = start();
		BitmapFont font = BitmapFont.load(activity, activity.textures, "Font");
		assertEquals(64, font.lineHeight);
		Vector2 one = new Vector2(font.measureString("AB").x, font.measureString("AB").y);
		assertTrue(one.x > 0);
		assertEquals(64, one.y, 0);
		Vector2 two = font.measureString("AB\nA");
		// measureString gives the width of the widest line and 64 per line, so "AB\nA" is as wide
		// as "AB" and 2 × 64 = 128 high.
		assertEquals(one.x, two.x, 0);
		assertEquals(128, two.y, 0);
		assertNull(BitmapFont.load(activity, activity.textures, "noSuchFont"));
	}

	@Test
	public void designSizeAndFixedWidthSetTheScale()
	{
		EngineTestActivity activity = start();
		activity.setDesignSize(1024, 768);
		activity.enableFixedWidth(false);
		// The design is 1024x768 and the surface 2048x1024. By default the scale is 768 / 1024 =
		// 0.75, design height over surface height. With fixed width it is 1024 / 2048 = 0.5,
		// design width over surface width.
		activity.onSurfaceChanged(activity.gl, 2048, 1024);
		assertEquals(0.75f, activity.viewScale, 0);
		activity.enableFixedWidth(true);
		activity.onSurfaceChanged(activity.gl, 2048, 1024);
		assertEquals(0.5f, activity.viewScale, 0);
	}

	@Test
	public void releasedTextureFreesItsSlotForAnUnsharedOne()
	{
		EngineTestActivity activity = start();
		Texture shared = activity.textures.getTexture("gfx/dot1");
		int slot = shared.slotIndex;
		activity.textures.releaseSprite(shared);
		Texture own = activity.textures.loadTexture("gfx/iconStar");
		// Releasing the shared texture frees its slot, and the next unshared load takes that same
		// slot. Releasing that texture empties the slot.
		assertEquals(slot, own.slotIndex);
		activity.textures.releaseSprite(own);
		assertNull(activity.textures.slots[slot].slotSprite);
	}

	@Test
	public void animationLoadsItsFramesFromFilesTxt()
	{
		EngineTestActivity activity = start();
		Animation2 explosion = new Animation2(activity);
		explosion.loadFrames("gfx/particle/explosion1", 20, 0);
		Texture first = explosion.getCurrentFrame();
		assertEquals(activity.textures.getTexture("gfx/particle/explosion1/1.png"), first);
		explosion.playOnce(1);
		explosion.advance(0.06f);
		assertNotSame(first, explosion.getCurrentFrame());
		// Advancing far past the end finishes the one-shot play, and further advances keep it
		// finished and showing 4.png.
		explosion.advance(1);
		assertTrue(explosion.isFinished());
		explosion.advance(0.05f);
		assertTrue(explosion.isFinished());
		assertEquals(activity.textures.getTexture("gfx/particle/explosion1/4.png"), explosion.getCurrentFrame());
	}

	@Test
	public void xmlSaveReadsBack()
	{
		start();
		assertNull(Animation2.loadXml("missing.bin"));
		XmlWriter writer = Animation2.createXmlWriter("Config");
		Animation2.addAttribute(writer, "noSound", "true");
		Animation2.addAttribute(writer, "level", "7");
		Animation2.saveFile(writer, "config.bin", "Config");
		XmlDocument doc = Animation2.loadXml("config.bin");
		assertEquals("Config", Animation2.getRootElement(doc).getTagName());
		assertEquals(true, Animation2.getBoolAttr(Animation2.getRootElement(doc), "noSound"));
		// The attributes are written as strings and read back as a boolean and an int.
		assertEquals(7, Animation2.getIntAttr(Animation2.getRootElement(doc), "level"));
	}
}
