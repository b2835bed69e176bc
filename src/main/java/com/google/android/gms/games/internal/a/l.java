/*
 * Result built by k's a method; it keeps the given status and returns it from b.
 */
package com.google.android.gms.games.internal.a;

import com.google.android.gms.common.api.Status;

final class l
  implements com.google.android.gms.common.api.Result
{
  private Status status;
  
  l(k request, Status status)
  {
      this.status = status;
  }
  
  public final Status b()
  {
    return this.status;
  }
}
