// Stand-in for a Play services result, obfuscated name (com.google.android.gms.common.api.j); b() gives its status.
// It is a Result, so ResultCallback.onResult receives it.
package com.google.android.gms.common.api;

public interface j extends Result
{
    Status b();
}
