// Stand-in for the Play services client (obfuscated name com.google.android.gms.common.api.e). The signed-in account
// is kept in the app's own preferences, as the service keeps it: a() connects and reports it to the connection
// callbacks when someone is signed in, otherwise reports a failure whose resolution is the account picker; the
// picker accepted, chooseAccount() records the sign-in. b() disconnects, c() signs out (forgets the account),
// d() = connected, e() = connecting. a(request) runs a games request against the games client
// (com.google.android.gms.games.internal.b_2), at once when connected, otherwise on the next connect. The games
// client is one per app, as the service keeps the player's games data beyond the app's activities.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.games.internal.b_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class e
{
    private static final Map<Context, b_2> GAMES = new WeakHashMap<>();
    /** The app's games client; it keeps achievements, scores and snapshots. */
    public final b_2 games;
    private final SharedPreferences account;
    private final List<g> callbacks;
    private final List<com.google.android.gms.common.c> failedListeners;
    private final List<com.google.android.gms.games.e<?>> waiting = new ArrayList<>();
    private boolean connected;

    e(Context context, List<g> callbacks, List<com.google.android.gms.common.c> failedListeners)
    {
        this.games = GAMES.computeIfAbsent(context.getApplicationContext(), app -> new b_2());
        this.account = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
        this.callbacks = new ArrayList<>(callbacks);
        this.failedListeners = new ArrayList<>(failedListeners);
    }

    /** The account picker was accepted: the player is signed in until c(). */
    public void chooseAccount()
    {
        account.edit().putBoolean("signedIn", true).commit();
    }

    public void a()
    {
        if (!account.getBoolean("signedIn", false))
        {
            for (com.google.android.gms.common.c listener : failedListeners)
                listener.a(new com.google.android.gms.common.a());
            return;
        }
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
        account.edit().remove("signedIn").commit();
    }

    public boolean d()
    {
        return connected;
    }

    public boolean e()
    {
        // Never connecting here, as a() connects at once; the real client connects asynchronously
        // and reports connecting meanwhile.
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
