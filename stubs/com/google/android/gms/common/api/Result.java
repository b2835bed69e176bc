// Stand-in for a Play services result (com.google.android.gms.common.api.Result); b() gives its status.
package com.google.android.gms.common.api;

public interface Result
{
    Status b();
}
