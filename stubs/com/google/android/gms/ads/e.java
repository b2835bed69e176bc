// Stand-in for the banner ad view (obfuscated name com.google.android.gms.ads.e; AdView is its readable name): a plain
// View that shows nothing. loadAd reports "loaded" (a()) to the listener at once; a tap on the view closes the ad
// (d()); a() destroys it (drops the listener).
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class e extends View
{
    private AdListener listener;

    public e(Context context)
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
        if (listener != null)
            listener.a();
    }

    public void a()
    {
        listener = null;
    }
}
