/*
 * Drives the store panel: the bank shown, which Buy buttons are lit, what a confirmed purchase
 * charges and stores, and how bought items change the clock and tile values. The buy helper taps a
 * Buy button and confirms its dialog.
 */
package galvelia.game;

import static galvelia.game.Start.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The store: what it shows, what a Buy does, and what the items change in the game. */
public class StoreTest extends GameHarness {

	/**
	 * Texture numbers of a lit (buyable) and an unlit Buy button.
	 */
	private static final int LIT = 44, UNLIT = 45;

	private DrawObject[] buyButtons() {
		Store s = render.store;
		return new DrawObject[] {s.time15_buy, s.time30_buy, s.time60_buy, s.time90_buy, s.time120_buy,
				s.field6_buy, s.field7_buy, s.gold4_buy, s.red3_buy};
	}

	private void buy(DrawObject buyButton) throws Exception {
		tap(buyButton);
		assertEquals("Buy this item?", dialogMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void theStoreShowsTheBankAndSellsWhatIsAffordableAndNotOwned() throws Exception {
		// Bank 900 with TIME15 owned. Lit means affordable and not owned, so time15 is unlit as
		// owned, and field7 and red3 are unlit as too dear.
		prefs().edit().putInt("BANK", 900).putBoolean("TIME15", true).commit();
		open();
		tap(button("bankbutton"));
		assertTrue(render.STORE);
		assertTrue(render.PAUSED);
		assertEquals("900", shown(render.store.bankcoin));
		assertArrayEquals(new boolean[] {true, false, false, false, false, false, false, false, false}, render.store.items);
		int[] lit = new int[9];
		for (int i = 0; i < 9; i++) lit[i] = buyButtons()[i].tex;
		assertArrayEquals(new int[] {UNLIT, LIT, LIT, LIT, LIT, LIT, UNLIT, LIT, UNLIT}, lit);

		// Unlit buttons open no dialog, and declining a lit one charges nothing.
		tap(render.store.time15_buy);
		tap(render.store.red3_buy);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		tap(render.store.field6_buy);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(900, prefs().getInt("BANK", 0));

		// field6 costs 800, leaving 100. Nothing is affordable after that, so every button goes
		// unlit, and the settings label switches to its bought texture.
		buy(render.store.field6_buy);
		assertEquals(100, prefs().getInt("BANK", 0));
		assertTrue(prefs().getBoolean("FIELD6", false));
		assertEquals("100", shown(render.store.bankcoin));
		for (DrawObject buyButton : buyButtons()) assertEquals(UNLIT, buyButton.tex);
		assertEquals("You unlocked the 6 x 6 field!", ShadowToast.getTextOfLatestToast());
		assertTrue(played(R.raw.coinsdrop));
		assertEquals(51, render.settings.field6txt.tex);

		tap(render.store.closebutton);
		assertFalse(render.STORE);
	}

	@Test
	public void boughtItemsLengthenTheClockAndRaiseTileValues() throws Exception {
		// Bank 3000 buys time30, gold4 and red3, leaving 1000. Gold tiles are then worth 4 and red
		// tiles 3, with new coin textures.
		prefs().edit().putInt("BANK", 3000).commit();
		open();
		tap(button("bankbutton"));
		buy(render.store.time30_buy);
		buy(render.store.gold4_buy);
		buy(render.store.red3_buy);
		assertEquals(4, render.GOLD_VAL);
		assertEquals(71, render.coin_gold.tex);
		assertEquals(3, render.RED_VAL);
		assertEquals(70, render.coin_red.tex);
		assertEquals("Red tiles are worth 3 gold now!", ShadowToast.getTextOfLatestToast());
		assertEquals("1000", shown(render.store.bankcoin));

		// The items persist across a return, and a new game has 180000 + 30000 = 210000 ms.
		leaveAndReturn();
		assertEquals(4, render.GOLD_VAL);
		assertEquals(3, render.RED_VAL);
		tap(button("newbutton"));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(210000, render.gametime);
	}

	@Test
	public void eachRowsPriceLabelIsWhatBuyChargesAndWhatCanbuyNeeds() throws Exception {
		open();
		Store store = render.store;
		DrawObject[] prices = {store.time15_price, store.time30_price, store.time60_price, store.time90_price,
				store.time120_price, store.field6_price, store.field7_price, store.gold4_price, store.red3_price};
		int[] labelled = {100, 200, 400, 500, 600, 800, 1000};
		// The price label texture minus 36 indexes the table of labelled prices. Prefs are cleared
		// each round, and resetSettings reloads them. With exactly the labelled price in the bank,
		// Buy leaves 0 coins; with one less, the item cannot be bought.
		for (int i = 0; i < 9; i++) {
			int price = labelled[prices[i].tex - 36];
			prefs().edit().clear().putInt("BANK", price).commit();
			store.resetSettings();
			assertTrue(store.canbuy[i]);
			store.Buy(i);
			assertEquals(0, store.coins);
			assertTrue(store.items[i]);
			assertFalse(store.canbuy[i]);

			prefs().edit().clear().putInt("BANK", price - 1).commit();
			store.resetSettings();
			assertFalse(store.canbuy[i]);
		}
	}
}
