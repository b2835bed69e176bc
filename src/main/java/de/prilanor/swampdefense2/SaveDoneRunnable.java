/*
 * Shows a long (1) toast that the game state was saved, then hides the progress dialog and clears
 * busy. The dialog must already exist.
 */
package de.prilanor.swampdefense2;

import android.widget.Toast;

import com.b.sprite.GameActivity;

final class SaveDoneRunnable
implements Runnable {
	private SwampDefense2Activity activity;

	SaveDoneRunnable(SwampDefense2Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		Toast.makeText((GameActivity)GameActivity.scene, "GameState saved to G+", 1).show();
		this.activity.progressDialog.hide();
		this.activity.busy = false;
	}
}
