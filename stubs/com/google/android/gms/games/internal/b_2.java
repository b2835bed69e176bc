// Stand-in for the Play games client (obfuscated name com.google.android.gms.games.internal.b_2). It keeps what the
// game sends, in memory, where a test can see it: unlocked achievements, the last score per leaderboard, and the
// committed snapshots by name (a later open reads their bytes back). Screens are plain Intents.
package com.google.android.gms.games.internal;

import android.content.Intent;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Contents;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class b_2 implements com.google.android.gms.common.api.b
{
    public final List<String> achievements = new ArrayList<>();
    public final Map<String, Long> scores = new HashMap<>();
    public final Map<String, Snapshot> snapshots = new HashMap<>();

    /** Unlocks an achievement. */
    public void a(com.google.android.gms.games.e<Result> request, String achievementId)
    {
        if (!achievements.contains(achievementId))
            achievements.add(achievementId);
        if (request != null)
            request.deliver(request.a(new Status(0)));
    }

    /** Opens the snapshot of that name: the committed bytes if there are any, else a new empty one. */
    public void a(com.google.android.gms.games.e<Snapshots.OpenSnapshotResult> request, String name, boolean createIfMissing)
    {
        // createIfMissing is ignored: a missing name always opens empty, where Play games fails
        // when it is false.
        Snapshot kept = snapshots.get(name);
        Snapshot snapshot;
        if (kept != null)
            snapshot = new Snapshot(kept.a(), new Contents(kept.readFully()));
        else
            snapshot = new Snapshot(new SnapshotMetadata(name, null, 0L), new Contents(new byte[0]));
        request.deliver(opened(snapshot));
    }

    /** Commits the snapshot's bytes under its name. */
    public void a(com.google.android.gms.games.e<Result> request, Snapshot snapshot, SnapshotMetadataChange metadataChange)
    {
        keep(snapshot.a().g(), metadataChange, snapshot.readFully());
        request.deliver(request.a(new Status(0)));
    }

    /** Resolves a conflict by keeping the given contents under the snapshot id, then opens it. */
    public void a(com.google.android.gms.games.e<Snapshots.OpenSnapshotResult> request, String conflictId, String snapshotId, SnapshotMetadataChange metadataChange, Contents contents)
    {
        keep(snapshotId, metadataChange, contents.bytes.clone());
        a(request, snapshotId, true);
    }

    /** Submits a score. */
    public void a(com.google.android.gms.games.e<Result> request, String leaderboardId, long score, String scoreTag)
    {
        // Keeps the last score even when lower, unlike Play games, which keeps the player's best.
        scores.put(leaderboardId, score);
        if (request != null)
            request.deliver(request.a(new Status(0)));
    }

    /** The leaderboard screen. */
    public Intent a(String leaderboardId)
    {
        return new Intent();
    }

    /** The select-snapshot screen. */
    public Intent a(String title, boolean allowAdd, boolean allowDelete, int maxSnapshots)
    {
        return new Intent();
    }

    private void keep(String name, SnapshotMetadataChange metadataChange, byte[] bytes)
    {
        SnapshotMetadata metadata = new SnapshotMetadata(name, metadataChange.description, System.currentTimeMillis());
        snapshots.put(name, new Snapshot(metadata, new Contents(bytes)));
    }

    private static Snapshots.OpenSnapshotResult opened(final Snapshot snapshot)
    {
        return new Snapshots.OpenSnapshotResult()
        {
            public Status b()
            {
                return new Status(0);
            }

            public Snapshot c()
            {
                return snapshot;
            }

            public String d()
            {
                return null;
            }

            public Snapshot e()
            {
                return null;
            }
        };
    }
}
