/*
 * Opens a modal "Upload ..." progress dialog and sets busy; SaveDoneRunnable hides it later and
 * clears busy.
 */
package de.prilanor.swampdefense2;

import android.app.ProgressDialog;

import com.b.sprite.GameActivity;

final class UploadProgressRunnable
implements Runnable {
	private SwampDefense2Activity activity;

	UploadProgressRunnable(SwampDefense2Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// A new dialog replaces the activity's earlier progressDialog reference, and later hide
		// calls act on this one.
		this.activity.progressDialog = new ProgressDialog((GameActivity)GameActivity.scene);
		this.activity.progressDialog.setProgressStyle(0);
		this.activity.progressDialog.setCancelable(false);
		this.activity.progressDialog.setMessage("Upload ...");
		// busy is raised before show, so the flag is up as soon as the dialog can appear.
		this.activity.busy = true;
		this.activity.progressDialog.show();
	}
}
