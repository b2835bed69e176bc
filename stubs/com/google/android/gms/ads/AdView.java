// Stand-in for the banner ad view (com.google.android.gms.ads.AdView): a plain View that shows nothing. loadAd reports
// "loaded" (a()) to the listener at once; a tap on the view closes the ad (d()); a() destroys it (drops the listener).
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public final class AdView extends View
{
    private AdListener listener;

    public AdView(Context context)
    {
        super(context);
        setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (listener != null)
                    listener.d();
            }
        });
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void setAdSize(AdSize adSize)
    {
    }

    public void setAdListener(AdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd(AdRequest request)
    {
        // Loaded at once here; the real view loads asynchronously.
        if (listener != null)
            listener.a();
    }

    public void a()
    {
        listener = null;
    }
}
