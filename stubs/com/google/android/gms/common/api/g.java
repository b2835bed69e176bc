// Stand-in for the Play services connection callbacks (obfuscated name com.google.android.gms.common.api.g):
// a(Bundle) = connected, a(int) = connection suspended.
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface g
{
    void a(Bundle connectionHint);

    void a(int cause);
}
