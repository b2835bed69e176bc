package de.prilanor.swampdefense2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shop (job 6): buying towers and specials with coins, upgrades, and stlock.bin across a restart. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest
{
	static final float BUY_X = 1870, BUY_Y = 609, DAMAGE_UP_X = 1910, DAMAGE_UP_Y = 810;

	/** A shop save as the game writes it: gun, emp and canon owned at their start ratings, and these coins. */
	static void prepareShop(int coins) throws Exception
	{
		// Mode 0 is Context.MODE_PRIVATE, so any earlier stlock.bin is replaced before the game
		// starts and reads it.
		try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("stlock.bin", 0))
		{
			out.write(("<data gamerScore=\"" + coins + "\" gun=\"true\" gundamage=\"2\" gunfirerate=\"7\" gunrange=\"3\""
					+ " emp=\"true\" empdamage=\"1\" empfirerate=\"2\" emprange=\"3\" canon=\"true\" canondamage=\"5\""
					+ " canonfirerate=\"4\" canonrange=\"3\" specialAir=\"2\" specialAtom=\"2\" specialSplash=\"2\"/>").getBytes());
		}
	}

	@Test
	public void boughtTowersSpecialsAndUpgradesAreKeptAndReachTheNextLevel() throws Exception
	{
		prepareShop(3000);
		GameStart g = new GameStart().start();
		g.run(3);
		g.tap(794, 914); // shop
		g.run(1);
		g.tap(355, 280); // laser: locked, its price shows
		assertTrue(g.screen(true).contains("image gfx/en/tower2text.png centre 1710,204 size 600x68"));
		assertTrue(g.screen(false).contains("text \"400\" at 1600,590"));
		g.tap(BUY_X, BUY_Y);
		g.tap(580, 806); // splash special
		g.tap(BUY_X, BUY_Y);
		g.tap(130, 280); // gun: damage 2 of 5, three upgrades, the fourth is refused
		// Damage rating 2 of 5 allows three upgrades; the fourth tap finds the button hidden and
		// takes no coins.
		for (int i = 0; i < 4; i++)
			g.tap(DAMAGE_UP_X, DAMAGE_UP_Y);
		GameStateController shop = g.game.shopScreen;
		// 3000 less 400 for the laser, 300 for the splash special and 3 x 500 for upgrades gives
		// 800, the balance the chooser and the next start show.
		assertEquals(3000 - 400 - 300 - 3 * 500, shop.gamerScore);
		assertTrue(shop.laserZone.visible);
		// The save starts each special at 2, so one bought makes 3.
		assertEquals(3, shop.splashSpecialCount);
		assertFalse(shop.damageUpgradeButton.visible);
		g.tap(1490, 610); // tower info on
		assertTrue(g.screen(true).contains("image gfx/en/tower1info.png centre 1710,350 size 620x380"));
		g.tap(1490, 610); // and off
		assertFalse(g.screen(true).contains("image gfx/en/tower1info.png centre 1710,350 size 620x380"));
		g.tap(1898, 74); // to the level chooser: the counter shows the balance
		g.run(3);
		assertEquals(GameMode.GMODE_LEVELCHOOSER, g.game.currentMode);
		assertTrue(g.screen(false).contains("text \"800\" at 135,38"));

		// A full pause, stop and destroy lets the first game write its save before a second
		// GameStart reads it.
		g.controller.pause().stop().destroy();
		GameStart h = new GameStart().start();
		h.run(3);
		shop = h.game.shopScreen;
		assertEquals(800, shop.gamerScore);
		assertTrue(shop.laserZone.visible);
		assertEquals(3, shop.splashSpecialCount);
		// Rating 2 plus the three upgrades.
		assertEquals(5, h.game.gameScreen.gunTower.damageRating);
		h.tap(1024, 660);
		h.run(3);
		h.tap(248, 218); // level 1
		h.run(1);
		h.tap(1334, 1008);
		h.run(4);
		assertEquals(GameMode.GMODE_GAME, h.game.currentMode);
		assertEquals(1.3f, h.game.gameScreen.gunTower.damageFactor, 1e-4f); // the gun's damage factor, 1.0 unupgraded
		assertTrue(h.screen(false).contains("text \"3\" at 1651,118")); // splash strikes
		h.tap(448, 700); // a free cell: the build menu offers the laser
		assertTrue(h.screen(true).contains("image gfx/icons/iconLaser1 centre 236,1490 size 128x128"));
	}

	@Test
	public void tooFewCoinsBuyNothing() throws Exception
	{
		prepareShop(500);
		GameStart g = new GameStart().start();
		g.run(3);
		g.tap(794, 914);
		g.run(1);
		GameStateController shop = g.game.shopScreen;
		// Fire at 600 is refused with 500 coins; air at 150 leaves 350, too few for atom at 450 or
		// an upgrade at 500.
		g.tap(580, 280); // fire costs 600
		g.tap(BUY_X, BUY_Y);
		g.tap(1030, 806); // air costs 150: bought
		g.tap(BUY_X, BUY_Y);
		g.tap(805, 806); // atom costs 450, 350 left
		g.tap(BUY_X, BUY_Y);
		g.tap(130, 280); // a gun upgrade costs 500
		g.tap(DAMAGE_UP_X, DAMAGE_UP_Y);
		assertEquals(350, shop.gamerScore);
		assertFalse(shop.fireZone.visible);
		assertEquals(3, shop.airSpecialCount);
		assertEquals(2, shop.atomSpecialCount);
		assertEquals(2, g.game.gameScreen.gunTower.damageRating);
		g.key("back"); // back leaves for the level chooser
		g.run(3);
		assertEquals(GameMode.GMODE_LEVELCHOOSER, g.game.currentMode);
	}
}
