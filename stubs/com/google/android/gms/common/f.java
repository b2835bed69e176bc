// Stand-in for the Play services availability check (obfuscated name com.google.android.gms.common.f).
package com.google.android.gms.common;

import android.content.Context;

public final class f
{
    /** Always answers 0: the services are there. */
    public static int a(Context context)
    {
        return 0;
    }
}
