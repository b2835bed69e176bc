// Stand-in for the status of a Play services result (com.google.android.gms.common.api.Status); f() is its code, 0 = success.
package com.google.android.gms.common.api;

public final class Status
{
    private final int code;

    public Status(int code)
    {
        this.code = code;
    }

    public int f()
    {
        return code;
    }
}
