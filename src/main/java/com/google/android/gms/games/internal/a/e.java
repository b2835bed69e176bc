package com.google.android.gms.games.internal.a;

import android.content.Intent;

import com.google.android.gms.games.Games;

public final class e
  implements com.google.android.gms.games.c.a
{
  /**
   * Returns the intent from the client bound to googleApiClient for the given leaderboard id.
   */
  public final Intent getLeaderboardIntent(com.google.android.gms.common.api.e googleApiClient, String leaderboardId)
  {
    return Games.a(googleApiClient).a(leaderboardId);
  }
  
  /**
   * The score is sent with null callback and null extra argument, so no result comes back.
   */
  public final void a(com.google.android.gms.common.api.e googleApiClient, String leaderboardId, long score)
  {
    Games.a(googleApiClient).a(null, leaderboardId, score, null);
  }
}
