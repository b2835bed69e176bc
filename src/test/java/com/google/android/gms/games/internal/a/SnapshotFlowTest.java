/*
 * Tests saving a cloud snapshot, reading it back and unlocking an achievement through the Games
 * entry points. Before each test, connect() builds a client, picks an account and calls the
 * client's a().
 */
package com.google.android.gms.games.internal.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cloud save and achievements through this package's classes, as Games.Snapshots and Games.d hand them out. */
@RunWith(RobolectricTestRunner.class)
public class SnapshotFlowTest
{
    private com.google.android.gms.common.api.e client;

    @Before
    public void connect()
    {
        client = new com.google.android.gms.common.api.f(RuntimeEnvironment.getApplication()).a();
        client.chooseAccount();
        client.a();
    }

    @Test
    public void committedSnapshotIsReadBackOnNextOpen()
    {
        byte[] saved = "shop|-|game|-|stats".getBytes();
        Snapshot snapshot = Games.Snapshots.a(client, "snapshotTemp-1", true).a().c();
        snapshot.writeBytes(saved);
        SnapshotMetadataChange change = new SnapshotMetadataChange.Builder().setDescription("playtime: 1").build();
        // Commits the written bytes together with a description change, and the result chained
        // from the commit must report 0.
        assertEquals(0, Games.Snapshots.commitAndClose(client, snapshot, change).a().b().f());

        // A one-element array lets the anonymous callback hand back the bytes. The assert after
        // the call needs the callback to have run before a(...) returns.
        final byte[][] read = new byte[1][];
        Games.Snapshots.a(client, "snapshotTemp-1", true).a(new ResultCallback()
        {
            public void onResult(Result result)
            {
                read[0] = ((Snapshots.OpenSnapshotResult) result).c().readFully();
            }
        });
        assertArrayEquals(saved, read[0]);
    }

    @Test
    public void achievementUnlockReachesClient()
    {
        Games.d.a(client, "achievement_map_2_unlocked");
        // The unlock must show up in the client's achievements list.
        assertTrue(Games.a(client).achievements.contains("achievement_map_2_unlocked"));
    }
}
