package com.b.sprite;

/**
 * Flip flags passed as the last argument of the batch's draw calls.
 */
public final class SpriteEffects
{
	/**
	 * Bit flags; OR both together to flip both axes.
	 */
	public static final int FLIP_HORIZONTALLY = 1;
	public static final int FLIP_VERTICALLY = 2;
}
