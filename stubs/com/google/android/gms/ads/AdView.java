// Stand-in for the banner ad view, readable name (com.google.android.gms.ads.AdView): the same view as
// com.google.android.gms.ads.e, which it extends.
package com.google.android.gms.ads;

import android.app.Activity;

public final class AdView extends e
{
    public AdView(Activity activity)
    {
        super(activity);
    }
}
