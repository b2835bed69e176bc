// Stand-in for a Play services result, readable name (com.google.android.gms.common.api.Result);
// the obfuscated com.google.android.gms.common.api.j is the same thing and extends it.
package com.google.android.gms.common.api;

public interface Result
{
}
