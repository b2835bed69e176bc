// Stand-in for the Play services client builder (obfuscated name com.google.android.gms.common.api.f).
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class f
{
    private final List<g> callbacks = new ArrayList<>();

    public f(Context context)
    {
    }

    /** Popup gravity: not used by the stand-in. */
    public f a(int gravity)
    {
        return this;
    }

    /** Adds an API or a scope (the tokens in com.google.android.gms.games.c_2 and com.google.android.gms.drive.a). */
    public f a(Object apiOrScope)
    {
        return this;
    }

    public f a(g connectionCallbacks)
    {
        callbacks.add(connectionCallbacks);
        return this;
    }

    /** The stand-in never fails to connect, so the listener is never called. */
    public f a(com.google.android.gms.common.c failedListener)
    {
        return this;
    }

    public e a()
    {
        return new e(callbacks);
    }
}
