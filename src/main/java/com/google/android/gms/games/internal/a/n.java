/*
 * Open-snapshot result built by m's a method: it carries only the status, and each snapshot or
 * string accessor returns null.
 */
package com.google.android.gms.games.internal.a;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;

final class n
  implements com.google.android.gms.games.snapshot.Snapshots.OpenSnapshotResult
{
  private Status status;
  
  n(m request, Status status)
  {
      this.status = status;
  }
  
  public final Status b()
  {
    return this.status;
  }
  
  /**
   * Null here and in d and e means callers of a failed open get nothing beyond the status.
   */
  public final Snapshot c()
  {
    return null;
  }
  
  public final String d()
  {
    return null;
  }
  
  public final Snapshot e()
  {
    return null;
  }
}
