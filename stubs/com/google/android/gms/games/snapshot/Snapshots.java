// Stand-in for the Play games snapshots interface (com.google.android.gms.games.snapshot.Snapshots): select-snapshot
// intent, commitAndClose, conflict resolution, open. OpenSnapshotResult is the readable name of the open result
// com.google.android.gms.games.snapshot.g; the stand-in's open results are OpenSnapshotResults.
package com.google.android.gms.games.snapshot;

import android.content.Intent;

import com.google.android.gms.common.api.e;
import com.google.android.gms.common.api.h;
import com.google.android.gms.common.api.j;

public interface Snapshots
{
    Intent a(e client, String title, boolean allowAdd, boolean allowDelete, int maxSnapshots);

    h<j> commitAndClose(e client, Snapshot snapshot, SnapshotMetadataChange metadataChange);

    h<g> a(e client, String conflictId, Snapshot snapshot);

    h<g> a(e client, String name, boolean createIfMissing);

    interface OpenSnapshotResult extends g
    {
    }
}
