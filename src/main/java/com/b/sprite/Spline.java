package com.b.sprite;

/**
 * Holds the state of two pointers: the down flag, position, delta and time weight of each.
 */
public final class Spline
{

    public boolean flags[] = new boolean[2];
    float weights[] = {
        0.0F, 0.0F
    };
    Vector2 points[] = new Vector2[2];
    Vector2 tangents[];

    public Spline()
    {
        tangents = new Vector2[2];
        points[0] = new Vector2();
        points[1] = new Vector2();
        tangents[0] = new Vector2();
        tangents[1] = new Vector2();
    }

    /**
     * The index is ignored, so this always returns the first point.
     */
    public final Vector2 getPosition(int i)
    {
        return points[0];
    }

    /**
     * True when at least one of the two pointers is down.
     */
    public final boolean isPressed()
    {
        return flags[0] || flags[1];
    }
}
