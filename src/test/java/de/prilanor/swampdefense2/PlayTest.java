package de.prilanor.swampdefense2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.b.sprite.Vector2;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

/** Playing a level (job 4) on level 1, driven from the start as a player would. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest
{
	// x of the gun's, the canon's and the mine's icon in the build menu (at y 1490)
	static final int GUN = 96, CANON = 656, MINE = 1356;
	GameStart g;
	GameWorld w;

	/**
	 * Level 1 from the menu: the dot's tap opens its panel, and play starts it.
	 */
	void levelOne()
	{
		g = new GameStart().start();
		g.run(2);
		g.tap(1024, 660); // menu: play
		g.run(2);
		g.tap(248, 218); // level 1
		g.tap(1334, 1008); // play
		g.run(1);
		w = g.game.gameScreen;
		assertEquals(GameMode.GMODE_GAME, g.game.currentMode);
	}

	boolean shows(String part)
	{
		return g.screen(true).stream().anyMatch(l -> l.contains(part));
	}

	/** Taps a map cell, then the build menu's icon at x. */
	void build(int col, int row, int icon)
	{
		// Cells are 128 px, and the tap goes to a cell's centre: cell 3,5 is at 448,704.
		g.tap(col * 128 + 64, row * 128 + 64);
		g.tap(icon, 1490);
	}

	Tower towerAt(int col, int row)
	{
		// Towers are matched by their centre, the point build() taps.
		for (Tower t : w.towers)
			if (t.placed && t.position.x == col * 128 + 64 && t.position.y == row * 128 + 64)
				return t;
		return null;
	}

	@Test
	public void buildUpgradeAndSell()
	{
		levelOne();
		// Every amount below follows from 1000.
		w.money = 1000;
		g.tap(576, 192); // a locked cell: stop sign, no build menu
		assertTrue(shows("gfx/icons/stop"));
		assertFalse(shows("iconGun"));
		g.run(1);
		g.tap(704, 320); // a path cell: only mine, wall and field may stand there
		assertTrue(shows("iconGun0"));
		g.tap(GUN, 1490);
		assertNull(towerAt(5, 2));
		assertEquals(1000, w.money);

		build(3, 5, GUN); // out of reach of the path, so no kill pays in between
		Tower gun = towerAt(3, 5);
		assertSame(w.gunTower, gun.type);
		// The gun costs 150: 1000 - 150 = 850.
		assertEquals(850, w.money);
		assertTrue(shows("gfx/positionCircle")); // its range shows
		assertTrue(w.pathGrid[3][5].occupied);

		g.tap(448, 704); // the tower's menu: sell 120, upgrade 200
		assertTrue(shows("text \"120\""));
		assertTrue(shows("text \"200\""));
		// The upgrade button is 133 px right of the tower: 850 - 200 = 650.
		g.tap(448 + 133, 704); // upgrade
		assertEquals(2, gun.level);
		assertEquals(650, w.money);
		g.tap(448, 704);
		g.tap(448 + 133, 704);
		// The second upgrade costs 250: 650 - 250 = 400.
		assertEquals(3, gun.level);
		assertEquals(400, w.money);
		g.tap(448, 704); // at the top level upgrading does nothing
		assertTrue(shows("iconMaxUpgrade"));
		assertTrue(shows("text \"480\"")); // sell value: 80% of 150 + 200 + 250
		g.tap(448 + 133, 704);
		assertEquals(3, gun.level);
		assertEquals(400, w.money);
		// The sell button is 123 px left of the tower: 400 + 480 = 880.
		g.tap(448 - 123, 704); // sell
		assertEquals(880, w.money);
		assertNull(towerAt(3, 5));
		assertFalse(w.pathGrid[3][5].occupied);

		w.money = 100; // too little for a gun
		g.tap(448, 704);
		assertTrue(shows("iconGun0"));
		g.tap(GUN, 1490);
		assertNull(towerAt(3, 5));
		assertEquals(100, w.money);
	}

	@Test
	public void aGunBeatsWaveOneAndAimsByHand()
	{
		levelOne();
		build(3, 3, GUN);
		Tower gun = towerAt(3, 3);
		g.tap(1182, 54); // fast forward
		assertTrue(w.fastForward);
		assertTrue(shows("iconMaxSpeed1"));
		g.tap(1182, 54);
		assertFalse(w.fastForward);
		// Whole seconds until wave 2 begins.
		while (w.wave == 1)
			g.run(1);
		// five walkers of wave 1 shot down, 2 each; none got through
		assertEquals(5, w.killCount);
		// Starting money 300, less 150 for the gun, plus 5 kills at 2: 160.
		assertEquals(160, w.money);
		assertEquals(10, w.lives);
		assertEquals(2, w.wave);

		float angle = gun.currentAngle;
		// Held 0.4 s before moving, so the touch drags the tower and is no tap.
		g.touch(MotionEvent.ACTION_DOWN, 448, 448); // hold the tower, then point
		g.run(0.4f);
		assertSame(gun, w.draggedTower);
		for (int i = 1; i <= 5; i++)
			g.touch(MotionEvent.ACTION_MOVE, 448 - 20 * i, 448 + 20 * i); // away from the path
		g.run(0.5f);
		// Five moves of 20 px each: 448 - 100 = 348 and 448 + 100 = 548.
		assertEquals(348, w.dragTarget.x, 0);
		assertEquals(548, w.dragTarget.y, 0);
		// The angle must change by more than 0.1.
		assertNotEquals(angle, gun.currentAngle, 0.1f);
		g.touch(MotionEvent.ACTION_UP, 348, 548);
		g.run(0.2f);
		assertNull(w.draggedTower);
	}

	@Test
	public void anUnprotectedLevelIsLost()
	{
		levelOne();
		// With no towers the walkers get through until the lives are gone.
		while (!w.levelOver)
			g.run(1);
		assertEquals(0, w.lives);
		// Leaks can outnumber the 10 lives.
		assertTrue(w.leakCount >= 10);
		g.run(3);
		assertTrue(shows("textGameOver"));
		g.tap(1027, 1124); // continue
		g.run(3);
		assertEquals(GameMode.GMODE_LEVELCHOOSER, g.game.currentMode);
		assertEquals(w.wave, g.game.levels[0].maxWave); // best wave kept
		assertFalse(g.game.levels[0].completed);
		assertTrue(g.game.levels[1].locked); // level 2 still locked
	}

	@Test
	public void aBeatenLevelUnlocksTheNextAndPaysCoins()
	{
		levelOne();
		w.money = 6000;
		// Eight canons along rows 1 and 3, each upgraded once.
		int[][] cells = {{3, 1}, {5, 1}, {7, 1}, {9, 1}, {3, 3}, {5, 3}, {7, 3}, {9, 3}};
		for (int[] c : cells)
		{
			build(c[0], c[1], CANON);
			g.tap(c[0] * 128 + 64, c[1] * 128 + 64);
			// 133 px right of the tower is its upgrade button.
			g.tap(c[0] * 128 + 64 + 133, c[1] * 128 + 64); // upgrade
		}
		while (!w.levelOver)
			g.run(1);
		assertTrue(w.lives > 0);
		// 100 for the unlocked level, 10 for each life kept (normal)
		assertEquals(100 + 10 * w.lives, g.game.shopScreen.gamerScore);
		g.run(20); // the credits tally
		assertTrue(shows("textVictory"));
		assertTrue(g.game.levels[0].completed);
		assertFalse(g.game.levels[1].locked);
		assertEquals(5, g.game.levels[0].maxWave);
		int highscore = g.game.levels[0].highscore;
		assertTrue(highscore > 0);

		g.tap(1027, 1124); // continue
		g.run(3);
		assertEquals(GameMode.GMODE_LEVELCHOOSER, g.game.currentMode);
		g.tap(1024, 1300); // closes the ad, if one shows
		g.run(2);
		assertTrue(shows("levelDotUnlocked.png centre 582,218")); // level 2 revealed
		assertTrue(shows("text \"" + g.game.shopScreen.gamerScore + "\" at 135,38")); // coins
		g.tap(248, 218); // level 1 now offers hard
		g.tap(1434, 822);
		assertTrue(shows("buttonHard1"));
		// w is still this game screen, so its difficulty is compared before and after the hard
		// start.
		float normal = w.difficulty;
		g.tap(1334, 1008);
		g.run(2);
		assertTrue(g.game.currentLevel.hard);
		assertTrue(w.difficulty > normal);

		int coins = g.game.shopScreen.gamerScore;
		g.controller.pause().stop().destroy(); // progress survives a restart
		g = new GameStart().start();
		g.run(3);
		assertTrue(g.game.levels[0].completed);
		assertFalse(g.game.levels[1].locked);
		assertEquals(highscore, g.game.levels[0].highscore);
		assertEquals(coins, g.game.shopScreen.gamerScore);
	}

	@Test
	public void anAtomStrikeHitsOnlyItsArea()
	{
		levelOne();
		g.run(6); // the five walkers of wave 1 are out
		g.tap(1964, 84); // atom strike: one of the two charges
		assertEquals(1, g.game.shopScreen.atomSpecialCount);
		assertTrue(shows("targetPlacingText"));
		// hold the marker 450 px ahead of the widest gap in the row of walkers until it strikes
		g.touch(MotionEvent.ACTION_DOWN, 1024, 768);
		// Positions and alive flags are recorded before each move. A strike is judged by where the
		// walkers stood in the frame it landed.
		int n = w.enemyCount, tx = 0;
		float[] x = new float[n], y = new float[n];
		boolean[] walking = new boolean[n], struck = new boolean[n];
		boolean hit = false;
		for (int f = 0; f < 45 * 6 && !hit; f++)
		{
			for (int i = 0; i < n; i++)
			{
				walking[i] = w.enemies[i].alive;
				x[i] = w.enemies[i].position.x;
				y[i] = w.enemies[i].position.y;
			}
			// Marker 450 px right of the widest gap, on y 320.
			tx = Math.round(gapMiddle() + 450);
			g.touch(MotionEvent.ACTION_MOVE, tx, 320);
			for (int i = 0; i < n; i++)
				hit |= struck[i] = walking[i] && (!w.enemies[i].alive || w.enemies[i].health < w.enemies[i].maxHealth);
		}
		g.touch(MotionEvent.ACTION_UP, tx, 320);
		int in = 0, out = 0;
		for (int i = 0; i < n; i++)
		{
			// Distance from the last recorded position to the strike point.
			double d = Math.hypot(x[i] - tx, y[i] - 320);
			if (!walking[i])
				continue;
			// Within 440 a walker must be hit and beyond 460 it must not. The 20 px between are
			// left open around the edge.
			if (d < 440)
			{
				assertTrue("walker " + i + " at " + d, struck[i]);
				in++;
			}
			else if (d > 460)
			{
				assertFalse("walker " + i + " at " + d, struck[i]);
				out++;
			}
		}
		// Walkers on both sides of the edge are needed, or the checks prove nothing.
		assertTrue(in > 0 && out > 0);
	}

	@Test
	public void aTowerWithAMinimumRangeAimsPastAnEnemyInsideIt()
	{
		levelOne();
		// Waits until the second walker is out.
		while (!w.enemies[1].alive)
			g.run(0.1f);
		for (int i = 0; i < w.enemyCount; i++)
			w.enemies[i].alive = i < 2;
		w.enemies[0].position.x = 1100; // inside the 200 minimum, checked first
		w.enemies[1].position.x = 1300;
		w.enemies[0].position.y = w.enemies[1].position.y = 700;
		Vector2 at = new Vector2(1000, 700);
		// Range 200 to 500 from 1000,700: the walker 100 away is inside the minimum, so the one
		// 300 away is returned.
		assertSame(w.enemies[1], w.findNearestEnemy(at, 200, 500, at));
	}

	@Test
	public void aMineSplashesItsSurroundingsOnceHoweverManyStandOnIt()
	{
		levelOne();
		g.game.shopScreen.mineButton.visible = true; // bought in the shop
		build(5, 2, MINE); // a path cell
		Tower mine = towerAt(5, 2);
		assertSame(w.mineTower, mine.type);
		while (!w.enemies[2].alive) // three walkers are out, still far from the mine
			g.run(0.1f);
		float[] lost = new float[3];
		for (int i = 0; i < w.enemyCount; i++)
		{
			Enemy2 e = w.enemies[i];
			if (!(e.alive = i < 3))
				continue;
			e.health = 100000;
			// 125 is half the splash radius of 250.
			e.position.x = mine.position.x + (i == 2 ? 125 : 0); // two on the mine, one half the splash radius away
			e.position.y = mine.position.y;
		}
		// One update with all three in place. The mine goes off once.
		mine.update(GameStart.FRAME);
		for (int i = 0; i < 3; i++)
			lost[i] = 100000 - w.enemies[i].health;
		assertTrue(lost[1] > lost[0]); // of the two on the mine, only the second takes the splash too
		assertEquals(750, lost[2], 0); // half the splash radius away: half the mine's 1500, once
		assertFalse(mine.placed); // it went off
	}

	@Test
	public void aTilesetsOwnTileElementsAreNoLayerTiles() throws Exception
	{
		g = new GameStart().start();
		MapLoader map = new MapLoader(g.game);
		// A tileset's own tile element must not be read as a layer tile. Only the two tiles under
		// data count.
		map.parseNode(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
				"<map width=\"2\" height=\"1\" tilewidth=\"128\" tileheight=\"128\"><tileset firstgid=\"1\" tilewidth=\"128\""
						+ " tileheight=\"128\"><tile id=\"0\"><properties><property name=\"a\" value=\"1\"/></properties></tile></tileset>"
						+ "<layer name=\"path1\" width=\"2\" height=\"1\"><data><tile gid=\"0\"/><tile gid=\"1\"/></data></layer></map>")))
				.getDocumentElement());
		assertEquals(1, map.layers.size());
		// Gids 0 and 1 are kept as given.
		assertEquals(0, map.layers.get(0).layer.ground[0].tileId);
		assertEquals(1, map.layers.get(0).layer.ground[1].tileId);
	}

	/** The middle of the widest gap between two walkers next to each other. */
	float gapMiddle()
	{
		float[] xs = new float[w.enemyCount];
		int n = 0;
		for (int i = 0; i < w.enemyCount; i++)
			if (w.enemies[i].alive)
				xs[n++] = w.enemies[i].position.x;
		// Sorted x of the walkers alive. k is the left index of the widest gap.
		java.util.Arrays.sort(xs, 0, n);
		int k = 0;
		// k starts at the first gap, and only a strictly wider gap replaces it, so ties keep the
		// leftmost.
		for (int i = 1; i < n - 1; i++)
			if (xs[i + 1] - xs[i] > xs[k + 1] - xs[k])
				k = i;
		return (xs[k] + xs[k + 1]) / 2;
	}

	@Test
	public void buyALifePauseAndQuit()
	{
		levelOne();
		g.game.shopScreen.gamerScore = 300; // coins of earlier wins
		g.tap(906, 68); // the heart
		assertTrue(shows("gfx/lifePanel"));
		assertTrue(shows("text \"300\" at 780,512"));
		// One life for 200 coins: lives 10 become 11, coins 300 become 100.
		g.tap(1000, 660); // one life for 200 coins
		assertEquals(11, w.lives);
		assertEquals(100, g.game.shopScreen.gamerScore);

		g.tap(114, 74); // the pause icon
		assertTrue(w.paused);
		assertTrue(shows("textPause"));
		// Game time must stand still while paused.
		float time = w.gameTime;
		g.run(2);
		assertEquals(time, w.gameTime, 0);
		g.tap(1300, 834); // continue
		g.run(1);
		assertFalse(w.paused);
		g.run(25); // into wave 2
		assertTrue(w.gameTime > time);
		g.key("back");
		assertTrue(w.paused);
		int wave = w.wave;
		assertTrue(wave > 1);
		g.tap(746, 834); // quit level
		g.run(2);
		assertEquals(GameMode.GMODE_LEVELCHOOSER, g.game.currentMode);
		assertEquals(wave, g.game.levels[0].maxWave);
	}
}
