/*
 * Integer rectangle with point and overlap tests that include the edges.
 */
package com.b.sprite;

public final class Rect
{
	public int x, y, width, height;
	QuadMesh shape;
	
	public Rect()
	{
		x = y = width = height = 0;
	}
	
	public Rect(float x, float y, float width, float height)
	{
		this.x = (int)x;
		this.y = (int)y;
		
		this.width = 256;
		this.height = 128;
	}
	
	public Rect(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Edges count as inside: with x 0 and width 10, points at x 0 and at x 10 both hit.
	 */
	public final boolean contains(Vector2 vector)
	{
		if ((vector.x < x) || (vector.x > x + width) || (vector.y < y) || (vector.y > y+height))
			return false;
		else
		    return true;
	}
	
	/**
	 * Rectangles whose edges only touch still count as intersecting.
	 */
	public final boolean intersects(Rect rect)
	{
		if ((rect.x + rect.width < x) || (rect.x > x+width) || (rect.y + rect.height < y) || (rect.y > y+height))
			return false;
		else
			return true;
	}
}
