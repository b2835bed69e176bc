// Stand-in for the Drive entry point (obfuscated name com.google.android.gms.drive.a): a, b = the Drive API and scope
// tokens the client builder is given.
package com.google.android.gms.drive;

public final class a
{
    public static final Object a = new Object();
    public static final Object b = new Object();
}
