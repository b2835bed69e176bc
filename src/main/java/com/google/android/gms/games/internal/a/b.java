/*
 * Request that, when run, passes its stored achievement id to the games client with a null first
 * argument.
 */
package com.google.android.gms.games.internal.a;

import com.google.android.gms.games.internal.b_2;

final class b
  extends c
{
  private String achievementId;
  
  b(a registrar, String id, String achievementId)
  {
    super(id);
    this.achievementId = achievementId;
  }
  
  public final void b(com.google.android.gms.common.api.b client)
  {
    ((b_2)client).a(null, this.achievementId);
  }
}
