/*
 * Result callback for opening a saved-game snapshot. When b().f() is 0, the snapshot text is split
 * into shop, game state and stats parts, each is loaded, and each save method is then called. A
 * progress dialog that was being shown is then hidden.
 */
package de.prilanor.swampdefense2;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.Snapshots;

final class SnapshotLoader
implements ResultCallback {
	final SwampDefense2Activity activity;

	SnapshotLoader(SwampDefense2Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(Result result) {
		Snapshots.OpenSnapshotResult snapResult = (Snapshots.OpenSnapshotResult)result;
		if (snapResult.b().f() == 0) {
			Snapshot snapshot = snapResult.c();
			// Decoding uses the platform default charset, the same one SnapshotWriter uses for its
			// getBytes.
			String string = new String(snapshot.readFully());
			// The parts are separated by the literal "|-|". Example: "a|-|b|-|c" splits to ["a",
			// "b", "c"]; fewer than three parts throws ArrayIndexOutOfBoundsException.
			String[] splitter = string.split("[\\x7C]-[\\x7C]");
			String part = splitter[0];
			this.activity.shopScreen.loadGame(part.getBytes());
			part = splitter[1];
			this.activity.loadGameState(part.getBytes());
			part = splitter[2];
			this.activity.stats.load(part.getBytes());
			this.activity.shopScreen.saveGame();
			this.activity.saveGameState();
			this.activity.stats.save();
			// The flag is cleared only after the hide is posted, so the next load with no dialog
			// skips this step.
			if (this.activity.showSaveProgress) {
				this.activity.runOnUiThread(new HideProgressRunnable(this));
				this.activity.showSaveProgress = false;
			}
		}
	}
}
