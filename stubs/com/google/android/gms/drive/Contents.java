// Stand-in for the contents of a Drive file behind a snapshot (com.google.android.gms.drive.Contents): the bytes, in memory.
package com.google.android.gms.drive;

public final class Contents
{
    public byte[] bytes;

    public Contents(byte[] bytes)
    {
        this.bytes = bytes;
    }
}
