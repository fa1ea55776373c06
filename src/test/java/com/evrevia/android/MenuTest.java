/*
 * Walks through the ordering screens: SGoodsActivity shows category tabs and a GalleryFlow of
 * product cards whose spice and count choices go into ProApplication's mOrderedList, and a
 * SlidingDrawer lists and edits that same list. Checkout either starts LoginActivity for a result
 * or starts PayCenterActivity with the cart as the "orderlist" extra. The voice path runs from the
 * menu's sound button to SGoodsSoundActivity, a timed recording, then a dialog that takes an extra
 * and an 11-digit phone number, and ends at OrderResultActivity. The helpers at the end open
 * screens once their first card is shown, move the gallery, send real touches through the window,
 * advance the main looper, and print carts as "[id name pricexcount]".
 */
package com.evrevia.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.evrevia.android.app.ProApplication;
import com.evrevia.android.model.Cart;
import com.evrevia.android.ui.HomeActivity;
import com.evrevia.android.ui.LoginActivity;
import com.evrevia.android.ui.OrderResultActivity;
import com.evrevia.android.ui.PayCenterActivity;
import com.evrevia.android.ui.SGoodsActivity;
import com.evrevia.android.ui.SGoodsSoundActivity;
import com.evrevia.android.ui.view.Circular;
import com.evrevia.android.ui.view.GalleryFlow;
import com.evrevia.android.ui.view.TextProgressBar;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The menu, its cart drawer and the voice order. */
public class MenuTest extends ShopTest {

	// home → order: the category tabs, the product cards, a spice and a count, into the cart
	@Test
	public void menuShowsCategoriesAndProductsAndAddsToCart() throws Exception {
		// Stores the first-run flag as already seen, so the home screen opens without the help.
		RuntimeEnvironment.getApplication().getSharedPreferences("IsFirst", 0).edit().putBoolean("IsFirst", false).commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_order).performClick();
		Intent order = shadowOf(home).getNextStartedActivity();
		assertEquals(SGoodsActivity.class.getName(), order.getComponent().getClassName());
		SGoodsActivity menu = menu(order);

		LinearLayout tabs = menu.findViewById(R.id.linearLayoutMenu);
		// call returns the server's JSON answer for a request; the tabs must match its category
		// list one for one, in the same order, with the same names.
		JSONArray categories = new JSONArray(call("category", "categoryid", "0", "visible", "0").getString("data"));
		assertEquals(categories.length(), tabs.getChildCount());
		for (int i = 0; i < categories.length(); i++) {
			assertEquals(categories.getJSONObject(i).getString("name"), text(tabs.getChildAt(i)));
		}
		// The first tab is drawn with the checked background when the menu opens.
		assertEquals(R.drawable.slide_item_checked, shadowOf(tabs.getChildAt(0).getBackground()).getCreatedFromResId());

		GalleryFlow gallery = menu.findViewById(R.id.goods_gallery_flow);
		TextProgressBar bar = menu.findViewById(R.id.goods_progressbar);
		View card = showCard(gallery, "卤鸭脖");
		assertEquals("22", text(card.findViewById(R.id.goods_price)));
		assertEquals(View.VISIBLE, card.findViewById(R.id.gallery_item_goods_imageview_hot).getVisibility());
		// The bar shows the selected card's 1-based position against the category's card count:
		// the first of 3 cards reads "1/3".
		assertEquals("1/3", bar.getProgress() + "/" + bar.getMax());
		ViewGroup chips = card.findViewById(R.id.goods_hotfactor_rg);
		assertEquals("微辣", text(chips.getChildAt(0)));
		assertEquals("正辣", text(chips.getChildAt(1)));
		// Picking the second spice chip changes the cart id of the item: 1011 with the first chip,
		// 1012 with the second.
		chips.getChildAt(1).performClick();
		card.findViewById(R.id.goods_add).performClick();
		// A new card starts at 1, so one "+" makes it 2.
		assertEquals("2", text(card.findViewById(R.id.goods_count)));

		tap(menu.findViewById(R.id.addToCartBtn));
		assertEquals("添加成功", text(ShadowToast.getLatestToast().getView()));
		// The toolbar shows the cart total: 22 × 2 = 44, printed as "44.0".
		assertEquals("￥44.0", text(menu.findViewById(R.id.toolbar_right_btn)));
		assertEquals("[1012 卤鸭脖(正辣) 22x2]", cart());
		// the next tap reaches the next card's +, and the drawer stays shut
		View next = showCard(gallery, "卤鸭翅");
		// This tap goes through window hit-testing, so it proves that the new middle card, and not
		// the drawer or an old card, receives the touch; the count goes from 1 to 2.
		tap(next.findViewById(R.id.goods_add));
		assertEquals("2", text(next.findViewById(R.id.goods_count)));
		assertFalse(((SlidingDrawer) menu.findViewById(R.id.sliding)).isOpened());
		// Taps on the handle toggle the drawer, and the clear button is visible only while the
		// drawer is open.
		tap(menu.findViewById(R.id.slidingHandle));
		assertTrue(((SlidingDrawer) menu.findViewById(R.id.sliding)).isOpened());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.clearCart).getVisibility());
		tap(menu.findViewById(R.id.slidingHandle));
		assertFalse(((SlidingDrawer) menu.findViewById(R.id.sliding)).isOpened());
		tap(menu.findViewById(R.id.addToCartBtn));
		// A different product is appended as a second row; 26 × 2 adds 52.
		assertEquals("[1012 卤鸭脖(正辣) 22x2, 1021 卤鸭翅(微辣) 26x2]", cart());

		tabs.getChildAt(1).performClick();
		// The second category loads asynchronously; a max of 2 means its two cards have arrived,
		// and frame() lets them lay out.
		idleUntil(() -> bar.getMax() == 2);
		frame();
		assertEquals(View.GONE, gallery.getSelectedView().findViewById(R.id.goods_border2).getVisibility());
		assertTrue(showCard(gallery, "拍黄瓜") != null);
	}

	// the same item (product and spice) added again is one row with the counts summed
	@Test
	public void sameItemAddedTwiceIsMergedInTheCart() {
		// An empty intent is enough to open the menu directly.
		SGoodsActivity menu = menu(new Intent());
		View card = showCard((GalleryFlow) menu.findViewById(R.id.goods_gallery_flow), "卤鸭脖");
		// The first add uses the default first chip and a count of 1.
		menu.findViewById(R.id.addToCartBtn).performClick();
		// on a device whose numbers take a decimal comma
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		menu.findViewById(R.id.addToCartBtn).performClick();
		Locale.setDefault(locale);
		// Both adds fold into one row with the same id 1011 and a count of 1 + 1 = 2, and the
		// German default locale does not split them.
		assertEquals("[1011 卤鸭脖(微辣) 22x2]", cart());
		((ViewGroup) card.findViewById(R.id.goods_hotfactor_rg)).getChildAt(1).performClick();
		menu.findViewById(R.id.addToCartBtn).performClick();
		// The second chip gives a new id, so a new row appears rather than a merge.
		assertEquals("[1011 卤鸭脖(微辣) 22x2, 1012 卤鸭脖(正辣) 22x1]", cart());
		// The total is 22 × 2 + 22 × 1 = 66.
		assertEquals("￥66.0", text(menu.findViewById(R.id.toolbar_right_btn)));
	}

	// the drawer's +/- (a row goes at 0), then checkout: login first, then back to the pay center
	@Test
	public void cartDrawerChecksOutAfterLogin() {
		// Clears the login, so checkout must go through LoginActivity.
		App.AUTH = null;
		SGoodsActivity menu = menu(new Intent());
		GalleryFlow gallery = menu.findViewById(R.id.goods_gallery_flow);
		View card = showCard(gallery, "卤鸭脖");
		card.findViewById(R.id.goods_add).performClick();
		// Two "+" clicks take the count from 1 to 3; with 卤藕片 at 12 the cart holds 22 × 3 + 12 =
		// 78.
		card.findViewById(R.id.goods_add).performClick();
		menu.findViewById(R.id.addToCartBtn).performClick();
		showCard(gallery, "卤藕片");
		menu.findViewById(R.id.addToCartBtn).performClick();

		openDrawer(menu);
		// While the drawer is open the toolbar buttons change their labels to back-to-shopping and
		// checkout.
		assertEquals("返回继续购物", text(menu.findViewById(R.id.toolbar_left_btn)));
		assertEquals("去结算", text(menu.findViewById(R.id.toolbar_right_btn)));
		assertEquals("￥78.0", text(menu.findViewById(R.id.list_total_price)));
		ListView list = menu.findViewById(R.id.goods_listview);
		// A row shows the name, the count and the line total, which is count × price; that is why
		// a later row reads "4 88", from 4 × 22.
		assertEquals("卤藕片 1 12", row(list, 1));
		// "−" on a row whose count is 1 removes the row, so the total drops from 78 to 66.
		list.getChildAt(1).findViewById(R.id.shoppinglist_minus).performClick();
		frame();
		assertEquals(1, list.getChildCount());
		assertEquals("￥66.0", text(menu.findViewById(R.id.list_total_price)));
		list.getChildAt(0).findViewById(R.id.shoppinglist_add).performClick();
		frame();
		assertEquals("卤鸭脖(微辣) 4 88", row(list, 0));
		assertEquals("￥88.0", text(menu.findViewById(R.id.list_total_price)));

		// Checking out while logged out shows a notice and starts the login for a result with the
		// menu's request code.
		menu.findViewById(R.id.toolbar_right_btn).performClick();
		assertEquals("您还没有登录，请先登录", text(ShadowToast.getLatestToast().getView()));
		ShadowActivity.IntentForResult login = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(SGoodsActivity.REQUEST_CODE, login.requestCode);

		loggedIn();
		// Delivering RESULT_OK after logging in makes the menu start the pay center with the cart
		// and finish itself.
		shadowOf(menu).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		assertEquals("[1011 卤鸭脖(微辣) 22x4]", payCenterCart(shadowOf(menu).getNextStartedActivity()));
		assertTrue(menu.isFinishing());
	}

	// checkout needs 50 or more; clear empties the cart; logged in it goes straight on
	@Test
	public void checkoutNeedsFiftyAndClearEmptiesTheCart() {
		loggedIn();
		SGoodsActivity menu = menu(new Intent());
		GalleryFlow gallery = menu.findViewById(R.id.goods_gallery_flow);
		// A cart of 12 is below the 50 minimum, so checkout shows a notice and starts nothing.
		showCard(gallery, "卤藕片");
		menu.findViewById(R.id.addToCartBtn).performClick();
		openDrawer(menu);
		menu.findViewById(R.id.toolbar_right_btn).performClick();
		assertEquals("你的订单消费不足50元，还不能下单呢.", text(ShadowToast.getLatestToast().getView()));
		assertNull(shadowOf(menu).getNextStartedActivity());

		// Clearing closes the drawer, empties the list, and resets the toolbar total to 0.0.
		tap(menu.findViewById(R.id.clearCart));
		assertFalse(((SlidingDrawer) menu.findViewById(R.id.sliding)).isOpened());
		assertEquals("[]", cart());
		assertEquals("￥0.0", text(menu.findViewById(R.id.toolbar_right_btn)));

		// 12 × 2 + 26 × 1 = 50, exactly the minimum, and this checkout goes straight on because
		// the user is logged in.
		showCard(gallery, "卤藕片").findViewById(R.id.goods_add).performClick();
		menu.findViewById(R.id.addToCartBtn).performClick();
		showCard(gallery, "卤鸭翅");
		menu.findViewById(R.id.addToCartBtn).performClick();
		openDrawer(menu);
		menu.findViewById(R.id.toolbar_right_btn).performClick();
		assertEquals("[1031 卤藕片 12x2, 1021 卤鸭翅(微辣) 26x1]", payCenterCart(shadowOf(menu).getNextStartedActivity()));
	}

	// menu → voice order: record over 5 s, replay, extra 20, an 11-digit phone, submit → the order result
	@Test
	public void voiceOrderIsPlacedAndItsNumberShown() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Grants the location permission and sets a last known fix before the menu opens, so the
		// voice screen can read it.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.91);
		fix.setLongitude(116.40);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		SGoodsActivity menu = menu(new Intent());
		tap(menu.findViewById(R.id.sound_format));
		SGoodsSoundActivity sound = soundScreen(shadowOf(menu).getNextStartedActivity());

		// Five seconds is the shortest accepted recording; the last test shows a 1-second
		// recording refused.
		record(sound, 5);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View play = dialog.findViewById(R.id.sound_success_huifang);
		// Makes Robolectric's MediaPlayer report any source as 5000 ms long with no preparation
		// delay, so the recording can be played back.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		// The first click starts playback and the background becomes ztan; the second click stops
		// it and the background becomes bfan.
		play.performClick();
		assertEquals(R.drawable.ztan, shadowOf(play.getBackground()).getCreatedFromResId());
		play.performClick();
		assertEquals(R.drawable.bfan, shadowOf(play.getBackground()).getCreatedFromResId());
		dialog.findViewById(R.id.twenty_dollars).performClick();
		assertTrue(((RadioButton) dialog.findViewById(R.id.twenty_dollars)).isChecked());

		// fewer than 11 characters: refused on the spot, nothing sent
		EditText phone = dialog.findViewById(R.id.edit_tel_number);
		// Ten digits, one short of the eleven required.
		phone.setText("1380013800");
		dialog.findViewById(R.id.tel_submit).performClick();
		assertEquals("电话号码不足11位,重新输入。", String.valueOf(phone.getError()));
		shadowOf(Looper.getMainLooper()).idle();
		// After the looper runs, the server still reports "0" for this recording's guid, so the
		// refused number sent nothing.
		assertEquals("0", call("voice_order_is_exist", "guid", SGoodsSoundActivity.guid).getString("data"));

		// the last digit typed, as a keyboard sends it, goes into the field; the dialog stays
		phone.requestFocus();
		// Puts the caret at the end, so the typed 0 is appended and the number becomes
		// "13800138000".
		phone.setSelection(phone.length());
		dialog.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0));
		dialog.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
		assertTrue(dialog.isShowing());
		assertEquals("13800138000", phone.getText().toString());
		dialog.findViewById(R.id.tel_submit).performClick();
		// Submitting is asynchronous; peek waits for the start without consuming the intent, which
		// the next line then reads.
		idleUntil(() -> shadowOf(sound).peekNextStartedActivity() != null);
		Intent result = shadowOf(sound).getNextStartedActivity();
		assertEquals(OrderResultActivity.class.getName(), result.getComponent().getClassName());
		String orderNo = result.getStringExtra("orderno");
		// The server now maps the guid to the same order number the result screen receives.
		assertEquals(orderNo, call("voice_order_is_exist", "guid", SGoodsSoundActivity.guid).getString("data"));
		assertTrue(sound.isFinishing());

		OrderResultActivity shown = Robolectric.buildActivity(OrderResultActivity.class, result).setup().get();
		assertEquals(orderNo, text(shown.findViewById(R.id.order_result_dorerNo)));
		// The order_argot field stays hidden for a voice order.
		assertEquals(View.GONE, shown.findViewById(R.id.order_argot).getVisibility());
	}

	// a recording under 5 s is refused with a notice, and no order dialog opens
	@Test
	public void recordingUnderFiveSecondsIsRefused() {
		SGoodsSoundActivity sound = soundScreen(new Intent());
		record(sound, 1);
		LinearLayout notice = (LinearLayout) ShadowToast.getLatestToast().getView();
		// The notice's second child holds the text, and no order dialog exists; getLatestDialog
		// returns null because nothing was shown in this test.
		assertEquals(sound.getString(R.string.voice_time_small), text(notice.getChildAt(1)));
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** The menu opened by the intent, once its first category's cards are shown. */
	private static SGoodsActivity menu(Intent intent) {
		SGoodsActivity menu = Robolectric.buildActivity(SGoodsActivity.class, intent).setup().get();
		GalleryFlow gallery = menu.findViewById(R.id.goods_gallery_flow);
		// The activity is usable only once the GalleryFlow has a selected card, which shows the
		// first category's cards have loaded.
		idleUntil(() -> gallery.getSelectedView() != null);
		return menu;
	}

	/** The voice order screen opened by the intent, once its cards are shown; the SD card is in. */
	private static SGoodsSoundActivity soundScreen(Intent intent) {
		// Storage and the record permission are set before setup(), because onCreate runs during
		// setup.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		SGoodsSoundActivity sound = Robolectric.buildActivity(SGoodsSoundActivity.class, intent).setup().get();
		GalleryFlow gallery = sound.findViewById(R.id.goods_sound_gallery_flow);
		idleUntil(() -> gallery.getSelectedView() != null);
		return sound;
	}

	/**
	 * Taps record, lets it run until the countdown has gone down by the seconds (the screen counts real
	 * seconds; the looper's clock is moved along with them), then taps again to stop.
	 */
	private static void record(SGoodsSoundActivity sound, int seconds) {
		Circular countdown = sound.findViewById(R.id.circular);
		sound.findViewById(R.id.start_sound).performClick();
		idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			// The countdown's private time field starts at 60. Each wait step advances the looper
			// by 10 ms, so with seconds = 5 the loop ends once time is 55 or less; the second
			// click then stops the recording, and idling runs what the stop posts.
			return (Integer) ReflectionHelpers.getField(countdown, "time") <= 60 - seconds;
		});
		sound.findViewById(R.id.start_sound).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Swipes the gallery on until the card of that product is in the middle. */
	private static View showCard(GalleryFlow gallery, String name) {
		// Moves at most ten cards forward, one selection per step, with a frame after each step so
		// the new middle card is laid out before its name is read.
		for (int i = 0; i < 10; i++) {
			View card = gallery.getSelectedView();
			if (name.equals(text(card.findViewById(R.id.goods_name)))) {
				return card;
			}
			gallery.setSelection(gallery.getSelectedItemPosition() + 1);
			frame();
		}
		// fail throws, so the return after it only satisfies Java's rule that every path returns a
		// value.
		fail("no card " + name);
		return null;
	}

	private static void openDrawer(SGoodsActivity menu) {
		// A tap on the toolbar total opens the drawer only while the drawer is closed.
		tap(menu.findViewById(R.id.toolbar_right_btn));
		assertTrue(((SlidingDrawer) menu.findViewById(R.id.sliding)).isOpened());
	}

	/** A finger's tap on the middle of the view, sent through its window. */
	private static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Window coordinates are the view's offset plus half its size, and the touch goes to the
		// root view, so hit-testing decides which view receives it, as it would for a finger.
		touch(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
		frame();
	}

	/** Lets the screen lay out and animate. */
	private static void frame() {
		// One second of looper time lets layout passes and drawer or gallery animations finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String text(View view) {
		// String.valueOf prints a null text as "null" instead of throwing.
		return String.valueOf(((TextView) view).getText());
	}

	private static String row(ListView list, int i) {
		View row = list.getChildAt(i);
		// Joins the name, count and line total of the row at child index i.
		return text(row.findViewById(R.id.shoppinglist_name)) + " " + text(row.findViewById(R.id.shoppinglist_count)) + " "
				+ text(row.findViewById(R.id.shoppinglist_price));
	}

	private static String cart() {
		return describe(ProApplication.getInstance().mOrderedList);
	}

	@SuppressWarnings("unchecked")
	private static String payCenterCart(Intent intent) {
		assertEquals(PayCenterActivity.class.getName(), intent.getComponent().getClassName());
		return describe((List<Cart>) intent.getSerializableExtra("orderlist"));
	}

	/**
	 * Prints each cart line as "id name pricexcount"; List.toString wraps the lines as "[a, b]",
	 * and an empty cart prints "[]".
	 */
	private static String describe(List<Cart> carts) {
		List<String> rows = new ArrayList<String>();
		for (Cart c : carts) {
			rows.add(c.getId() + " " + c.getName() + " " + c.getPrice() + "x" + c.getCount());
		}
		return rows.toString();
	}
}
