// Stand-in for the Play games entry point, readable name (com.google.android.gms.games.Games): the same facade as
// c_2; Leaderboards is c_2.e and Snapshots is c_2.f.
package com.google.android.gms.games;

public final class Games extends c_2
{
    public static final com.google.android.gms.games.c.a Leaderboards = e;
    public static final com.google.android.gms.games.snapshot.Snapshots Snapshots = f;
}
