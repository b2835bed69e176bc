/*
 * Opens a modal "Download ..." progress dialog and sets busy; HideProgressRunnable hides it later
 * and clears busy.
 */
package de.prilanor.swampdefense2;

import android.app.ProgressDialog;

import com.b.sprite.GameActivity;

final class DownloadProgressRunnable
implements Runnable {
	private SwampDefense2Activity activity;

	DownloadProgressRunnable(SwampDefense2Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.progressDialog = new ProgressDialog((GameActivity)GameActivity.scene);
		// Style 0 is a spinner, and because the dialog is not cancelable, the back key cannot
		// dismiss it.
		this.activity.progressDialog.setProgressStyle(0);
		this.activity.progressDialog.setCancelable(false);
		this.activity.progressDialog.setMessage("Download ...");
		// busy is set before show, so the flag is already up by the time the dialog appears.
		this.activity.busy = true;
		this.activity.progressDialog.show();
	}
}
