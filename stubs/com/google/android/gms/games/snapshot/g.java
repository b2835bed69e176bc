// Stand-in for the result of opening a snapshot (obfuscated name com.google.android.gms.games.snapshot.g):
// b() status, c() the snapshot, d() conflict id, e() the conflicting snapshot.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.j;

public interface g extends j
{
    Snapshot c();

    String d();

    Snapshot e();
}
