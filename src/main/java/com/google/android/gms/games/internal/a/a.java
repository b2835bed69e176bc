package com.google.android.gms.games.internal.a;

public final class a
  implements com.google.android.gms.games.a.a
{
  /**
   * Fire-and-forget: the request is queued on the client, and no pending result is handed back.
   */
  public final void a(com.google.android.gms.common.api.e googleApiClient, String achievementId)
  {
    // The same achievement id is passed twice: once to the base constructor and once as the id kept
    // for the call.
    googleApiClient.a(new b(this, achievementId, achievementId));
  }
}
