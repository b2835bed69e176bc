/*
 * Commit request that holds a snapshot and its metadata change. When run, it passes itself and
 * both values to the games client, and on failure k turns the status into an l result.
 */
package com.google.android.gms.games.internal.a;

import com.google.android.gms.games.internal.b_2;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

final class i
  extends k
{
  private Snapshot snapshot;
  private SnapshotMetadataChange metadataChange;
  
  i(g snapshots, Snapshot snapshot, SnapshotMetadataChange metadataChange)
  {
      super((byte) 0);
      this.snapshot = snapshot;
      this.metadataChange = metadataChange;
  }
  
  protected final void b(com.google.android.gms.common.api.b client)
  {
    ((b_2)client).a(this, this.snapshot, this.metadataChange);
  }
}
