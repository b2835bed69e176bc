package com.b.sprite;

import java.nio.FloatBuffer;

/**
 * The texture and texture-coordinate buffer the batch handed to GL last. The cache clears both
 * before a texture goes away.
 */
final class RenderState
{
	/**
	 * Set by each entry's draw.
	 */
	static Texture currentTexture;
	/**
	 * setTexCoords skips glTexCoordPointer while this is the same buffer.
	 */
	static FloatBuffer currentSource;
}
