// Stand-in for the Play services client (obfuscated name com.google.android.gms.common.api.e): a sign-in that always
// succeeds. a() connects and reports it to the connection callbacks, b() disconnects, c() signs out, d() = connected,
// e() = connecting. a(request) runs a games request against the games client (com.google.android.gms.games.internal.b_2),
// at once when connected, otherwise on the next connect.
package com.google.android.gms.common.api;

import com.google.android.gms.games.internal.b_2;

import java.util.ArrayList;
import java.util.List;

public final class e
{
    /** The games client; it keeps achievements, scores and snapshots. */
    public final b_2 games = new b_2();
    private final List<g> callbacks;
    private final List<com.google.android.gms.games.e<?>> waiting = new ArrayList<>();
    private boolean connected;

    e(List<g> callbacks)
    {
        this.callbacks = new ArrayList<>(callbacks);
    }

    public void a()
    {
        connected = true;
        for (g callback : callbacks)
            callback.a((android.os.Bundle) null);
        List<com.google.android.gms.games.e<?>> requests = new ArrayList<>(waiting);
        waiting.clear();
        for (com.google.android.gms.games.e<?> request : requests)
            request.run(games);
    }

    public void b()
    {
        connected = false;
    }

    public void c()
    {
        connected = false;
    }

    public boolean d()
    {
        return connected;
    }

    public boolean e()
    {
        return false;
    }

    public <T extends com.google.android.gms.games.e<?>> T a(T request)
    {
        if (connected)
            request.run(games);
        else
            waiting.add(request);
        return request;
    }
}
