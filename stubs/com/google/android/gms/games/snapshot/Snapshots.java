// Stand-in for the Play games snapshots interface, readable name (com.google.android.gms.games.snapshot.Snapshots);
// the obfuscated com.google.android.gms.games.snapshot.f extends it. OpenSnapshotResult is the readable name of the
// open result com.google.android.gms.games.snapshot.g; the stand-in's open results are OpenSnapshotResults.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.e;
import com.google.android.gms.common.api.h;
import com.google.android.gms.common.api.j;

public interface Snapshots
{
    h<j> commitAndClose(e client, Snapshot snapshot, SnapshotMetadataChange metadataChange);

    interface OpenSnapshotResult extends g
    {
    }
}
