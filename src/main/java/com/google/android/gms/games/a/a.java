package com.google.android.gms.games.a;

import com.google.android.gms.common.api.e;

public abstract interface a
{
  /**
   * Implementations take the client and an achievement id, and return nothing to the caller.
   */
  public abstract void a(e googleApiClient, String achievementId);
}
