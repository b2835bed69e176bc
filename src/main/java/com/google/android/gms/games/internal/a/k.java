/*
 * Base for commit requests: subclasses call the byte constructor, and a failure status is wrapped
 * in an l result.
 */
package com.google.android.gms.games.internal.a;

import com.google.android.gms.common.api.Status;

abstract class k
  extends com.google.android.gms.games.e<com.google.android.gms.common.api.Result>
{
  private k()
  {
  }
  
  k(byte marker)
  {
    this();
  }
  
  public final com.google.android.gms.common.api.Result a(Status status)
  {
    return new l(this, status);
  }
}
