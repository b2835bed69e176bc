package de.prilanor.swampdefense2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Leaving a level mid-wave and coming back to it (job 5): svdGame.bin, written by onPause. */
@RunWith(RobolectricTestRunner.class)
public class ResumeTest
{
	GameStart g;

	/** Everything the save keeps, with tower and enemy types by their place in the world. */
	static String state(GameWorld w)
	{
		// The order fixes the numbers in the state: index 5 is the rocket tower, checked below,
		// and a type not in the list prints as -1.
		java.util.List<Object> types = java.util.Arrays.asList(w.gunTower, w.laserTower, w.fireTower, w.empTower,
				w.canonTower, w.rocketTower, w.flakTower, w.artilleryTower, w.bombTower, w.mineTower, w.blockWallTower,
				w.eFieldTower, w.rangeSupportTower, w.damageSupportTower);
		// Floats print with %s, so any change across the save and the load, however small, makes
		// the two strings differ.
		StringBuilder b = new StringBuilder(String.format("money %d spent %d boss %d lives %d wave %d kills %d leaks %d"
				+ " time %s timer %s pending %d next %d difficulty %s\n", w.money, w.spentMoney, w.bossCredits, w.lives,
				w.wave, w.killCount, w.leakCount, w.gameTime, w.newWaveTimer, w.pendingSpawns, w.spawnIndex, w.difficulty));
		for (Tower t : w.towers)
			if (t.placed)
				b.append(String.format("tower %d level %d at %s,%s aim %s/%s stun %s range %s\n", types.indexOf(t.type),
						t.level, t.position.x, t.position.y, t.targetAngle, t.currentAngle, t.lifeTime, t.range));
		// Only the first enemyCount slots are read, and only live enemies, just as only placed
		// towers are listed above.
		for (int i = 0; i < w.enemyCount; i++)
		{
			Enemy2 e = w.enemies[i];
			if (e.alive)
				b.append(String.format("enemy %d health %s/%d at %s,%s waypoint %d slow %s shield %s angle %s/%s reward %d\n",
						e.spawnIndex, e.health, e.maxHealth, e.position.x, e.position.y, e.segment, e.freezeTimer,
						e.shield, e.targetAngle, e.angle, e.reward));
		}
		return b.toString();
	}

	@Test
	public void aLevelLeftMidWaveComesBackAsItWas()
	{
		// The start goes through ResumeTest's own taps: play, level 1, then play it, the same
		// coordinates StartTest uses.
		g = new GameStart().start();
		g.run(2);
		g.tap(1024, 660);
		g.run(2);
		g.tap(248, 218);
		g.tap(1334, 1008);
		g.run(1);
		GameWorld w = g.game.gameScreen;
		g.game.shopScreen.rocketZone.visible = g.game.shopScreen.wallButton.visible = true; // bought in the shop
		w.money = 3000;
		int[][] builds = {{3, 1, 516}, {7, 3, 796}, {11, 2, 1516}, {9, 5, 96}}; // emp, rocket, wall, gun
		for (int[] b : builds)
		{
			// Cell centre on a 128-pixel grid, so column 3, row 1 is 448,192; the second tap picks
			// the tower at x b[2] in the build menu.
			g.tap(b[0] * 128 + 64, b[1] * 128 + 64);
			g.tap(b[2], 1490);
		}
		g.tap(7 * 128 + 64, 3 * 128 + 64);
		g.tap(7 * 128 + 64 + 133, 3 * 128 + 64); // rocket to level 2
		g.run(19); // wave 2 is walking, some slowed by the emp, some hit
		String left = state(w);
		assertTrue(left, left.contains("wave 2 ") && left.contains("enemy ") && left.contains("tower 5 level 2"));

		// The restart has to pass through onPause so svdGame.bin is written before the new start
		// reads it back.
		g.restart();
		g.run(3);
		assertEquals(GameMode.GMODE_GAME, g.game.currentMode);
		w = g.game.gameScreen;
		assertTrue(w.paused); // back with the pause menu open
		assertTrue(g.screen(true).stream().anyMatch(l -> l.contains("textPause")));
		assertEquals(left, state(w));

		g.tap(1300, 834); // continue
		g.run(1);
		assertFalse(w.paused);
		float time = w.gameTime;
		g.run(5);
		assertTrue(w.gameTime > time);
	}
}
