// Stand-in for the connected service client a request runs against (obfuscated name com.google.android.gms.common.api.b);
// the games client com.google.android.gms.games.internal.b_2 is one.
package com.google.android.gms.common.api;

public interface b
{
}
