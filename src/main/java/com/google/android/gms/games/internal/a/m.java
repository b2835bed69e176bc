/*
 * Base for snapshot open requests; a failure status is wrapped in an n open-snapshot result.
 */
package com.google.android.gms.games.internal.a;

import com.google.android.gms.common.api.Status;

abstract class m
  extends com.google.android.gms.games.e
{
  private m()
  {
  }
  
  m(byte marker)
  {
    this();
  }
  
  public final com.google.android.gms.common.api.Result a(Status status)
  {
    return new n(this, status);
  }
}
