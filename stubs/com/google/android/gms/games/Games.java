// Stand-in for the Play games entry point (com.google.android.gms.games.Games): b, c = the games API and scope tokens
// for the client builder, d = achievements, Leaderboards, Snapshots (the first commit's own
// com.google.android.gms.games.internal.a classes), a(client) = the client's games client.
package com.google.android.gms.games;

import com.google.android.gms.games.internal.b_2;

public final class Games
{
    public static final Object b = new Object();
    public static final Object c = new Object();
    public static final com.google.android.gms.games.a.a d = new com.google.android.gms.games.internal.a.a();
    public static final com.google.android.gms.games.c.a Leaderboards = new com.google.android.gms.games.internal.a.e();
    public static final com.google.android.gms.games.snapshot.Snapshots Snapshots = new com.google.android.gms.games.internal.a.g();

    public static b_2 a(com.google.android.gms.common.api.e client)
    {
        return client.games;
    }
}
