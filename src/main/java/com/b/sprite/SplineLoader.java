/*
 * Builds a Spline from the touch state of the static game field, which must be set before
 * createSpline is called. It copies the pressed flags, coordinates, deltas and delta times of
 * pointers 0 and 1.
 */
package com.b.sprite;

public final class SplineLoader
{

    static GameActivity game;

    public SplineLoader()
    {
    }

    public static Spline createSpline()
    {
        Spline spline = new Spline();
        // Each call makes a new Spline holding copied values, so later touches do not change
        // earlier snapshots.
        spline.pressed[0] = game.pointerDown[0];
        spline.pressed[1] = game.pointerDown[1];
        game.countPressedPointers();
        spline.positions[0].x = game.getTouchX(0);
        spline.positions[0].y = game.getTouchY(0);
        spline.positions[1].x = game.getTouchX(1);
        spline.positions[1].y = game.getTouchY(1);
        spline.deltas[0].x = game.touchDeltaX[0];
        spline.deltas[0].y = game.touchDeltaY[0];
        spline.deltas[1].x = game.touchDeltaX[1];
        spline.deltas[1].y = game.touchDeltaY[1];
        spline.deltaTimes[0] = game.touchDeltaTime[0];
        spline.deltaTimes[1] = game.touchDeltaTime[1];
        return spline;
    }

}
