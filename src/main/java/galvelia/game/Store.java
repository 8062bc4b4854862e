/*
 * Builds an in-game store screen with nine purchasable rows below a header that holds a coin
 * counter, coin icon, title bar and close button. Each row has a check mark, an item label, a
 * price label and a buy button. The constructor lays the sprites out top-down and then calls
 * resetSettings and setButtons. resetSettings loads the balance and ownership flags from the
 * activity's shared preferences and works out which items are affordable, and setButtons picks
 * each buy button's texture from that. Buy deducts a price, commits the new balance and ownership
 * flag, then reruns both methods so the fields and textures match what was stored.
 */
package galvelia.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;

public class Store {

	/**
	 * Must be a MainActivity: resetSettings and Buy cast it to reach its preferences, and any
	 * other Context throws ClassCastException there.
	 */
	private Context context;

	/**
	 * Digit counter showing coins; how many of its digits are visible decides where setCoinIco
	 * puts the coin icon.
	 */
	public OpenGLNum bankcoin;

	public DrawObject background;
	public DrawObject coin_ico;
	public DrawObject topbar;
	public DrawObject closebutton;

	public DrawObject time15;
	public DrawObject time15_check;
	public DrawObject time15_price;
	public DrawObject time15_buy;

	public DrawObject time30;
	public DrawObject time30_check;
	public DrawObject time30_price;
	public DrawObject time30_buy;

	public DrawObject time60;
	public DrawObject time60_check;
	public DrawObject time60_price;
	public DrawObject time60_buy;

	public DrawObject time90;
	public DrawObject time90_check;
	public DrawObject time90_price;
	public DrawObject time90_buy;

	public DrawObject time120;
	public DrawObject time120_check;
	public DrawObject time120_price;
	public DrawObject time120_buy;

	public DrawObject gold4;
	public DrawObject gold4_check;
	public DrawObject gold4_price;
	public DrawObject gold4_buy;

	public DrawObject red3;
	public DrawObject red3_check;
	public DrawObject red3_price;
	public DrawObject red3_buy;

	public DrawObject field6;
	public DrawObject field6_check;
	public DrawObject field6_price;
	public DrawObject field6_buy;

	public DrawObject field7;
	public DrawObject field7_check;
	public DrawObject field7_price;
	public DrawObject field7_buy;

	/**
	 * Mirror of the stored "BANK" value; resetSettings overwrites it, so writing it directly lasts
	 * only until the next reload.
	 */
	public int coins = 0;

	/**
	 * Ownership per row: indices 0-4 are time15 to time120, 5-6 are field6 and field7, 7-8 are
	 * gold4 and red3, matching canbuy and the ids taken by Buy.
	 */
	public boolean[] items;
	/**
	 * True only when the item is not owned and coins reach its price.
	 */
	public boolean[] canbuy;

	//Constructor
	public Store(float Width, float Height, PointF Corner, Context context_) {

		// Expects Corner to be the area's lower-left point, since rows step downward from Corner.y
		// + Height; ends by loading saved state, so a fresh Store already reflects preferences.
		this.context = context_;

		items = new boolean[9];
		canbuy = new boolean[9];

		//Create Store Elements
		//Background
		background = new DrawObject();
		background.scale(0.5f * Width, 0.5f * Height);
		background.Move(Corner.x + 0.5f * Width , Corner.y + 0.5f * Height);
		background.tex = 49;

		// Ten bars fit the height: the header sits half a bar below the top, the first row 0.8 bar
		// lower, and eight more rows follow one bar apart.
		float bar_h = Height / 10.0f;
		float current_height;

		float f = 1.2f;
		// Worked sizes for Width 900, Height 1000: bar_h is 100 and sizes start at 60, 120 and
		// 180; the caps below lower them to 50 and 100, v_big stays 180, and buttons end at 80.
		float obj_size_small = 0.5f * Width / 9.0f * f;
		float obj_size_big = 0.5f * Width / 9.0f * 2.0f * f;
		float obj_size_v_big = 0.5f * Width / 9.0f * 3.0f * f;

		// Caps keep sprites inside a row on wide screens: small at most half a bar, big one bar,
		// v_big two bars.
		if (0.5f * bar_h < obj_size_small) obj_size_small = 0.5f * bar_h;
		if (1.0f * bar_h < obj_size_big) obj_size_big = 1.0f * bar_h;
		if (2.0f * bar_h < obj_size_v_big) obj_size_v_big = 2.0f * bar_h;
		// Applied after the cap, so buttons are always 80% of the capped big size.
		obj_size_big *= 0.8f;

		// Column x positions in ninths of Width from the left edge: checks 0.8, item labels 3,
		// prices 5, buttons 7.8.
		float pos_checks = Corner.x + 0.8f * Width / 9.0f;
		float pos_items = Corner.x + 3.0f * Width / 9.0f;
		float pos_prices = Corner.x + 5.0f * Width / 9.0f;
		float pos_buttons = Corner.x + 7.8f * Width / 9.0f;

		current_height = Corner.y + Height - 0.5f * bar_h;
		// Equal to twice the area's centre, so 0.5f * screenW below is the horizontal centre of
		// the area; these equal Width and Height only when Corner is the origin.
		float screenW = Corner.x + Corner.x + Width;
		float screenH = Corner.y + Corner.y + Height;
		coin_ico = new DrawObject();
		coin_ico.scale(0.0625f * Width, 0.0625f * Width);
		coin_ico.Move(0.5f * Width + Corner.x, current_height);
		coin_ico.tex = 24;

		closebutton = new DrawObject();
		closebutton.scale(0.8f * obj_size_small , 0.8f * obj_size_small);
		closebutton.Move(Corner.x + Width - 1.2f * obj_size_small , current_height);
		closebutton.tex = 75;

		topbar = new DrawObject();
		topbar.scale(0.25f * Width, 0.0625f * Width);
		topbar.Move(0.3f * Width + Corner.x, current_height);
		topbar.tex = 48;

		// Counter is centred on the area and shares the coin icon's y, so coin_ico must be moved
		// before this line.
		bankcoin = new OpenGLNum(screenW, screenH, 0.2f, 6, new PointF(0.5f * screenW, coin_ico.translate[1]), 1.0f);
		// At this point the counter shows 0 and the coin icon is placed for that digit count.
		// resetSettings places it again once the saved coins are loaded.
		bankcoin.setNum(coins);
		// Needs bankcoin built and its number set, because it counts the counter's visible blocks.
		setCoinIco();

		// The first row sits only 0.8 bar below the header; later rows step a full bar.
		current_height -= 0.8f * bar_h;
		time15_check = new DrawObject();
		time15_check.scale(obj_size_small, obj_size_small);
		time15_check.Move(pos_checks,  current_height);
		time15_check.tex = 43;
		time15 = new DrawObject();
		// Item and price labels are four times wider than tall, buy buttons twice as wide.
		time15.scale(obj_size_v_big, 0.25f * obj_size_v_big);
		time15.Move(pos_items,  current_height);
		time15.tex = 29;
		time15_price = new DrawObject();
		time15_price.scale(obj_size_v_big, 0.25f * obj_size_v_big);
		time15_price.Move(pos_prices,  current_height);
		time15_price.tex = 36;
		time15_buy = new DrawObject();
		time15_buy.scale(obj_size_big, 0.5f * obj_size_big);
		time15_buy.Move(pos_buttons, current_height);
		// Placeholder texture; setButtons at the end of the constructor sets 44 or 45 from the
		// loaded state.
		time15_buy.tex = 44;

		current_height -= bar_h;
		time30_check = new DrawObject();
		time30_check.scale(obj_size_small, obj_size_small);
		time30_check.Move(pos_checks,  current_height);
		time30_check.tex = 43;
		time30 = new DrawObject();
		time30.scale(obj_size_v_big, 0.25f * obj_size_v_big);
		time30.Move(pos_items,  current_height);
		time30.tex = 30;
		time30_price = new DrawObject();
		time30_price.scale(obj_size_v_big, 0.25f * obj_size_v_big);
		time30_price.Move(pos_prices,  current_height);
		time30_price.tex = 37;
		time30_buy = new DrawObject();
		time30_buy.scale(obj_size_big, 0.5f * obj_size_big);
		time30_buy.Move(pos_buttons, current_height);
		time30_buy.tex = 44;

		current_height -= bar_h;
		time60_check = new DrawObject();
		time60_check.scale(obj_size_small, obj_size_small);
		time60_check.Move(pos_checks,  current_height);
		time60_check.tex = 43;
		time60 = new DrawObject();
		time60.scale(obj_size_v_big, 0.25f * obj_size_v_big);
		time60.Move(pos_items,  current_height);
		time60.tex = 31;
		time60_price = new DrawObject();
		time60_price.scale(obj_size_v_big, 0.25f * obj_size_v_big);
		time60_price.Move(pos_prices,  current_height);
		time60_price.tex = 38;
		time60_buy = new DrawObject();
		time60_buy.scale(obj_size_big, 0.5f * obj_size_big);
		time60_buy.Move(pos_buttons, current_height);
		time60_buy.tex = 44;

		current_height -= bar_h;
		time90_check = new DrawObject();
		time90_check.scale(obj_size_small, obj_size_small);
		time90_check.Move(pos_checks,  current_height);
		time90_check.tex = 43;
		time90 = new DrawObject();
		time90.scale(obj_size_v_big, 0.25f * obj_size_v_big);
		time90.Move(pos_items,  current_height);
		time90.tex = 32;
		time90_price = new DrawObject();
		time90_price.scale(obj_size_v_big, 0.25f * obj_size_v_big);
		time90_price.Move(pos_prices,  current_height);
		time90_price.tex = 40;
		time90_buy = new DrawObject();
		time90_buy.scale(obj_size_big, 0.5f * obj_size_big);
		time90_buy.Move(pos_buttons, current_height);
		time90_buy.tex = 44;

		current_height -= bar_h;
		time120_check = new DrawObject();
		time120_check.scale(obj_size_small, obj_size_small);
		time120_check.Move(pos_checks,  current_height);
		time120_check.tex = 43;
		time120 = new DrawObject();
		time120.scale(obj_size_v_big, 0.25f * obj_size_v_big);
		time120.Move(pos_items,  current_height);
		time120.tex = 33;
		time120_price = new DrawObject();
		time120_price.scale(obj_size_v_big, 0.25f * obj_size_v_big);
		time120_price.Move(pos_prices,  current_height);
		time120_price.tex = 41;
		time120_buy = new DrawObject();
		time120_buy.scale(obj_size_big, 0.5f * obj_size_big);
		time120_buy.Move(pos_buttons, current_height);
		time120_buy.tex = 44;

		current_height -= bar_h;
		field6_check = new DrawObject();
		field6_check.scale(obj_size_small, obj_size_small);
		field6_check.Move(pos_checks,  current_height);
		field6_check.tex = 43;
		field6 = new DrawObject();
		field6.scale(obj_size_v_big, 0.25f * obj_size_v_big);
		field6.Move(pos_items,  current_height);
		field6.tex = 34;
		field6_price = new DrawObject();
		field6_price.scale(obj_size_v_big, 0.25f * obj_size_v_big);
		field6_price.Move(pos_prices,  current_height);
		// Shares price texture 41 with time120 and gold4, the rows priced at 800 in resetSettings
		// and Buy.
		field6_price.tex = 41;
		field6_buy = new DrawObject();
		field6_buy.scale(obj_size_big, 0.5f * obj_size_big);
		field6_buy.Move(pos_buttons, current_height);
		field6_buy.tex = 44;

		current_height -= bar_h;
		field7_check = new DrawObject();
		field7_check.scale(obj_size_small, obj_size_small);
		field7_check.Move(pos_checks,  current_height);
		field7_check.tex = 43;
		field7 = new DrawObject();
		field7.scale(obj_size_v_big, 0.25f * obj_size_v_big);
		field7.Move(pos_items,  current_height);
		field7.tex = 35;
		field7_price = new DrawObject();
		field7_price.scale(obj_size_v_big, 0.25f * obj_size_v_big);
		field7_price.Move(pos_prices,  current_height);
		field7_price.tex = 42;
		field7_buy = new DrawObject();
		field7_buy.scale(obj_size_big, 0.5f * obj_size_big);
		field7_buy.Move(pos_buttons, current_height);
		field7_buy.tex = 44;

		current_height -= bar_h;
		gold4_check = new DrawObject();
		gold4_check.scale(obj_size_small, obj_size_small);
		gold4_check.Move(pos_checks,  current_height);
		gold4_check.tex = 43;
		gold4 = new DrawObject();
		gold4.scale(obj_size_v_big, 0.25f * obj_size_v_big);
		gold4.Move(pos_items,  current_height);
		gold4.tex = 46;
		gold4_price = new DrawObject();
		gold4_price.scale(obj_size_v_big, 0.25f * obj_size_v_big);
		gold4_price.Move(pos_prices,  current_height);
		gold4_price.tex = 41;
		gold4_buy = new DrawObject();
		gold4_buy.scale(obj_size_big, 0.5f * obj_size_big);
		gold4_buy.Move(pos_buttons, current_height);
		gold4_buy.tex = 44;

		current_height -= bar_h;
		red3_check = new DrawObject();
		red3_check.scale(obj_size_small, obj_size_small);
		red3_check.Move(pos_checks,  current_height);
		red3_check.tex = 43;
		red3 = new DrawObject();
		red3.scale(obj_size_v_big, 0.25f * obj_size_v_big);
		red3.Move(pos_items,  current_height);
		red3.tex = 47;
		red3_price = new DrawObject();
		red3_price.scale(obj_size_v_big, 0.25f * obj_size_v_big);
		red3_price.Move(pos_prices,  current_height);
		red3_price.tex = 42;
		red3_buy = new DrawObject();
		red3_buy.scale(obj_size_big, 0.5f * obj_size_big);
		red3_buy.Move(pos_buttons, current_height);
		red3_buy.tex = 44;

		// Order matters: setButtons reads canbuy, which resetSettings fills.
		resetSettings();
		setButtons();
	}

	//Functions
	public void resetSettings() {

		SharedPreferences pref = ((MainActivity)context).preferences;

		// A missing key gives a balance of 0, and missing flags below mean not owned.
		this.coins = pref.getInt("BANK", 0);
		bankcoin.setNum(coins);
		setCoinIco();

		items[0] = pref.getBoolean("TIME15", false);
		items[1] = pref.getBoolean("TIME30", false);
		items[2] = pref.getBoolean("TIME60", false);
		items[3] = pref.getBoolean("TIME90", false);
		items[4] = pref.getBoolean("TIME120", false);

		items[5] = pref.getBoolean("FIELD6", false);
		items[6] = pref.getBoolean("FIELD7", false);

		items[7] = pref.getBoolean("GOLD4", false);
		items[8] = pref.getBoolean("RED3", false);



		// Prices here must match the amounts Buy subtracts. With 500 coins, rows 0-2 are buyable
		// if unowned, while row 3 (600) and up are not.
		canbuy[0] = (items[0] == false) && (coins >= 100);
		canbuy[1] = (items[1] == false) && (coins >= 200);
		canbuy[2] = (items[2] == false) && (coins >= 400);
		canbuy[3] = (items[3] == false) && (coins >= 600);
		canbuy[4] = (items[4] == false) && (coins >= 800);

		canbuy[5] = (items[5] == false) && (coins >= 800);
		canbuy[6] = (items[6] == false) && (coins >= 1000);

		canbuy[7] = (items[7] == false) && (coins >= 800);
		canbuy[8] = (items[8] == false) && (coins >= 1000);
	}

	public void setButtons() {

		// Texture 44 marks a buyable row, 45 one that is owned or unaffordable; since canbuy
		// already excludes owned items, canbuy alone decides the result.
		if (canbuy[0] && !items[0]) time15_buy.tex = 44;
		else time15_buy.tex = 45;
		if (canbuy[1] && !items[1]) time30_buy.tex = 44;
		else time30_buy.tex = 45;
		if (canbuy[2] && !items[2]) time60_buy.tex = 44;
		else time60_buy.tex = 45;
		if (canbuy[3] && !items[3]) time90_buy.tex = 44;
		else time90_buy.tex = 45;
		if (canbuy[4] && !items[4]) time120_buy.tex = 44;
		else time120_buy.tex = 45;

		if (canbuy[5] && !items[5]) field6_buy.tex = 44;
		else field6_buy.tex = 45;
		if (canbuy[6] && !items[6]) field7_buy.tex = 44;
		else field7_buy.tex = 45;

		if (canbuy[7] && !items[7]) gold4_buy.tex = 44;
		else gold4_buy.tex = 45;
		if (canbuy[8] && !items[8]) red3_buy.tex = 44;
		else red3_buy.tex = 45;
	}

	/**
	 * item_id uses the same 0-8 indices as items; an id outside that range matches neither switch,
	 * so the unchanged balance is written back and state is just reloaded.
	 */
	public void Buy(int item_id) {

		switch (item_id) {
		case 0: this.coins -= 100; break;
		case 1: this.coins -= 200; break;
		case 2: this.coins -= 400; break;
		case 3: this.coins -= 600; break;
		case 4: this.coins -= 800; break;
		case 5: this.coins -= 800; break;
		case 6: this.coins -= 1000; break;
		case 7: this.coins -= 800; break;
		case 8: this.coins -= 1000; break;
		}

		SharedPreferences pref = ((MainActivity)context).preferences;
		SharedPreferences.Editor editor = pref.edit();

		// Balance and ownership flag go into one editor so a single commit stores both together.
		editor.putInt("BANK", coins);

		switch (item_id) {
		case 0: editor.putBoolean("TIME15", true); break;
		case 1: editor.putBoolean("TIME30", true); break;
		case 2: editor.putBoolean("TIME60", true); break;
		case 3: editor.putBoolean("TIME90", true); break;
		case 4: editor.putBoolean("TIME120", true); break;
		case 5: editor.putBoolean("FIELD6", true); break;
		case 6: editor.putBoolean("FIELD7", true); break;
		case 7: editor.putBoolean("GOLD4", true); break;
		case 8: editor.putBoolean("RED3", true); break;
		}

		// commit writes synchronously, so the resetSettings call below reads back the new values.
		// For example, 500 coins and id 1 leave 300 stored, which makes row 2 (400) unaffordable.
		editor.commit();

		resetSettings();
		setButtons();
	}

	// Places the coin icon right after the visible digits of the bank counter
	private void setCoinIco() {

		int i, cnt = 0;

		// Only visible blocks are counted, so cnt follows how many digits the counter currently
		// shows.
		for (i=0; i < bankcoin.maxnum; i++) { if (bankcoin.blocks.get(i).visible) cnt++; }

		// Offset from the counter centre is the icon's scale[0] plus ViewWidth times (cnt + 0.5);
		// with three visible digits that is 3.5 ViewWidth, and each extra digit moves the icon one
		// ViewWidth right.
		coin_ico.translate[0] = bankcoin.center_x + coin_ico.scale[0] + 0.5f * bankcoin.ViewWidth * (1+cnt*2);
	}
}
