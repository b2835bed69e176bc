/*
 * Mutable two-component float vector: the static methods write into a result argument, and the
 * instance methods change the vector in place.
 */
package com.b.sprite;

public final class Vector2
{

    public static Vector2 ZERO = new Vector2();
    public float x;
    public float y;

    public Vector2()
    {
        x = 0.0F;
        y = 0.0F;
    }

    public Vector2(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Here and in the static subtract and add, result may be the same object as an input, since
     * each component reads only its own inputs before it is written.
     */
    public static void multiply(Vector2 vector, float factor, Vector2 result)
    {
        result.x = vector.x * factor;
        result.y = vector.y * factor;
    }

    public static void subtract(Vector2 left, Vector2 right, Vector2 result)
    {
        result.x = left.x - right.x;
        result.y = left.y - right.y;
    }

    public static void add(Vector2 left, Vector2 right, Vector2 result)
    {
        result.x = left.x + right.x;
        result.y = left.y + right.y;
    }

    // A zero vector reports length 1 so that normalizing it divides safely.
    public final float length()
    {
        float f = (float)Math.sqrt(x * x + y * y);
        if (f == 0.0F)
        {
            return 1.0F;
        } else
        {
            return f;
        }
    }

    public final void scale(float f)
    {
        x *= f;
        y *= f;
    }

    public final void subtract(Vector2 other)
    {
        x -= other.x;
        y -= other.y;
    }

    /**
     * Divides by length, so (3, 4) becomes (0.6, 0.8) and a zero vector stays zero; returns this
     * for chaining.
     */
    public final Vector2 normalize()
    {
        float f = 1.0F / length();
        x *= f;
        y = f * y;
        return this;
    }

    public final void add(Vector2 other)
    {
        x += other.x;
        y += other.y;
    }

    /**
     * Unlike length, this gives 0 for a zero vector and skips the square root.
     */
    public final float lengthSquared()
    {
        return x * x + y * y;
    }

}
