// Stand-in for the result of a failed Play services connection (obfuscated name com.google.android.gms.common.a).
// The sign-in stand-in never fails, so none is ever handed out.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class a
{
    /** No way to fix the failure is offered. */
    public boolean a()
    {
        return false;
    }

    public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException
    {
    }
}
