// Stand-in for a pending Play services result (obfuscated name com.google.android.gms.common.api.h):
// a(callback) calls the callback back with the result, a() returns the result.
package com.google.android.gms.common.api;

public interface h<R extends Result>
{
    void a(ResultCallback callback);

    R a();
}
