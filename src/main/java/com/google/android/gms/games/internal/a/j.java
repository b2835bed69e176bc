package com.google.android.gms.games.internal.a;

import com.google.android.gms.drive.Contents;
import com.google.android.gms.games.internal.b_2;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

final class j
  extends m
{
  private String conflictId;
  private String snapshotId;
  private SnapshotMetadataChange metadataChange;
  private Contents contents;
  
  /**
   * Carries everything needed to resolve the conflict in favour of the given contents.
   */
  j(g snapshots, String conflictId, String snapshotId, SnapshotMetadataChange metadataChange, Contents contents)
  {
    super((byte) 0);
    this.conflictId = conflictId;
    this.snapshotId = snapshotId;
    this.metadataChange = metadataChange;
    this.contents = contents;
  }
  
  /**
   * Argument order is conflict id, snapshot id, metadata change, contents; it must match the client
   * method.
   */
  protected final void b(com.google.android.gms.common.api.b client)
  {
    ((b_2)client).a(this, this.conflictId, this.snapshotId, this.metadataChange, this.contents);
  }
}
