// Stand-in for the Play games leaderboards interface (obfuscated name com.google.android.gms.games.c.a):
// getLeaderboardIntent(client, id) = leaderboard screen intent, a(client, id, score) = submit a score.
package com.google.android.gms.games.c;

import android.content.Intent;

import com.google.android.gms.common.api.e;

public interface a
{
    Intent getLeaderboardIntent(e client, String leaderboardId);

    void a(e client, String leaderboardId, long score);
}
