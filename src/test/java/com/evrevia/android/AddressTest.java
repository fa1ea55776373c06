/*
 * Robolectric tests drive the address book, new-address and address-picker screens through their
 * views, while checking the server's saved addresses directly. saveAddress and addressList go
 * through the inherited call helper, so each test can seed addresses before an activity starts and
 * count them after it acts. rows, swipe, pick and type stand in for a user: rows waits for the
 * server's reply and lays the list out, swipe fakes a finger drag, pick chooses from the region
 * dialog, and type fills a field. Each test calls loggedIn first, because both helpers send
 * App.AUTH.
 */
package com.evrevia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrevia.android.model.HistoryAddress;
import com.evrevia.android.ui.AddressActivity;
import com.evrevia.android.ui.HistoryAddressActivity;
import com.evrevia.android.ui.NewAddressActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address book, a new address, picking a saved address. */
public class AddressTest extends ShopTest {

	/** Saves an address for the logged-in user as NewAddressActivity does: its id. */
	static String saveAddress(String name, String street) {
		// Every address saved here gets the same region ids, mobile and coordinates, so later
		// assertions can expect fixed values whatever name and street are passed.
		return call("address_manage", "auth", App.AUTH, "accept_name", name, "province", "440000", "city", "440100",
				"area", "440106", "address", street, "default", "0", "mobile", "13912345678", "longitude", "113.3612",
				"latitude", "23.1246").optJSONObject("data").optString("addressid");
	}

	static JSONArray addressList() {
		// Asking for page 1 with a count of 1000 returns the whole list in one reply, so length()
		// counts all saved addresses.
		return call("address_list", "page", "1", "count", "1000", "auth", App.AUTH).optJSONObject("data").optJSONArray("data");
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The rows the list shows once the server's reply has come. */
	static ListView rows(Activity activity, int count) {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// The count must match exactly, so the wait ends only after the server's reply has filled
		// the adapter, not on an empty one set earlier.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		// A ListView creates its child rows only during layout, so without this fixed 480×800 pass
		// getChildAt would return null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	/** Drags the row sideways across the whole list, as a finger does. */
	static void swipe(ListView list, int position) {
		View row = list.getChildAt(position);
		// Touches run along the row's vertical middle, so every event stays inside that row.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The x positions run from 10 to 470, almost the full 480-pixel width that rows lays out.
		float[] xs = { 10, 100, 300, 470 };
		for (int i = 0; i < xs.length; i++) {
			// The first event is DOWN, the last is UP, and the two between are MOVE; the
			// timestamps step by 20 ms, giving 0, 20, 40 and 60 ms after t.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0));
		}
	}

	/** Picks the named place in the region picker that the button opens. */
	static void pick(Activity activity, int button, String name) {
		activity.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// indexOf returns -1 when the name is not among the dialog's items, which the next
		// assertion turns into a clear failure.
		int index = Arrays.asList(shadowOf(dialog).getItems()).indexOf(name);
		assertTrue(name + " offered", index >= 0);
		shadowOf(dialog).clickOnItem(index);
		// A pick counts only if the button now shows the chosen name as its label.
		assertEquals(name, ((Button) activity.findViewById(button)).getText().toString());
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}


	/** Fills the form with 广东省广州市天河区 and saves it; the screen closes with its result. */
	static ShadowActivity saveNewAddress(NewAddressActivity activity) {
		type(activity, R.id.access_name, "王五");
		type(activity, R.id.access_phone, "13900001111");
		pick(activity, R.id.spinner1, "广东省");
		pick(activity, R.id.spinner2, "广州市");
		pick(activity, R.id.spinner3, "天河区");
		type(activity, R.id.access_address, "体育西路1号");
		activity.findViewById(R.id.button_add).performClick();
		// Saving waits on the server's reply, so the screen finishes later and not during the
		// click.
		idleUntil(activity::isFinishing);
		return shadowOf(activity);
	}

	@Test
	public void addressBookListsSwipesAwayAndAdds() {
		loggedIn();
		saveAddress("张三", "体育西路1号");
		HistoryAddressActivity activity = Robolectric.buildActivity(HistoryAddressActivity.class).setup().get();
		ListView list = rows(activity, 1);
		View row = list.getChildAt(0);
		// The row's six fields are joined with spaces to check them all in one assertion.
		assertEquals("广东省 广州市 天河区 体育西路1号 张三 13912345678", String.join(" ", text(row, R.id.address_province_name),
				text(row, R.id.address_city_name), text(row, R.id.address_area_name), text(row, R.id.address_name),
				text(row, R.id.address_user_name), text(row, R.id.address_user_phone_number)));

		swipe(list, 0);
		idleUntil(() -> list.getAdapter().getCount() == 0);
		// The swipe also deletes the address on the server, not just the row.
		assertEquals(0, addressList().length());

		// two rows swiped before the first reply: each reply takes its own row
		saveAddress("张三", "体育西路1号");
		saveAddress("李四", "天河路2号");
		saveAddress("王五", "中山大道3号");
		HistoryAddressActivity again = Robolectric.buildActivity(HistoryAddressActivity.class).setup().get();
		// The list shows addresses in the order they were saved, so rows 0 and 1 are the first two
		// saved and the third stays.
		ListView three = rows(again, 3);
		swipe(three, 0);
		swipe(three, 1);
		idleUntil(() -> three.getAdapter().getCount() == 1);
		assertEquals("中山大道3号", text(three.getAdapter().getView(0, null, three), R.id.address_name));
		assertEquals(1, addressList().length());

		// This uses the first activity, which is still alive after the list emptied.
		activity.findViewById(R.id.menu_add_address).performClick();
		assertEquals(NewAddressActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newAddressFromTheIniRegionsIsGeocodedAndSaved() {
		loggedIn();
		NewAddressActivity activity = Robolectric.buildActivity(NewAddressActivity.class).setup().get();
		ShadowActivity result = saveNewAddress(activity);

		assertEquals(Activity.RESULT_OK, result.getResultCode());
		Intent data = result.getResultIntent();
		assertEquals("体育西路1号", data.getStringExtra("address"));
		// The ids match the ones saveAddress sends, so picking the three region names yields the
		// same ids the server uses.
		assertEquals("440000 440100 440106", data.getStringExtra("provinceId") + " " + data.getStringExtra("cityId") + " "
				+ data.getStringExtra("cityDisrictId"));
		assertEquals("王五 13900001111", data.getStringExtra("name") + " " + data.getStringExtra("tel"));
		// the district's centre, from the Baidu search stand-in
		assertEquals(23.1246, Double.parseDouble(data.getStringExtra("latitude")), 1e-6);
		assertEquals(113.3612, Double.parseDouble(data.getStringExtra("longitude")), 1e-6);

		JSONArray saved = addressList();
		assertEquals(1, saved.length());
		// The addressid handed back to the caller is the id the server stored.
		assertEquals(data.getStringExtra("addressid"), saved.optJSONObject(0).optString("id"));
		assertEquals("广东省广州市天河区, 体育西路1号", saved.optJSONObject(0).optString("areaname") + ", "
				+ saved.optJSONObject(0).optString("address"));
	}

	@Test
	public void newAddressWithARegionButtonUntouchedIsRefused() {
		loggedIn();
		NewAddressActivity activity = Robolectric.buildActivity(NewAddressActivity.class).setup().get();
		type(activity, R.id.access_name, "王五");
		type(activity, R.id.access_phone, "13900001111");
		type(activity, R.id.access_address, "体育西路1号");
		activity.findViewById(R.id.button_add).performClick();
		// The toast appears with no region picked at all.
		assertEquals("选择你的所在地区...", toast());

		// With two of the three region buttons picked, the save is still refused.
		pick(activity, R.id.spinner1, "北京市");
		pick(activity, R.id.spinner2, "北京市");
		activity.findViewById(R.id.button_add).performClick();
		assertEquals("选择你的所在地区...", toast());
		// Draining the main looper shows nothing finishes the screen later, and the server list
		// stays empty.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		assertEquals(0, addressList().length());
	}

	@Test
	public void pickASavedAddressSetTheDefaultOrAddOne() {
		loggedIn();
		saveAddress("张三", "体育西路1号");
		String second = saveAddress("李四", "天河路2号");
		AddressActivity activity = Robolectric.buildActivity(AddressActivity.class).setup().get();
		ListView list = rows(activity, 2);
		// Row 1 is the second saved address; its text is the region names run together, then a
		// comma, then the street.
		assertEquals("广东省广州市天河区,天河路2号", text(list.getChildAt(1), R.id.address_name));

		// A long press makes this row the default; the server then reports "0" for the first
		// address and "1" for the second.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		idleUntil(() -> "默认地址设置成功！".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray saved = addressList();
		assertEquals("0 1", saved.optJSONObject(0).optString("default") + " " + saved.optJSONObject(1).optString("default"));

		list.performItemClick(list.getChildAt(1), 1, 1);
		// A plain click returns the address as a parcelable HistoryAddress, with the id
		// saveAddress got from the server.
		HistoryAddress picked = shadowOf(activity).getResultIntent().getParcelableExtra(AddressActivity.REQUEST_ADDRESS);
		assertEquals(second + " 李四 天河区", picked.getId() + " " + picked.getAcceptName() + " " + picked.getAreaText());

		// add one: the new address screen's result goes straight back to the caller
		AddressActivity picker = Robolectric.buildActivity(AddressActivity.class).setup().get();
		rows(picker, 2);
		picker.findViewById(R.id.menu_add_address).performClick();
		// The picker starts the new-address screen for a result; that screen is built from the
		// same intent, and its result is fed back with receiveResult.
		Intent started = shadowOf(picker).getNextStartedActivityForResult().intent;
		ShadowActivity made = saveNewAddress(Robolectric.buildActivity(NewAddressActivity.class, started).setup().get());
		shadowOf(picker).receiveResult(started, made.getResultCode(), made.getResultIntent());
		// On receiving the result, the picker closes and passes the new address on as its own
		// result.
		assertTrue(picker.isFinishing());
		HistoryAddress added = shadowOf(picker).getResultIntent().getParcelableExtra(AddressActivity.REQUEST_ADDRESS);
		assertEquals(made.getResultIntent().getStringExtra("addressid"), added.getId());
		assertEquals("体育西路1号 440106", added.getAddress() + " " + added.getArea());
	}
}
