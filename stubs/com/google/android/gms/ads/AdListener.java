// Stand-in for the ads listener (com.google.android.gms.ads.AdListener): a() = ad loaded, d() = ad closed,
// b() and c() = other ad events the stand-in does not raise, onAdFailedToLoad = load failed (never raised).
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void a()
    {
    }

    public void b()
    {
    }

    public void c()
    {
    }

    public void d()
    {
    }

    public void onAdFailedToLoad(int errorCode)
    {
    }
}
