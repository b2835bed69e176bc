// Stand-in for a banner size (com.google.android.gms.ads.AdSize); e is the one size the game asks for.
package com.google.android.gms.ads;

public final class AdSize
{
    public static final AdSize e = new AdSize();

    private AdSize()
    {
    }
}
