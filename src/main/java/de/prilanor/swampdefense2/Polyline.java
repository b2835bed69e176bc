/*
 * Ordered list of points, each offset by an origin when added. init must run first, because it
 * creates the list and the origin.
 */
package de.prilanor.swampdefense2;

import java.util.Vector;

import com.b.sprite.Vector2;

public final class Polyline
{
    Vector<Vector2> points;
    private Vector2 origin;
    private SwampDefense2Activity activity;
    int count;
    
    /**
     * An index at or past the end gives Vector2.ZERO instead of throwing; a negative index still
     * throws, as Vector.elementAt does.
     */
    public final Vector2 pointAt(final int index) {
        if (index >= this.points.size()) {
            return Vector2.ZERO;
        }
        return this.points.elementAt(index);
    }
    
    /**
     * Copy shifted by (x, y): each point is truncated to int, then offset by the new origin; for
     * example, (2.7, 3) with x of 10 becomes (12, 3 plus y).
     */
    public final Polyline translated(final float x, final float y) {
        final Polyline polyline = new Polyline();
        polyline.init(this.activity, 1.0f, 1.0f);
        polyline.origin.x = x;
        polyline.origin.y = y;
        for (final Vector2 point : this.points) {
            polyline.addPoint((int)point.x, (int)point.y);
        }
        return polyline;
    }
    
    public final void addPoint(final int x, final int y) {
        // count grows with each added point and is not reset by init.
        ++this.count;
        this.points.add(new Vector2(x + this.origin.x, y + this.origin.y));
    }
    
    public final void init(final SwampDefense2Activity activity, final float scaleX, final float scaleY) {
        this.points = new Vector<Vector2>();
        this.origin = new Vector2(0.0f, 0.0f);
        this.activity = activity;
    }
}
