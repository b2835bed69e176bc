// Stand-in for a change to a snapshot's metadata (com.google.android.gms.games.snapshot.SnapshotMetadataChange): only
// a description. Builder (readable name) is the obfuscated builder com.google.android.gms.games.snapshot.c.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange
{
    public final String description;

    SnapshotMetadataChange(String description)
    {
        this.description = description;
    }

    public static final class Builder extends c
    {
        public Builder setDescription(String description)
        {
            this.description = description;
            return this;
        }

        public SnapshotMetadataChange build()
        {
            return a();
        }
    }
}
