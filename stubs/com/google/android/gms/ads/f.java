// Stand-in for the interstitial ad (obfuscated name com.google.android.gms.ads.f): a(String) ad unit, a(AdRequest)
// load (loaded at once), a() = loaded, b() = show. Showing lays a plain full-screen View over the activity; a tap on
// it or the back key closes it (removes it). An ad is shown once; the next needs a new load.
package com.google.android.gms.ads;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public final class f
{
    private final Activity activity;
    private boolean loaded;

    public f(Activity activity)
    {
        this.activity = activity;
    }

    public void a(String adUnitId)
    {
    }

    public void a(AdRequest request)
    {
        // Counts as loaded at once here; the real interstitial loads asynchronously and may fail.
        loaded = true;
    }

    public boolean a()
    {
        return loaded;
    }

    public void b()
    {
        loaded = false;
        View ad = new View(activity);
        ad.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        });
        ad.setFocusableInTouchMode(true);
        ad.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                    ((ViewGroup) view.getParent()).removeView(view);
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        activity.addContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ad.requestFocus();
    }
}
