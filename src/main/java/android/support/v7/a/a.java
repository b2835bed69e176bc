/*
 * Margin layout parameters with an extra gravity value, -1 when unset, that is either read from
 * XML attributes or set by the code constructors.
 */
package android.support.v7.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class a extends ViewGroup.MarginLayoutParams
{

    public int gravity = -1;

    public a(int gravity)
    {
        this(WRAP_CONTENT, MATCH_PARENT, 19);
    }

    private a(int width, int height, int gravity)
    {
        super(WRAP_CONTENT, MATCH_PARENT);
        this.gravity = gravity;
    }

    public a(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Index 0 of this styleable table is read as gravity, and the TypedArray is recycled once
        // read because the platform pools them.
        TypedArray array = context.obtainStyledAttributes(attrs, android.support.v7.b.a.b);
        gravity = array.getInt(0, -1);
        array.recycle();
    }
}
