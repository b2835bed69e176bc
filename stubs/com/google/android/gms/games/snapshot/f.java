// Stand-in for the Play games snapshots interface (obfuscated name com.google.android.gms.games.snapshot.f):
// select-snapshot intent, commit, conflict resolution, open; commitAndClose is the readable name of the commit.
package com.google.android.gms.games.snapshot;

import android.content.Intent;

import com.google.android.gms.common.api.e;
import com.google.android.gms.common.api.h;
import com.google.android.gms.common.api.j;

public interface f extends Snapshots
{
    Intent a(e client, String title, boolean allowAdd, boolean allowDelete, int maxSnapshots);

    h<j> a(e client, Snapshot snapshot, SnapshotMetadataChange metadataChange);

    h<g> a(e client, String conflictId, Snapshot snapshot);

    h<g> a(e client, String name, boolean createIfMissing);

    default h<j> commitAndClose(e client, Snapshot snapshot, SnapshotMetadataChange metadataChange)
    {
        return a(client, snapshot, metadataChange);
    }
}
