// Stand-in for the Play games leaderboards interface (obfuscated name com.google.android.gms.games.c.a):
// a(client, id) = leaderboard screen intent, a(client, id, score) = submit a score; getLeaderboardIntent is the
// readable name of the first.
package com.google.android.gms.games.c;

import android.content.Intent;

import com.google.android.gms.common.api.e;

public interface a
{
    Intent a(e client, String leaderboardId);

    void a(e client, String leaderboardId, long score);

    default Intent getLeaderboardIntent(e client, String leaderboardId)
    {
        return a(client, leaderboardId);
    }
}
