/*
 * Dialog click listener whose onClick ignores both the dialog and the button; the activity
 * argument is not stored.
 */
package de.prilanor.swampdefense2;

import android.content.DialogInterface;

final class NoOpClickListener
implements DialogInterface.OnClickListener {
	NoOpClickListener(SwampDefense2Activity activity) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
