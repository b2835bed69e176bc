// Stand-in for a Drive metadata type (obfuscated name com.google.android.gms.drive.metadata.a); only
// android.support.v4.a.b extends it.
package com.google.android.gms.drive.metadata;

public interface a
{
}
