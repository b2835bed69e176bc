// Stand-in for the Play games entry point (obfuscated name com.google.android.gms.games.c_2): b, c = the games API and
// scope tokens for the client builder, d = achievements, e = leaderboards, f = snapshots (the first commit's own
// com.google.android.gms.games.internal.a classes), a(client) = the client's games client.
package com.google.android.gms.games;

import com.google.android.gms.games.internal.b_2;

public class c_2
{
    public static final Object b = new Object();
    public static final Object c = new Object();
    public static final com.google.android.gms.games.a.a d = new com.google.android.gms.games.internal.a.a();
    public static final com.google.android.gms.games.c.a e = new com.google.android.gms.games.internal.a.e();
    public static final com.google.android.gms.games.snapshot.f f = new com.google.android.gms.games.internal.a.g();

    public static b_2 a(com.google.android.gms.common.api.e client)
    {
        return client.games;
    }
}
