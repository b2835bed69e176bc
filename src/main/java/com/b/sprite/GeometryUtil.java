package com.b.sprite;

/**
 * Small geometry helpers shared by the engine and the game.
 */
public final class GeometryUtil
{
	/**
	 * Expects min <= max. If min exceeds max, a value below min returns min even though it is
	 * above max.
	 */
	public static float clamp(float value, float min, float max)
	{
		if (value < min)
			return min;
		if (value > max)
			return max;
		return value;
	}

	/**
	 * True when the two boxes overlap; boxes that only touch do not.
	 */
	public static boolean intersects(float x1, float y1, float w1, float h1, float x2, float y2, float w2, float h2)
	{
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/**
	 * True when the segment from a to b passes through the rectangle (clipped against each edge in
	 * turn).
	 */
	public static boolean intersects(Vector2 a, Vector2 b, Rect r)
	{
		float dx = b.x - a.x;
		float dy = b.y - a.y;
		// p and q hold the left, right, top and bottom edge tests; t0..t1 is the part of the
		// segment, as a fraction from a to b, still inside the rectangle.
		float[] p = { -dx, dx, -dy, dy };
		float[] q = { a.x - r.x, r.x + r.width - a.x, a.y - r.y, r.y + r.height - a.y };
		float t0 = 0, t1 = 1;
		for (int i = 0; i < 4; i++)
		{
			// A segment parallel to this edge has no crossing; it is outside whenever q is
			// negative.
			if (p[i] == 0)
			{
				if (q[i] < 0)
					return false;
			}
			else
			{
				float t = q[i] / p[i];
				// A negative p enters across this edge and raises the start; a positive p leaves
				// and lowers the end.
				if (p[i] < 0)
					t0 = Math.max(t0, t);
				else
					t1 = Math.min(t1, t);
				if (t0 > t1)
					return false;
			}
		}
		return true;
	}

	/**
	 * Rotates in by the angle (radians) in the y-down design space: x*cos - y*sin, x*sin + y*cos.
	 */
	public static void rotate(float angle, Vector2 in, Vector2 out)
	{
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);
		float x = in.x * cos - in.y * sin;
		// x is kept in a local so out may be the same object as in.
		out.y = in.x * sin + in.y * cos;
		out.x = x;
	}
}
