// Stand-in for the metadata of a Play games snapshot (com.google.android.gms.games.snapshot.SnapshotMetadata):
// c() id, g() unique name (both the snapshot's name here), j() time of the last commit. Parcelable so that it can
// travel as the select-snapshot answer (intent extra com.google.android.gms.games.SNAPSHOT_METADATA).
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Has no CREATOR, unlike the real class, so a Parcel cannot rebuild it.
 */
public final class SnapshotMetadata implements Parcelable
{
    private final String name;
    public final String description;
    private final long lastModified;

    public SnapshotMetadata(String name, String description, long lastModified)
    {
        this.name = name;
        this.description = description;
        this.lastModified = lastModified;
    }

    public String c()
    {
        return name;
    }

    public String g()
    {
        return name;
    }

    public long j()
    {
        return lastModified;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(name);
        out.writeString(description);
        out.writeLong(lastModified);
    }
}
