// Stand-in for the callback a pending Play services result reports to (com.google.android.gms.common.api.ResultCallback).
package com.google.android.gms.common.api;

public interface ResultCallback
{
    void onResult(Result result);
}
