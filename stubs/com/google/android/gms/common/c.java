// Stand-in for the Play services connection-failed listener (obfuscated name com.google.android.gms.common.c).
package com.google.android.gms.common;

public interface c
{
    void a(com.google.android.gms.common.a result);
}
