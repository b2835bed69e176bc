/*
 * Implements Snapshots by wrapping each call in a request object and passing it to the API
 * client's a method, whose return value goes straight back to the caller. The selection intent is
 * the one exception: it comes directly from the games client. Opening by name builds h, conflict
 * resolution builds j, and commit builds i. h and j extend m, whose failure path yields an
 * open-snapshot result, while i extends k, whose failure path yields a plain status result.
 */
package com.google.android.gms.games.internal.a;

import android.content.Intent;

import com.google.android.gms.drive.Contents;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

public final class g
  implements Snapshots
{
  public final Intent a(com.google.android.gms.common.api.e googleApiClient, String title, boolean allowAdd, boolean allowDelete, int maxSnapshots)
  {
    return Games.a(googleApiClient).a(title, true, true, -1);
  }
  
  public final com.google.android.gms.common.api.h<com.google.android.gms.common.api.Result> commitAndClose(com.google.android.gms.common.api.e googleApiClient, Snapshot snapshot, SnapshotMetadataChange metadataChange)
  {
    // i keeps the snapshot and change and sends them only when the client runs the request.
    return googleApiClient.a(new i(this, snapshot, metadataChange));
  }
  
  public final com.google.android.gms.common.api.h<Snapshots.OpenSnapshotResult> a(com.google.android.gms.common.api.e googleApiClient, String conflictId, Snapshot base)
  {
    SnapshotMetadata metadata = base.a();
    // Every field of the base snapshot's metadata is copied into the change, so resolution carries
    // the base metadata forward unchanged.
    SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder().fromMetadata(metadata).build();
    // The metadata's snapshot id is passed alongside the conflict id.
    String snapshotId = metadata.c();
    // The base snapshot's contents are sent as the contents that resolve the conflict.
    Contents contents = base.b();
    return googleApiClient.a(new j(this, conflictId, snapshotId, metadataChange, contents));
  }
  
  /**
   * createIfMissing is ignored; the request is always built with true.
   */
  public final com.google.android.gms.common.api.h<Snapshots.OpenSnapshotResult> a(com.google.android.gms.common.api.e googleApiClient, String name, boolean createIfMissing)
  {
    return googleApiClient.a(new h(this, name, true));
  }
}
