/*
 * Exercises the cart review screen with a coupon, the coupon box dialog and the lucky draw screen,
 * along with the draw rules the stub server enforces. Tests may first write a prize configuration
 * file and point the stub.guagua property at it; draws made through call("guagua_once") then fill
 * the user's ticket box, which box() reads back from the server. Screens are driven through their
 * views, the box is waited for as the latest TicketsBoxDialog, and scratch() wipes the lottery
 * card to reveal the result toast. The property is cleared after every test, so later tests use
 * the default prizes.
 */
package com.evrevia.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrevia.android.adapter.TicketBoxAdapter;
import com.evrevia.android.model.Cart;
import com.evrevia.android.model.Ticket;
import com.evrevia.android.ui.CarryMealActivity;
import com.evrevia.android.ui.LuckyDrawActivity;
import com.evrevia.android.ui.ShoppingCartActivity;
import com.evrevia.android.ui.view.LotteryView;
import com.evrevia.android.ui.view.TicketsBoxDialog;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cart review with a coupon, the coupon box and the lucky draw, and the rules of the draw and the box. */
public class CouponsTest extends ShopTest {

	/** The draw configuration with one prize (a 10 yuan ticket) at this chance in percent: 100 always wins, 0 never. */
	private static void prizeChance(int chance) throws Exception {
		// Written under target/ with one file per chance, so a test can switch between two
		// configurations.
		String file = "target/guagua-" + chance + ".json";
		// A box of 9 slots, 30 points per draw, and a single prize worth 10 that lasts 30 days.
		Files.write(Paths.get(file), ("{\"boxnum\": 9, \"spendonce\": 30, \"prize\": [{\"name\": \"10元优惠券\", \"value\": 10, \"chance\": "
				+ chance + ", \"days\": 30, \"img\": \"http://shop.example/images/tickets/10.png\"}]}").getBytes(StandardCharsets.UTF_8));
		System.setProperty("stub.guagua", file);
	}

	@After
	public void defaultPrizes() {
		// Runs after every test, so a test that set its own prizes leaves the defaults for the
		// next one.
		System.clearProperty("stub.guagua");
	}

	private static JSONArray box() {
		// The current user's tickets as the server holds them, independent of any screen.
		return call("guagua_box", "auth", App.AUTH).optJSONArray("data");
	}

	/** The coupon box once its tickets have arrived. */
	private static TicketsBoxDialog shownBox() {
		// The box is shown once its tickets have loaded, so the wait needs both the right dialog
		// type and its showing state.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TicketsBoxDialog && ShadowDialog.getLatestDialog().isShowing());
		return (TicketsBoxDialog) ShadowDialog.getLatestDialog();
	}

	private static TicketBoxAdapter tickets(Dialog box) {
		return (TicketBoxAdapter) ((GridView) box.findViewById(R.id.ticket_box_gridview)).getAdapter();
	}

	/** Wipes the card with the finger, row after row. */
	private static void scratch(View card) {
		// Every event carries the same timestamp, taken once.
		long t = SystemClock.uptimeMillis();
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Sweeps left to right on even rows and right to left on odd rows, every 10 px, down to
		// the card's full height.
		for (int y = 0, row = 0; y <= card.getHeight(); y += 10, row++) {
			card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, row % 2 == 0 ? 0 : card.getWidth(), y, 0));
			card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, row % 2 == 0 ? card.getWidth() : 0, y, 0));
		}
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, card.getHeight(), 0));
	}

	/** The face of the latest scratch result toast (R.drawable.face_smile or face_sad). */
	private static int toastFace() {
		// Reads which drawable resource the toast's image was created from.
		return shadowOf(((ImageView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_img)).getDrawable()).getCreatedFromResId();
	}

	private static Cart cart(String id, String name, String price, int count) {
		Cart c = new Cart();
		c.setId(id);
		c.setName(name);
		c.setPrice(price);
		c.setCount(count);
		return c;
	}

	@Test
	public void cartReviewShowsALineWithAFractionalPrice() {
		ArrayList<Cart> carts = new ArrayList<Cart>();
		carts.add(cart("3011", "酸梅汤", "2.5", 3));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingCartActivity.class)
				.putParcelableArrayListExtra("orderedGoodsList", carts).putExtra("totalPrice", 7.5f);
		ListView list = Robolectric.buildActivity(ShoppingCartActivity.class, intent).setup().get().findViewById(R.id.shoppingcart_listview);
		idleUntil(() -> list.getChildCount() == 1);
		// A fractional line price is shown as 7.5 rather than rounded.
		assertEquals("7.5", ((TextView) list.getChildAt(0).findViewById(R.id.shoppinglist_price)).getText().toString());
	}

	@Test
	public void cartReviewTakesAUsedTicketOffTheTotalAndSettles() throws Exception {
		loggedIn();
		// A chance of 100 makes the draw below win the 10 yuan ticket for certain.
		prizeChance(100);
		call("guagua_once", "auth", App.AUTH);
		ArrayList<Cart> carts = new ArrayList<Cart>();
		carts.add(cart("2011", "凉拌海带丝", "8", 1));
		carts.add(cart("1011", "卤鸭脖(微辣)", "22", 2));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingCartActivity.class)
				.putParcelableArrayListExtra("orderedGoodsList", carts).putExtra("totalPrice", 52f);
		ShoppingCartActivity cartScreen = Robolectric.buildActivity(ShoppingCartActivity.class, intent).setup().get();
		TextView total = cartScreen.findViewById(R.id.shoppingcar_totalprice_content);
		ListView list = cartScreen.findViewById(R.id.shoppingcart_listview);
		idleUntil(() -> list.getChildCount() == 2);
		// Row 1 is 1011 at 22 twice, so its price shows 44.
		assertEquals("44", ((TextView) list.getChildAt(1).findViewById(R.id.shoppinglist_price)).getText().toString());

		// at zero the row goes, and the one below moves up (on a device whose numbers take a decimal comma)
		Locale locale = Locale.getDefault();
		// Under the German locale a number formatted by default would use a decimal comma; the
		// total must still read 44.0 with a point.
		Locale.setDefault(Locale.GERMANY);
		list.getChildAt(0).findViewById(R.id.shoppinglist_minus).performClick();
		// The default locale is put back at once so nothing after this click uses it.
		Locale.setDefault(locale);
		assertEquals("44.0", total.getText().toString());
		idleUntil(() -> list.getChildCount() == 1);
		list.getChildAt(0).findViewById(R.id.shoppinglist_add).performClick();
		// The remaining 1011 line is raised to three: 22×3 = 66.
		assertEquals("66.0", total.getText().toString());
		idleUntil(() -> "66".equals(((TextView) list.getChildAt(0).findViewById(R.id.shoppinglist_price)).getText().toString()));

		cartScreen.findViewById(R.id.shoppingcart_userpreferential_btn).performClick();
		TicketsBoxDialog box = shownBox();
		// The grid always shows the box's 9 slots, here with one ticket among them.
		idleUntil(() -> ((GridView) box.findViewById(R.id.ticket_box_gridview)).getChildCount() == 9);
		((GridView) box.findViewById(R.id.ticket_box_gridview)).getChildAt(0).performClick();
		box.findViewById(R.id.actionUse).performClick();
		assertFalse(box.isShowing());
		// Using the 10 yuan ticket on 66 gives 56.
		assertEquals("56.0", total.getText().toString());
		// the ticket picked again takes its value off once
		cartScreen.findViewById(R.id.shoppingcart_userpreferential_btn).performClick();
		TicketsBoxDialog again = shownBox();
		idleUntil(() -> ((GridView) again.findViewById(R.id.ticket_box_gridview)).getChildCount() == 9);
		((GridView) again.findViewById(R.id.ticket_box_gridview)).getChildAt(0).performClick();
		again.findViewById(R.id.actionUse).performClick();
		// Choosing the same ticket again does not take another 10 off.
		assertEquals("56.0", total.getText().toString());

		cartScreen.findViewById(R.id.shoppingcart_settleaccounts_btn).performClick();
		Intent next = shadowOf(cartScreen).getNextStartedActivity();
		assertEquals(CarryMealActivity.class.getName(), next.getComponent().getClassName());
		// Only the 1011 line is left after its neighbour went to zero, now with a count of three.
		ArrayList<Cart> sent = next.getParcelableArrayListExtra("orderedGoodsList");
		assertEquals(1, sent.size());
		assertEquals("1011", sent.get(0).getId());
		assertEquals(3, sent.get(0).getCount());
		// The chosen ticket is sent on to the address screen along with the cart.
		assertEquals(10.0, ((Ticket) next.getSerializableExtra("ticket")).getValue(), 0);
		assertTrue(cartScreen.isFinishing());
	}

	@Test
	public void couponBoxShowsTheTicketsAndDropsTheChosenOne() throws Exception {
		loggedIn();
		prizeChance(100);
		// Two certain wins put two tickets in the box.
		call("guagua_once", "auth", App.AUTH);
		call("guagua_once", "auth", App.AUTH);
		// The id of the first ticket, which must survive dropping the second.
		int first = box().getJSONObject(0).getInt("id");
		LuckyDrawActivity draw = Robolectric.buildActivity(LuckyDrawActivity.class).setup().get();

		draw.findViewById(R.id.luckydraw_leftcard_btn).performClick();
		TicketsBoxDialog box = shownBox();
		GridView grid = box.findViewById(R.id.ticket_box_gridview);
		// Waits for the grid's 9 slots and for the second ticket's image, which loads after the
		// slot itself.
		idleUntil(() -> grid.getChildCount() == 9 && ((ImageView) grid.getChildAt(1).findViewById(R.id.ticketImg)).getDrawable() != null);
		assertEquals(2, tickets(box).getEnableCount());
		// Slot 2 is beyond the two tickets, so it has no image.
		assertEquals(null, ((ImageView) grid.getChildAt(2).findViewById(R.id.ticketImg)).getDrawable());

		grid.getChildAt(1).performClick();
		idleUntil(() -> tickets(box).getSelectedTicketId() != -1);
		ImageView chosen = grid.getChildAt(1).findViewById(R.id.ticketImg);
		// The selected ticket is marked with the prize_light_bg background.
		assertEquals(R.drawable.prize_light_bg, shadowOf(chosen.getBackground()).getCreatedFromResId());
		box.findViewById(R.id.actionDrop).performClick();
		// Dropping deletes the ticket on the server and reloads the box, leaving one enabled
		// ticket.
		idleUntil(() -> tickets(box).getEnableCount() == 1);
		assertEquals(first, ((Ticket) tickets(box).getItem(0)).getId());
		assertEquals(first, box().getJSONObject(0).getInt("id"));
		assertEquals(1, box().length());
		// The box stays open after a drop; only close dismisses it.
		assertTrue(box.isShowing());

		box.findViewById(R.id.actionClose).performClick();
		assertFalse(box.isShowing());
	}

	@Test
	public void luckyDrawSpendsPointsAndTheScratchedCardTellsTheResult() {
		loggedIn();
		LuckyDrawActivity draw = Robolectric.buildActivity(LuckyDrawActivity.class).setup().get();

		draw.findViewById(R.id.about_lottery_btn).performClick();
		// Waits for an alert that is not the progress dialog shown while the rules load.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		String aboutText = shadowOf(about).getMessage().toString();
		// The rules text lists the box size, the points per draw and the default prizes.
		assertTrue(aboutText, aboutText.contains("宝箱最多券数：9") && aboutText.contains("抽奖消耗的积分：30") && aboutText.contains("20元优惠券"));
		about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		LotteryView card = draw.findViewById(R.id.lotteryview);
		Button start = draw.findViewById(R.id.start_lottery_btn);
		start.performClick();
		// Start stays disabled until the card has been scratched.
		assertFalse(start.isEnabled());
		idleUntil(() -> card.getText().length() > 0);
		String result = card.getText().toString();
		// One draw of 30 points leaves 70, so the account starts at 100 points.
		assertTrue(result, result.endsWith("剩余积分70分"));
		scratch(card);
		assertTrue(start.isEnabled());
		// The toast repeats the card's result text, with a smiling face for a win.
		assertEquals(result, ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString());
		boolean won = toastFace() == R.drawable.face_smile;

		draw.findViewById(R.id.luckydraw_leftcard_btn).performClick();
		// A win adds exactly one ticket to the box; a loss adds none.
		assertEquals(won ? 1 : 0, tickets(shownBox()).getEnableCount());
	}

	@Test
	public void aDrawWithoutLoginOrWithTooFewPointsIsRefusedAndSpendsNothing() {
		App.AUTH = null;
		LuckyDrawActivity out = Robolectric.buildActivity(LuckyDrawActivity.class).setup().get();
		out.findViewById(R.id.start_lottery_btn).performClick();
		// Without a login the draw is refused at once and the button stays enabled.
		assertEquals("请确保您已经登录帐号！", toast());
		assertTrue(out.findViewById(R.id.start_lottery_btn).isEnabled());

		loggedIn();
		// Three draws leave 70, 40 and then 10 points.
		for (int left = 70; left >= 10; left -= 30) {
			assertTrue(call("guagua_once", "auth", App.AUTH).optJSONObject("data").optString("msg").endsWith("剩余积分" + left + "分"));
		}
		int tickets = box().length();
		LuckyDrawActivity draw = Robolectric.buildActivity(LuckyDrawActivity.class).setup().get();
		Button start = draw.findViewById(R.id.start_lottery_btn);

		start.performClick();
		idleUntil(() -> start.isEnabled());
		// With 10 points a draw costing 30 is refused with this toast.
		assertEquals("积分不足：刮一次需要30分，您现有10分", ShadowToast.getTextOfLatestToast());
		// A refused draw writes nothing on the card and adds no ticket.
		assertEquals("", ((TextView) draw.findViewById(R.id.lotteryview)).getText().toString());
		assertEquals(tickets, box().length());
	}

	@Test
	public void aWonTicketAppearsInTheBoxAndALostDrawAddsNone() throws Exception {
		loggedIn();
		LuckyDrawActivity draw = Robolectric.buildActivity(LuckyDrawActivity.class).setup().get();
		LotteryView card = draw.findViewById(R.id.lotteryview);

		// A certain win: one 10 yuan ticket must appear in the box.
		prizeChance(100);
		draw.findViewById(R.id.start_lottery_btn).performClick();
		idleUntil(() -> card.getText().length() > 0);
		scratch(card);
		assertEquals(R.drawable.face_smile, toastFace());
		JSONArray won = box();
		assertEquals(1, won.length());
		assertEquals("10元优惠券", won.getJSONObject(0).getString("name"));
		assertEquals(10, won.getJSONObject(0).getInt("value"));

		// A chance of 0 makes the second draw on the same screen lose.
		prizeChance(0);
		draw.findViewById(R.id.start_lottery_btn).performClick();
		idleUntil(() -> card.getText().toString().startsWith("很遗憾"));
		scratch(card);
		assertEquals(R.drawable.face_sad, toastFace());
		// The losing draw leaves the box exactly as it was after the win.
		assertEquals(won.toString(), box().toString());
	}
}
