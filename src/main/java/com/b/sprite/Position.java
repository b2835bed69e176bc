package com.b.sprite;

/**
 * One frame of pad input: the direction (x, y) and whether confirm or cancel was pressed.
 */
public final class Position
{
	public float x=0.0f, y=0.0f;
	public boolean confirm=false, cancel=false;
}
