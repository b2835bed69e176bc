/*
 * Result built by c's a method from a status; it keeps that status and returns it from b.
 */
package com.google.android.gms.games.internal.a;

import com.google.android.gms.common.api.Status;

final class d
  implements com.google.android.gms.common.api.Result
{
  private Status status;
  
  d(c request, Status status)
  {
      this.status = status;
  }
  
  public final Status b()
  {
    return this.status;
  }
}
