package com.google.android.gms.games.internal.a;

import android.content.Intent;

import com.google.android.gms.games.Games;

public final class e
  implements com.google.android.gms.games.c.a
{
  /**
   * Returns the intent from the client bound to googleApiClient for the given app id.
   */
  public final Intent a(com.google.android.gms.common.api.e googleApiClient, String appId)
  {
    return Games.a(googleApiClient).a(appId);
  }
  
  /**
   * The invite is sent with null callback and null extra argument, so no result comes back.
   */
  public final void a(com.google.android.gms.common.api.e googleApiClient, String appId, long inviteId)
  {
    Games.a(googleApiClient).a(null, appId, inviteId, null);
  }
}
