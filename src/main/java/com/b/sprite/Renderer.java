package com.b.sprite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Sprite batch. Every draw call is queued as an entry of layers[0] with its texture (or font and
 * text), quad, tint and blend mode; the frame loop in GameActivity sets each entry's tint and calls
 * its draw(), then flush empties the queue. Positions are design units, y grows downward, rotation
 * is in radians and turns about the origin, which lands on the given position.
 */
public final class Renderer
{
	/**
	 * A fixed pool: draws past this many before a flush are dropped.
	 */
	private static final int MAX_ENTRIES = 1000;

	public GameActivity game;
	public int activeLayer = 0;
	/**
	 * Only layer 0 exists, so activeLayer must stay 0.
	 */
	public int[] layerCounts = new int[1];
	public Entry[][] layers = new Entry[1][MAX_ENTRIES];
	public Color lastColor = new Color(-1, -1, -1, -1);

	/**
	 * blendMode goes to newly queued entries; glBlendMode is what GL last got, so applyBlend skips
	 * repeated glBlendFunc calls.
	 */
	private BlendMode blendMode = null;
	private BlendMode glBlendMode = null;

	public Renderer(GameActivity game)
	{
		this.game = game;
		// Entries are made once and reused, so queuing a draw allocates nothing.
		for (int i = 0; i < MAX_ENTRIES; i++)
			layers[0][i] = new Entry(this);
	}

	public final void begin()
	{
		resetBlendMode();
	}

	public final void begin(BlendMode mode)
	{
		setBlendMode(mode);
	}

	public final void end()
	{
		resetBlendMode();
	}

	/**
	 * Null stands for the default premultiplied alpha blend.
	 */
	public final void setBlendMode(BlendMode mode)
	{
		blendMode = mode;
	}

	public final void resetBlendMode()
	{
		blendMode = null;
	}

	/**
	 * Only empties the queue; drawing is done by the frame loop.
	 */
	public final void flush(int layer)
	{
		// Entries keep their old fields; next resets tint, blend, font and text when one is
		// reused.
		layerCounts[layer] = 0;
	}

	public final void draw(Texture texture, Vector2 position, Color tint)
	{
		draw(texture, position, null, tint, 0, Vector2.ZERO, 1, 0);
	}

	public final void draw(Texture texture, Rect dest, Color tint)
	{
		draw(texture, dest, null, tint, 0, Vector2.ZERO, 0);
	}

	public final void draw(Texture texture, Vector2 position, Rect source, Color tint, float rotation, Vector2 origin,
			float scale, int effects)
	{
		Entry e = nextSprite(texture, source, tint, effects);
		if (e != null)
			e.place(position.x, position.y, rotation, origin, scale, scale);
	}

	public final void draw(Texture texture, Rect dest, Rect source, Color tint, float rotation, Vector2 origin,
			int effects)
	{
		Entry e = nextSprite(texture, source, tint, effects);
		if (e == null)
			return;
		// The scale maps the source size onto dest. For example, a 64-wide source into a 128-wide
		// dest gives scaleX 2. A zero size gives 0 rather than dividing by zero.
		float scaleX = e.width == 0 ? 0 : dest.width / e.width;
		float scaleY = e.height == 0 ? 0 : dest.height / e.height;
		e.place(dest.x, dest.y, rotation, origin, scaleX, scaleY);
	}

	public final void drawString(BitmapFont font, String text, Vector2 position, Color tint)
	{
		drawString(font, text, position, tint, 0, Vector2.ZERO, 1, 0);
	}

	public final void drawString(BitmapFont font, String text, Vector2 position, Color tint, float rotation,
			Vector2 origin, float scale, int effects)
	{
		// Text is dropped before an entry is taken, so nothing needs handing back.
		if (font == null || text == null || font.texture == null || font.texture.textureId == -9999)
			return;
		Entry e = next(tint);
		if (e == null)
			return;
		// Text entries never call place; draw builds their transform from x, y, rotation, origin
		// and scale.
		e.texture = font.texture;
		e.font = font;
		e.text = text;
		e.x = position.x;
		e.y = position.y;
		e.rotation = rotation;
		e.originX = origin.x;
		e.originY = origin.y;
		e.scale = scale;
	}

	private Entry next(Color tint)
	{
		int layer = activeLayer;
		if (layerCounts[layer] >= MAX_ENTRIES)
			return null;
		Entry e = layers[layer][layerCounts[layer]++];
		e.tint.set(tint);
		e.blend = blendMode;
		// Clearing these keeps a reused entry from drawing stale text.
		e.font = null;
		e.text = null;
		return e;
	}

	/**
	 * The next entry, holding the texture; null when the queue is full or the texture failed to load.
	 */
	private Entry nextSprite(Texture texture, Rect source, Color tint, int effects)
	{
		Entry e = next(tint);
		if (e != null && !e.setSprite(texture, source, effects))
		{
			// Hands the slot back, so a failed texture leaves no gap in the queue.
			layerCounts[activeLayer]--;
			return null;
		}
		return e;
	}

	private void applyBlend(GL10 gl, BlendMode mode)
	{
		if (mode == glBlendMode)
			return;
		glBlendMode = mode;
		// Null and any other mode fall through to the premultiplied ONE, ONE_MINUS_SRC_ALPHA
		// blend.
		if (mode == BlendMode.Additive)
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
		else if (mode == BlendMode.NonPremultiplied)
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		else if (mode == BlendMode.Opaque)
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
		else
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * One queued draw: a textured quad, or a line of text when text is set.
	 */
	public static final class Entry
	{
		public final Color tint = new Color();
		public Texture texture;
		public BitmapFont font;
		public String text;
		public float x, y;
		BlendMode blend;
		float rotation, originX, originY, scale;
		float width, height;
		private final Renderer batch;
		private final float[] corners = new float[8];
		/**
		 * Direct buffers in native order, the form GL pointer calls read.
		 */
		final FloatBuffer vertices = floatBuffer(8);
		private final FloatBuffer texCoords = floatBuffer(8);

		Entry(Renderer batch)
		{
			this.batch = batch;
		}

		private static FloatBuffer floatBuffer(int n)
		{
			return ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		}

		/**
		 * Takes the source rectangle (the whole image when null) and its texture coordinates.
		 * A texture that failed to load queues nothing.
		 */
		boolean setSprite(Texture tex, Rect source, int effects)
		{
			if (tex == null || tex.textureId == -9999 || tex.glWidth == 0 || tex.glHeight == 0)
				return false;
			texture = tex;
			float sx = 0, sy = 0;
			width = tex.widthPx;
			height = tex.heightPx;
			if (source != null)
			{
				sx = source.x;
				sy = source.y;
				width = source.width;
				height = source.height;
			}
			// Coordinates are divided by the GL texture size, which can be larger than the image.
			// For example, a 100 px wide image in a 128 wide texture gives u1 = 100 / 128, about
			// 0.78.
			float u0 = sx / tex.glWidth, u1 = (sx + width) / tex.glWidth;
			float v0 = sy / tex.glHeight, v1 = (sy + height) / tex.glHeight;
			// Flipping swaps coordinates, not corners, so the quad stays in place.
			if ((effects & SpriteEffects.FLIP_HORIZONTALLY) != 0)
			{
				float u = u0;
				u0 = u1;
				u1 = u;
			}
			if ((effects & SpriteEffects.FLIP_VERTICALLY) != 0)
			{
				float v = v0;
				v0 = v1;
				v1 = v;
			}
			// Same corner order as place: top-left, top-right, bottom-right, bottom-left, drawn as
			// a fan.
			texCoords.put(0, u0).put(1, v0).put(2, u1).put(3, v0).put(4, u1).put(5, v1).put(6, u0).put(7, v1);
			return true;
		}

		/**
		 * Corners of the width x height quad, moved by -origin, scaled, rotated and moved to (px, py).
		 */
		void place(float px, float py, float angle, Vector2 origin, float scaleX, float scaleY)
		{
			x = px;
			y = py;
			float cos = (float) Math.cos(angle);
			float sin = (float) Math.sin(angle);
			for (int i = 0; i < 4; i++)
			{
				// Corner i: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left.
				float lx = ((i == 1 || i == 2) ? width : 0) - origin.x;
				float ly = ((i >= 2) ? height : 0) - origin.y;
				lx *= scaleX;
				ly *= scaleY;
				corners[i * 2] = px + lx * cos - ly * sin;
				corners[i * 2 + 1] = py + lx * sin + ly * cos;
			}
			// position(0) rewinds after the bulk put so GL reads from the first corner.
			vertices.put(corners).position(0);
		}

		public void draw()
		{
			GL10 gl = batch.game.gl;
			// Blend and texture are set per entry, so each entry gets its own GL state whatever
			// was drawn before it.
			batch.applyBlend(gl, blend);
			batch.game.bindTexture(texture.textureId);
			RenderState.currentTexture = texture;
			if (text == null)
			{
				gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
				setTexCoords(gl, texCoords);
				gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
				return;
			}
			gl.glPushMatrix();
			gl.glTranslatef(x, y, 0);
			gl.glRotatef((float) Math.toDegrees(rotation), 0, 0, 1);
			gl.glScalef(scale, scale, 1);
			// GL applies these in reverse order: the origin shift first, then scale, rotation and
			// the move to (x, y), the same order as place.
			gl.glTranslatef(-originX, -originY, 0);
			float cx = 0, cy = 0;
			for (int i = 0; i < text.length(); i++)
			{
				char c = text.charAt(i);
				if (c == '\n')
				{
					cx = 0;
					cy += font.lineHeight;
					continue;
				}
				// Characters without a width entry are skipped and do not advance.
				if (font.charWidths == null || c >= font.charWidths.length)
					continue;
				gl.glPushMatrix();
				gl.glTranslatef(cx, cy, 0);
				if (font.glyphs != null)
				{
					QuadMesh glyph = font.glyphs[c];
					if (glyph != null)
					{
						gl.glVertexPointer(3, GL10.GL_FLOAT, 0, glyph.vertices);
						setTexCoords(gl, glyph.texCoords);
						gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, glyph.indices);
					}
				}
				else if (font.charUvs != null && c < font.charUvs.length)
				{
					gl.glVertexPointer(3, GL10.GL_FLOAT, 0, font.quadVertices);
					setTexCoords(gl, font.charUvs[c]);
					gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
				}
				gl.glPopMatrix();
				// The advance follows the glyph, so each character's translate is relative to the
				// start of the line.
				cx += font.charWidths[c];
			}
			gl.glPopMatrix();
		}

		private static void setTexCoords(GL10 gl, FloatBuffer uvs)
		{
			// RenderState.currentSource must be cleared when a buffer goes away, or this check
			// could skip a needed call.
			if (RenderState.currentSource != uvs)
			{
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvs);
				RenderState.currentSource = uvs;
			}
		}
	}
}
