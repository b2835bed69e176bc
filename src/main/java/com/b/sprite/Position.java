package com.b.sprite;

/**
 * A 2D point with flags for horizontal and vertical flip.
 */
public final class Position
{
	public float x=0.0f, y=0.0f;
	public boolean flipX=false, flipY=false;
}
