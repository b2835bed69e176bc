// Stand-in for the snapshot metadata change builder (obfuscated name com.google.android.gms.games.snapshot.c):
// a(metadata) starts from existing metadata, a() builds. SnapshotMetadataChange.Builder is its readable name.
package com.google.android.gms.games.snapshot;

public class c
{
    String description;

    public c a(SnapshotMetadata metadata)
    {
        description = metadata.description;
        return this;
    }

    public SnapshotMetadataChange a()
    {
        return new SnapshotMetadataChange(description);
    }
}
