package de.prilanor.swampdefense2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.ViewGroup;

import com.android.vending.billing.IInAppBillingService;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Billing through its stand-in (job 10): prices shown, buying refused, owned purchases restored. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
	/** The stand-in service outlives a test: consume what a test recorded. */
	@After
	public void consumeRecorded() throws Exception
	{
		IInAppBillingService service = IInAppBillingService.Stub.asInterface(null);
		for (String data : service.a(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST"))
			service.b(3, "", new JSONObject(data).getString("purchaseToken"));
	}

	@Test
	public void pricesShowAndAnUnpaidBuyGrantsNothing()
	{
		GameStart g = new GameStart().start();
		g.run(3);
		g.tap(794, 914); // shop
		g.run(1);
		g.tap(1590, 74); // buy coins: the panel with six products and their prices
		List<String> screen = g.screen(false);
		for (int k = 1; k <= 6; k++)
			assertTrue(screen.contains("text \"PACK " + k + "\" at 760," + (243 + 140 * k)));
		assertEquals(6, screen.stream().filter(s -> s.startsWith("text \"0.99\"") || s.startsWith("text \"0,99\"")).count());
		g.tap(1374, 554); // pack 2: the service refuses
		assertTrue(g.game.shopScreen.dragHandle.visible);
		g.key("back"); // closes the panel, the shop stays
		assertFalse(g.game.shopScreen.dragHandle.visible);
		assertEquals(GameMode.GMODE_SHOP, g.game.currentMode);
		g.controller.pause().resume(); // the restore at resume finds nothing owned
		g.run(2);
		assertEquals(0, g.game.shopScreen.gamerScore);
		assertFalse(g.game.coinsPurchased);
		assertFalse(g.game.disabled);
	}

	@Test
	public void recordedPurchasesAreCreditedOnceAndRemoveTheAds()
	{
		IInAppBillingService.Stub.recordPurchase("id_removead");
		GameStart g = new GameStart().start();
		IInAppBillingService.Stub.recordPurchase(g.game.coins800Id);
		g.run(3);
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
