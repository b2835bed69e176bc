// Stand-in for the base of a Play games request (obfuscated name com.google.android.gms.games.e). A request is also
// its own pending result (com.google.android.gms.common.api.h): the client runs it through run(), the games client
// hands the outcome to deliver(), and a(callback) / a() give it on.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.h;

public abstract class e<R extends Result> implements h<R>
{
    private R result;
    private ResultCallback callback;

    /** A result that carries only the given status. */
    public abstract R a(Status status);

    /** Sends the request to the games client. */
    protected abstract void b(com.google.android.gms.common.api.b client);

    public final void run(com.google.android.gms.common.api.b client)
    {
        b(client);
    }

    public final void deliver(R result)
    {
        this.result = result;
        if (callback != null)
            callback.onResult(result);
    }

    public final void a(ResultCallback callback)
    {
        this.callback = callback;
        if (result != null)
            callback.onResult(result);
    }

    public final R a()
    {
        return result;
    }
}
