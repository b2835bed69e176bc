/*
 * Static tables of attribute resource ids in the form Context.obtainStyledAttributes takes. The
 * position of each id within its array is the index a caller reads from the returned TypedArray,
 * so reordering an array changes what callers get back.
 */
package android.support.v7.b;

public final class a
{

    public static final int a[] = {
        2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007,
        2130772008, 2130772009, 2130772010, 2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016,
        2130772017, 2130772018, 2130772019
    };
    /**
     * The layout parameters class passes this table and reads its index 0 as gravity.
     */
    public static final int b[] = {
        16842931
    };
    public static final int c[];
    public static final int d[];
    public static final int e[];
    public static final int f[];
    public static final int g[];
    public static final int h[];

    /**
     * The remaining tables are final, so this static initializer must assign each of them exactly
     * once.
     */
    static
    {
        c = new int[] {
            16843071
        };
        d = new int[] {
            2130772002, 2130772006, 2130772007, 2130772011, 2130772013
        };
        e = new int[] {
            2130772073
        };
        f = new int[] {
            2130772010, 2130772049, 2130772050
        };
        g = new int[] {
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 16843829
        };
        h = new int[] {
            16842927, 16843125, 16843126, 16843362, 16843436, 16843437, 2130772045, 2130772046, 2130772047,
            2130772048
        };
    }
}
