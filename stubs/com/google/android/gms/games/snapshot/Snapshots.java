// Stand-in for the Play games snapshots interface (com.google.android.gms.games.snapshot.Snapshots): select-snapshot
// intent, commitAndClose, conflict resolution, open. OpenSnapshotResult is the result of opening a snapshot:
// b() status, c() the snapshot, d() conflict id, e() the conflicting snapshot.
package com.google.android.gms.games.snapshot;

import android.content.Intent;

import com.google.android.gms.common.api.e;
import com.google.android.gms.common.api.h;
import com.google.android.gms.common.api.Result;

public interface Snapshots
{
    Intent a(e client, String title, boolean allowAdd, boolean allowDelete, int maxSnapshots);

    h<Result> commitAndClose(e client, Snapshot snapshot, SnapshotMetadataChange metadataChange);

    h<OpenSnapshotResult> a(e client, String conflictId, Snapshot snapshot);

    h<OpenSnapshotResult> a(e client, String name, boolean createIfMissing);

    interface OpenSnapshotResult extends Result
    {
        Snapshot c();

        String d();

        Snapshot e();
    }
}
