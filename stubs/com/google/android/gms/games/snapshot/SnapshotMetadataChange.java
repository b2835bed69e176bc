// Stand-in for a change to a snapshot's metadata (com.google.android.gms.games.snapshot.SnapshotMetadataChange): only
// a description. Its Builder starts empty or from existing metadata (fromMetadata), and builds.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange
{
    public final String description;

    SnapshotMetadataChange(String description)
    {
        this.description = description;
    }

    public static final class Builder
    {
        private String description;

        public Builder fromMetadata(SnapshotMetadata metadata)
        {
            description = metadata.description;
            return this;
        }

        public Builder setDescription(String description)
        {
            this.description = description;
            return this;
        }

        public SnapshotMetadataChange build()
        {
            return new SnapshotMetadataChange(description);
        }
    }
}
