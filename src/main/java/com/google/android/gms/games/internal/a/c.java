package com.google.android.gms.games.internal.a;

import com.google.android.gms.common.api.Status;

abstract class c
  extends com.google.android.gms.games.e<com.google.android.gms.common.api.Result>
{
  /**
   * The id is accepted but not kept by this base.
   */
  public c(String id)
  {
  }
  
  /**
   * Wraps a failure or cancel status in a result that carries only that status.
   */
  public final com.google.android.gms.common.api.Result a(Status status)
  {
    return new d(this, status);
  }
}
