package de.prilanor.swampdefense2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Billing through its stand-in (job 10): prices shown, buying refused, owned purchases restored. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
	@Test
	public void pricesShowAndAnUnpaidBuyGrantsNothing()
	{
		GameStart g = new GameStart().start();
		g.run(3);
		g.tap(794, 914); // shop
		g.run(1);
		g.tap(1590, 74); // buy coins: the panel with six products and their prices
		List<String> screen = g.screen(false);
		// Rows sit 140 px apart, starting at y 383 for pack 1.
		for (int k = 1; k <= 6; k++)
			assertTrue(screen.contains("text \"PACK " + k + "\" at 760," + (243 + 140 * k)));
		// each row its own product's price, as the store gives it (written in the default locale, as the game does)
		assertTrue(screen.contains(String.format("text \"%.2f\" at 1315,527", 1.49f))); // pack 2: 400 coins
		assertTrue(screen.contains(String.format("text \"%.2f\" at 1298,1087", 19.99f))); // pack 6: 24000 coins
		g.tap(1374, 554); // pack 2: the service refuses
		assertTrue(g.game.shopScreen.purchasePanel.visible);
		g.key("back"); // closes the panel, the shop stays
		assertFalse(g.game.shopScreen.purchasePanel.visible);
		assertEquals(GameMode.GMODE_SHOP, g.game.currentMode);
		g.controller.pause().resume(); // the restore at resume finds nothing owned
		g.run(2);
		// The empty restore changed nothing: no coins, no purchase flag, no disabled state.
		assertEquals(0, g.game.shopScreen.gamerScore);
		assertFalse(g.game.coinsPurchased);
		assertFalse(g.game.disabled);
	}

	@Test
	public void recordedPurchasesAreCreditedOnceAndRemoveTheAds()
	{
		GameStart g = new GameStart();
		// Recorded before start, so the ad removal is owned from the first launch. The coins are
		// recorded after start and come in while the game runs.
		g.billing.recordPurchase("id_removead");
		g.start();
		g.billing.recordPurchase(g.game.coins800Id);
		g.run(3);
		// gamerScore climbs over several steps, so this runs in 0.1 s steps, at most 100, until it
		// reaches 1200, then half a second more to let it settle.
		for (int i = 0; i < 100 && g.game.shopScreen.gamerScore < 1200; i++)
			g.run(0.1f);
		g.run(0.5f);
		assertEquals(400 + 800, g.game.shopScreen.gamerScore);
		assertFalse(g.screen(true).stream().anyMatch(s -> s.contains("buttonMainRemoveAds")));
		g.controller.pause().resume(); // restored again: nothing is credited twice
		g.run(2);
		assertEquals(1200, g.game.shopScreen.gamerScore);

		AdsTest.playAndQuitLevel1(g); // play level 1 and quit it: no ad
		assertNull(g.game.adView);
		assertEquals(GameMode.GMODE_LEVELCHOOSER, g.game.currentMode);
		assertEquals(1, ((ViewGroup) g.game.findViewById(android.R.id.content)).getChildCount());
		assertFalse(g.game.adShowing);
	}
}
