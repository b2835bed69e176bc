// Stand-in for the result of a failed Play services connection (obfuscated name com.google.android.gms.common.a).
// The sign-in stand-in fails only when nobody is signed in, and then offers the account picker as the resolution.
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.IntentSender;

public class a
{
    /** A way to fix the failure is offered: signing in. */
    public boolean a()
    {
        // Always true here; real results vary by error.
        return true;
    }

    /** Starts the account picker for the request code given; the activity hears the answer in onActivityResult. */
    public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException
    {
        activity.startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" },
                null, null, null, null), requestCode);
    }
}
