// Stand-in for a Play games saved-game snapshot (com.google.android.gms.games.snapshot.Snapshot): a() its metadata,
// b() its contents; readFully / writeBytes read and replace the bytes of those contents.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.drive.Contents;

public final class Snapshot
{
    private final SnapshotMetadata metadata;
    private final Contents contents;

    public Snapshot(SnapshotMetadata metadata, Contents contents)
    {
        this.metadata = metadata;
        this.contents = contents;
    }

    public SnapshotMetadata a()
    {
        return metadata;
    }

    public Contents b()
    {
        return contents;
    }

    public byte[] readFully()
    {
        return contents.bytes.clone();
    }

    public void writeBytes(byte[] bytes)
    {
        contents.bytes = bytes.clone();
    }
}
