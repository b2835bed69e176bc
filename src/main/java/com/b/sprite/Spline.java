/*
 * Snapshot of two pointers' pressed flags, positions, movement deltas and delta times, filled in
 * by SplineLoader.createSpline.
 */
package com.b.sprite;

public final class Spline
{

    public boolean pressed[] = new boolean[2];
    float deltaTimes[] = {
        0.0F, 0.0F
    };
    Vector2 positions[] = new Vector2[2];
    Vector2 deltas[];

    public Spline()
    {
        deltas = new Vector2[2];
        positions[0] = new Vector2();
        positions[1] = new Vector2();
        deltas[0] = new Vector2();
        deltas[1] = new Vector2();
    }

    public final Vector2 getPosition(int i)
    {
        return positions[0];
    }

    /**
     * True when either of the two pointers is down.
     */
    public final boolean isPressed()
    {
        return pressed[0] || pressed[1];
    }
}
