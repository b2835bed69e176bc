// Stand-in for a Play services connection-callbacks interface (obfuscated name com.google.android.gms.common.b).
package com.google.android.gms.common;

public interface b
{
    void b();

    void c_();
}
