// Stand-in for the Play services client builder (obfuscated name com.google.android.gms.common.api.f).
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class f
{
    private final Context context;
    private final List<g> callbacks = new ArrayList<>();
    private final List<com.google.android.gms.common.c> failedListeners = new ArrayList<>();

    public f(Context context)
    {
        this.context = context;
    }

    /** Popup gravity: not used by the stand-in. */
    public f a(int gravity)
    {
        return this;
    }

    /** Adds an API or a scope (the tokens in com.google.android.gms.games.Games and com.google.android.gms.drive.a). */
    public f a(Object apiOrScope)
    {
        return this;
    }

    public f a(g connectionCallbacks)
    {
        callbacks.add(connectionCallbacks);
        return this;
    }

    /** Hears a connection that fails because nobody is signed in. */
    public f a(com.google.android.gms.common.c failedListener)
    {
        failedListeners.add(failedListener);
        return this;
    }

    public e a()
    {
        return new e(context, callbacks, failedListeners);
    }
}
