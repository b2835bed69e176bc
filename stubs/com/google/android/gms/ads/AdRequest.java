// Stand-in for an ad request and its builder (com.google.android.gms.ads.AdRequest, AdRequest.Builder); the builder's
// one int option (a(int)) changes nothing here.
package com.google.android.gms.ads;

public final class AdRequest
{
    private AdRequest()
    {
    }

    public static final class Builder
    {
        public Builder a(int option)
        {
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
