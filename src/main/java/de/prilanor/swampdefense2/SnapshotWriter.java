/*
 * Result callback for writing a snapshot: it resolves conflicts on the opened snapshot, writes the
 * activity's saveBuffer into it and sets a playtime description. It then commits and closes the
 * snapshot through the Games API.
 */
package de.prilanor.swampdefense2;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

final class SnapshotWriter
		implements ResultCallback {
	private SwampDefense2Activity activity;

	SnapshotWriter(SwampDefense2Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(Result result) {
		Snapshot snapshot = this.activity.resolveSnapshotConflicts((Snapshots.OpenSnapshotResult)result, 0);
		// The buffer is encoded with the default charset and read back by SnapshotLoader as three
		// "|-|"-separated parts.
		snapshot.writeBytes(this.activity.saveBuffer.getBytes());
		// The description is "playtime: " followed by whatever the stats getPlaytime returns.
		SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder().setDescription("playtime: " + this.activity.stats.getPlaytime()).build();
		Games.Snapshots.commitAndClose(this.activity.googleApiClient, snapshot, metadataChange);
	}
}
