/*
 * Exercises the quick order screen, the checkout, the delivery address screen and the order result
 * screen under Robolectric, driving real views and reading what they show, start or return. Tests
 * fill the quick order grid by product id, then either follow the intent it starts or build
 * PayCenterActivity straight from a list of Cart lines. The address screen is answered in two
 * ways: by a prepared result intent (chooseAddress), or by running CarryMealActivity itself and
 * feeding its result back. Each test starts from the shared preferences that freshCart resets.
 * Server work is awaited with idleUntil, and placed orders are checked through the stub server's
 * Orders.
 */
package com.evrevia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.evrevia.android.model.AquickorderInfo;
import com.evrevia.android.model.Cart;
import com.evrevia.android.model.HistoryAddress;
import com.evrevia.android.ui.AddressActivity;
import com.evrevia.android.ui.AnnouncementActivity;
import com.evrevia.android.ui.AquickorderActivity;
import com.evrevia.android.ui.CarryMealActivity;
import com.evrevia.android.ui.HomeActivity;
import com.evrevia.android.ui.LoginActivity;
import com.evrevia.android.ui.OrderDetailsActivity;
import com.evrevia.android.ui.OrderResultActivity;
import com.evrevia.android.ui.PayCenterActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quick order, checkout, delivery address and order result. */
public class CheckoutTest extends ShopTest {

	/**
	 * The test application context, taken again before each test so that preference writes and
	 * system services come from the current Robolectric environment.
	 */
	private Context app;

	/**
	 * Runs before every test, so a quick order cart saved under "data" by an earlier test cannot
	 * reappear in a later one.
	 */
	@Before
	public void freshCart() {
		app = RuntimeEnvironment.getApplication();
		// Clears every key in the "data" preferences; the checkout test later relies on this key
		// being absent unless it writes it.
		app.getSharedPreferences("data", 0).edit().clear().commit();
		// Stores IsFirst as false before any screen is built.
		app.getSharedPreferences("IsFirst", 0).edit().putBoolean("IsFirst", false).commit();
	}

	@Test
	public void quickOrderFromHomeTapsLongPressesAndChecksOut() {
		// Ordering needs a session; loggedIn comes from ShopTest, and its returned account is not
		// used here.
		loggedIn();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_sound).performClick();
		// The quick order screen is built from the very intent the home button started, so it runs
		// with whatever extras the home screen passed.
		AquickorderActivity quick = Robolectric.buildActivity(AquickorderActivity.class, next(home, AquickorderActivity.class)).setup().get();
		GridView goods = quick.findViewById(R.id.gv_list_one_id);
		idleUntil(() -> goods.getAdapter() != null);

		// all_product, grouped by category: 卤鸭脖(微辣) 22 twice, 卤鸭翅(微辣) 26, 卤藕片 12
		// a cell that showed 卤鸭脖(微辣), reused for 卤藕片 (no degree), shows no spice icon
		View cell = goods.getAdapter().getView(position(goods, 1011), null, goods);
		// A cell drawn for 1011 is handed back as convertView for 1031; the spice icon must be
		// cleared, not left over from the earlier product.
		assertNull(((ImageView) goods.getAdapter().getView(position(goods, 1031), cell, goods).findViewById(R.id.iv_shopping_car_item_degree)).getDrawable());

		// Taps 1011 twice and 1021 and 1031 once each: 22×2 + 26 + 12 = 82.
		tapGoods(goods, 1011, 1011, 1021, 1031);
		assertEquals("￥82.0", text(quick, R.id.goods_totlaprice_tv));
		GridView strip = quick.findViewById(R.id.grid_top_shopping_car);
		assertEquals(Arrays.asList("卤鸭脖x2", "卤鸭翅x1", "卤藕片x1"), named(strip));
		// Only three lines are filled, yet the strip still counts five slots; named() skips the
		// slots with no name.
		assertEquals(5, strip.getAdapter().getCount());
		// Long-pressing strip slot 2 removes 卤藕片, so the total drops by 12, from 82 to 70.
		strip.getOnItemLongClickListener().onItemLongClick(strip, null, 2, 2);
		assertEquals(Arrays.asList("卤鸭脖x2", "卤鸭翅x1"), named(strip));
		assertEquals("￥70.0", text(quick, R.id.goods_totlaprice_tv));

		quick.findViewById(R.id.goods_shoppingcart_btn).performClick();
		SlidingDrawer drawer = quick.findViewById(R.id.slidingsq);
		// The drawer opens with an animation, so the test waits for it before reading its list.
		idleUntil(drawer::isOpened);
		ListView lines = quick.findViewById(R.id.goods_listview);
		idleUntil(() -> lines.getChildCount() == 2);
		// Row 1 is 卤鸭翅; raising it to 2 gives 44 + 52 = 96, and the drawer shows its total without
		// a decimal part.
		lines.getChildAt(1).findViewById(R.id.shoppinglist_add).performClick();
		assertEquals("￥96", text(quick, R.id.list_total_price));
		// The row's own price refreshes after the click, so the test waits until it reads 26×2 =
		// 52.
		idleUntil(() -> "52".equals(((TextView) lines.getChildAt(1).findViewById(R.id.shoppinglist_price)).getText().toString()));

		quick.findViewById(R.id.toolbar_right_btn).performClick();
		Intent pay = next(quick, PayCenterActivity.class);
		assertEquals("Aquickorder", pay.getStringExtra("from"));
		// The cart handed on matches the drawer: 1011 at 22 twice and 1021 at 26 twice.
		assertEquals("1011:22x2 1021:26x2", carts(pay));
	}

	@Test
	public void quickOrderRefusesSmallOrdersAndAsksForLogin() {
		// With no auth token the screen treats the user as logged out.
		App.AUTH = null;
		AquickorderActivity quick = Robolectric.buildActivity(AquickorderActivity.class).setup().get();
		GridView goods = quick.findViewById(R.id.gv_list_one_id);
		idleUntil(() -> goods.getAdapter() != null);
		// A single 1021 at 26 is under the 50 minimum, so submitting only shows a toast and starts
		// nothing.
		tapGoods(goods, 1021);
		quick.findViewById(R.id.toolbar_right_btn).performClick();
		assertEquals("你的订单消费不足50元，还不能下单呢.", toast());
		assertNull(shadowOf(quick).getNextStartedActivity());

		// A second 1021 brings the order to 52, which passes the minimum, so the next check is the
		// missing login.
		tapGoods(goods, 1021);
		quick.findViewById(R.id.toolbar_right_btn).performClick();
		assertEquals("您还没有登录，请先登录", toast());
		// The login screen is started for a result, so the quick order screen can resume the
		// checkout once it answers.
		Intent asked = shadowOf(quick).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());

		// logged in there, the user comes back to the checkout
		String[] user = newUser();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
		((EditText) login.findViewById(R.id.login_account_et)).setText(user[0]);
		((EditText) login.findViewById(R.id.login_psw_et)).setText(user[1]);
		login.findViewById(R.id.login_submit_btn).performClick();
		idleUntil(login::isFinishing);
		// Hands the login screen's result code and intent back to the waiting quick order screen,
		// which then opens the checkout.
		shadowOf(quick).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals(PayCenterActivity.class.getName(), shadowOf(quick).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void quickOrderCartComesBackOnTheNextOpenUntilCleared() {
		AquickorderActivity first = Robolectric.buildActivity(AquickorderActivity.class).setup().get();
		GridView goods = first.findViewById(R.id.gv_list_one_id);
		idleUntil(() -> goods.getAdapter() != null);
		// Two 凉拌海带丝 and one 酸梅汤; in the drawer, raising row 1 below makes 酸梅汤 two as well.
		tapGoods(goods, 2011, 2011, 3011);
		first.findViewById(R.id.goods_shoppingcart_btn).performClick();
		ListView lines = first.findViewById(R.id.goods_listview);
		lines.getAdapter().getView(1, null, lines).findViewById(R.id.shoppinglist_add).performClick();
		// Finishing the first screen leaves the cart stored, so a fresh screen starts with it.
		first.finish();

		AquickorderActivity second = Robolectric.buildActivity(AquickorderActivity.class).setup().get();
		assertEquals(Arrays.asList("凉拌海带丝x2", "酸梅汤x2"), named(second.findViewById(R.id.grid_top_shopping_car)));
		// The restored total is drawn after setup, so the test waits for it rather than reading it
		// at once.
		idleUntil(() -> "￥28.0".equals(text(second, R.id.goods_totlaprice_tv)));
		second.findViewById(R.id.goods_shoppingcart_btn).performClick();
		// Clearing the cart in the drawer also clears what is stored, so the third screen opens
		// with an empty strip.
		second.findViewById(R.id.sqclearCart).performClick();
		second.finish();

		AquickorderActivity third = Robolectric.buildActivity(AquickorderActivity.class).setup().get();
		assertEquals(new ArrayList<String>(), named(third.findViewById(R.id.grid_top_shopping_car)));
	}

	@Test
	public void quickOrderLineTakenToZeroOrRemovedLeavesTheCatalogAsItWas() {
		AquickorderActivity quick = Robolectric.buildActivity(AquickorderActivity.class).setup().get();
		GridView goods = quick.findViewById(R.id.gv_list_one_id);
		idleUntil(() -> goods.getAdapter() != null);
		GridView strip = quick.findViewById(R.id.grid_top_shopping_car);
		ListView lines = quick.findViewById(R.id.goods_listview);
		// the last line taken to zero in the drawer: the strip is back to five empty slots
		tapGoods(goods, 2011);
		quick.findViewById(R.id.goods_shoppingcart_btn).performClick();
		// Minus on the only line takes it from one to zero, which removes the line entirely.
		lines.getAdapter().getView(0, null, lines).findViewById(R.id.shoppinglist_minus).performClick();
		idleUntil(() -> lines.getAdapter().getCount() == 0);
		assertEquals(5, strip.getAdapter().getCount());

		// a sixth product raised to 2, long-pressed away and tapped again is one again
		tapGoods(goods, 1011, 1012, 1021, 1022, 1031, 2011);
		lines.getAdapter().getView(5, null, lines).findViewById(R.id.shoppinglist_add).performClick();
		// Long-pressing strip slot 5 drops that product even though its count is 2.
		strip.getOnItemLongClickListener().onItemLongClick(strip, null, 5, 5);
		tapGoods(goods, 2011);
		// Tapped again after removal it comes back with count 1, not 3, so removal also resets the
		// product's count in the catalog.
		assertEquals(Arrays.asList("卤鸭脖x1", "卤鸭脖x1", "卤鸭翅x1", "卤鸭翅x1", "卤藕片x1", "凉拌海带丝x1"), named(strip));
		assertEquals("￥116.0", text(quick, R.id.goods_totlaprice_tv));
	}

	@Test
	public void checkoutPlacesTheOrderAndEmptiesTheCart() {
		String[] user = loggedIn();
		// A stored quick order under "data"; a placed order must remove it, as checked at the end.
		app.getSharedPreferences("data", 0).edit().putString("data", "saved quick order").commit();
		// 1011 at 22 twice and 1031 at 12 three times: 44 + 36 = 80.
		PayCenterActivity pay = payCenter(cart(1011, "卤鸭脖(微辣)", "22", 2), cart(1031, "卤藕片", "12", 3));
		ListView goods = pay.findViewById(R.id.paycenter_goodlistview);
		assertEquals(2, goods.getAdapter().getCount());
		assertEquals("￥36.0", ((TextView) goods.getAdapter().getView(1, null, goods).findViewById(R.id.list_item_paycenter_price)).getText().toString());
		assertEquals("￥80.0", text(pay, R.id.paycenter_total_price));

		pay.findViewById(R.id.paycenter_putinOrder).performClick();
		// The first submit happens without an address, so only a toast appears and no order is
		// placed.
		idleUntil(() -> "请选择收货地址".equals(toast()));
		chooseAddress(pay);
		// The address line is built as name, two spaces, phone, a newline, then the address.
		assertEquals("张三  13912345678\n北京市北京市朝阳区建国路88号", text(pay, R.id.paycenter_accept_address));
		pay.findViewById(R.id.paycenter_putinOrder).performClick();
		// The order is placed on the server, so the next screen is only started after the reply
		// arrives.
		Intent result = waitForNext(pay, OrderResultActivity.class);

		assertEquals("80", result.getStringExtra("money"));
		// The points granted equal the amount paid, here 80.
		assertEquals("80", result.getStringExtra("point"));
		List<JSONObject> orders = Orders.of(user[0]);
		assertEquals(1, orders.size());
		JSONObject order = orders.get(0);
		// The id and order number passed to the result screen must be the ones the stub server
		// stored.
		assertEquals(result.getStringExtra("orderid"), order.optString("id"));
		assertEquals(result.getStringExtra("orderno"), order.optString("order_no"));
		assertEquals(80, order.optInt("order_amount"));
		// Goods are stored in cart order, so index 1 is the 卤藕片 line with its count of 3.
		assertEquals("卤藕片", order.optJSONArray("good").optJSONObject(1).optString("name"));
		assertEquals(3, order.optJSONArray("good").optJSONObject(1).optInt("num"));
		assertEquals("张三", order.optJSONObject("recipients").optString("accept_name"));
		assertFalse(app.getSharedPreferences("data", 0).contains("data"));
	}

	@Test
	public void orderOfAGoneProductIsRefused() {
		String[] user = loggedIn();
		// Product 9999 does not exist on the stub server, so the server refuses the order.
		PayCenterActivity gone = payCenter(cart(9999, "下架商品", "5", 20));
		chooseAddress(gone);
		gone.findViewById(R.id.paycenter_putinOrder).performClick();
		idleUntil(() -> "商品已下架或数量有误".equals(toast()));
		// No order is stored for the refused submission.
		assertEquals(0, Orders.of(user[0]).size());
	}

	@Test
	public void argotAnsweredOrBlank() {
		loggedIn();
		// Any argot the stub does not accept is answered with this message on the result screen.
		assertEquals("暗号不对，本期暗号请留意门店公告", argotShown("鸭翅要甜"));
		// An empty argot hides the message view, so argotShown returns null.
		assertNull(argotShown(""));
	}

	@Test
	public void deliveryAddressNewWithRegionPickers() {
		loggedIn();
		PayCenterActivity pay = payCenter(cart(1021, "卤鸭翅(微辣)", "26", 2));
		pay.findViewById(R.id.paycenter_accept_address).performClick();
		// The address screen is built from the intent the checkout started, so its result can be
		// fed back to the checkout.
		CarryMealActivity meal = carryMeal(pay);
		// carrymeal_rb2 switches the screen to entering a new address with the region pickers.
		meal.findViewById(R.id.carrymeal_rb2).performClick();
		pick(meal.findViewById(R.id.carrymeal_new_province), "浙江省");
		pick(meal.findViewById(R.id.carrymeal_new_city), "杭州市");
		pick(meal.findViewById(R.id.carrymeal_new_distict), "西湖区");
		// a list left by cancelling it, then another province: its city and district are to be chosen again
		Dialog before = ShadowAlertDialog.getLatestAlertDialog();
		meal.findViewById(R.id.carrymeal_new_distict).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		// Cancelling the district list must leave the earlier choice in place; changing the
		// province then clears the city and district.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idleUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		pick(meal.findViewById(R.id.carrymeal_new_province), "广东省");
		type(meal, R.id.carrymeal_new_street_address, "科技园路1号");
		type(meal, R.id.carrymeal_new_accept_name, "李四");
		type(meal, R.id.carrymeal_new_accept_tel, "13800000000");
		// Drops earlier toasts so the next check reads only the toast from this confirm.
		ShadowToast.reset();
		meal.findViewById(R.id.carrymeal_toGoodsCenter_btn).performClick();
		// A new province without a city and district counts as an incomplete address.
		assertEquals("请完善地址信息", toast());
		pick(meal.findViewById(R.id.carrymeal_new_city), "深圳市");
		pick(meal.findViewById(R.id.carrymeal_new_distict), "南山区");
		meal.findViewById(R.id.carrymeal_toGoodsCenter_btn).performClick();
		idleUntil(meal::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(meal).getResultCode());
		Intent address = shadowOf(meal).getResultIntent();
		assertEquals("科技园路1号", address.getStringExtra("address"));
		// The returned ids are those of 广东省, 深圳市 and 南山区, read from the region lists the pickers
		// loaded.
		assertEquals("440000/440300/440305", address.getStringExtra("provinceId") + "/" + address.getStringExtra("cityId") + "/"
				+ address.getStringExtra("cityDisrictId"));
		// These coordinates are not typed anywhere, so the screen derives them from the chosen
		// address before returning.
		assertEquals("22.5333,113.9304", address.getStringExtra("latitude") + "," + address.getStringExtra("longitude"));
		// Feeds the address result back to the checkout, which then shows the name, phone and
		// street.
		shadowOf(pay).receiveResult(new Intent(pay, CarryMealActivity.class), Activity.RESULT_OK, address);
		assertEquals("李四  13800000000\n科技园路1号", text(pay, R.id.paycenter_accept_address));
	}

	@Test
	public void deliveryAddressLocatedFromTheDevicesFix() {
		loggedIn();
		CarryMealActivity meal = Robolectric.buildActivity(CarryMealActivity.class).setup().get();
		meal.findViewById(R.id.carrymeal_rb2).performClick();
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider must be on for the locate button to register for updates.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		meal.findViewById(R.id.carrymeal_locate_btn).performClick();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.26);
		fix.setLongitude(120.13);
		// The simulated location 30.26,120.13 is what the screen turns into a province, city and
		// district.
		shadowOf(locations).simulateLocation(fix);
		// The district is filled last, so the test waits for it before checking the province and
		// city.
		idleUntil(() -> "西湖区".equals(((Button) meal.findViewById(R.id.carrymeal_new_distict)).getText().toString()));
		assertEquals("浙江省", ((Button) meal.findViewById(R.id.carrymeal_new_province)).getText().toString());
		assertEquals("杭州市", ((Button) meal.findViewById(R.id.carrymeal_new_city)).getText().toString());

		type(meal, R.id.carrymeal_new_street_address, "北山街2号");
		type(meal, R.id.carrymeal_new_accept_name, "王五");
		type(meal, R.id.carrymeal_new_accept_tel, "13700000000");
		meal.findViewById(R.id.carrymeal_toGoodsCenter_btn).performClick();
		// With every field filled, confirm finishes at once and does not wait for the server.
		assertTrue(meal.isFinishing());
		Intent address = shadowOf(meal).getResultIntent();
		// For a located address the region names are put in front of the street, unlike the picked
		// address above.
		assertEquals("浙江省杭州市西湖区北山街2号", address.getStringExtra("address"));
		assertEquals("330106", address.getStringExtra("cityDisrictId"));
		assertEquals("30.26,120.13", address.getStringExtra("latitude") + "," + address.getStringExtra("longitude"));
	}

	@Test
	public void deliveryAddressDefaultComesFromTheAddressList() {
		loggedIn();
		// Saves an address through AddressTest and marks it as the user's default, so the screen
		// loads it on opening.
		call("address_default", "auth", App.AUTH, "address_id", AddressTest.saveAddress("王五", "体育西路1号"), "default", "1");
		CarryMealActivity meal = Robolectric.buildActivity(CarryMealActivity.class).setup().get();
		idleUntil(() -> "王五".equals(text(meal, R.id.carrymeal_accept_name)));
		meal.findViewById(R.id.carrymeal_toGoodsCenter_btn).performClick();
		idleUntil(meal::isFinishing);
		// The district id comes from the saved default address, not from anything typed on this
		// screen.
		assertEquals("440106", shadowOf(meal).getResultIntent().getStringExtra("cityDisrictId"));
	}

	@Test
	public void deliveryAddressOtherSavedAddressIsGeocodedAndReturned() {
		loggedIn();
		CarryMealActivity meal = Robolectric.buildActivity(CarryMealActivity.class).setup().get();
		meal.findViewById(R.id.carrymeal_other_address).performClick();
		// Choosing another saved address opens AddressActivity for a result.
		Intent asked = shadowOf(meal).getNextStartedActivityForResult().intent;
		assertEquals(AddressActivity.class.getName(), asked.getComponent().getClassName());
		// a new address as AddressActivity hands it on from NewAddressActivity
		HistoryAddress saved = new HistoryAddress();
		saved.setAddress("北京市北京市海淀区中关村大街1号");
		saved.setAcceptName("赵六");
		saved.setMobile("13600000000");
		saved.setProvince("110000");
		saved.setCity("110100");
		saved.setArea("110108");
		saved.setLatitude("39.98");
		saved.setLongitude("116.31");
		saved.setProvinceText("北京市");
		saved.setCityText("北京市");
		saved.setAreaText("海淀区");
		// The chosen address comes back as a HistoryAddress under AddressActivity.REQUEST_ADDRESS
		// and fills the name field.
		shadowOf(meal).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(AddressActivity.REQUEST_ADDRESS, saved));
		assertEquals("赵六", text(meal, R.id.carrymeal_accept_name));

		meal.findViewById(R.id.carrymeal_toGoodsCenter_btn).performClick();
		idleUntil(meal::isFinishing);
		Intent address = shadowOf(meal).getResultIntent();
		// The returned ids and coordinates are the ones carried by the HistoryAddress, along with
		// its phone number.
		assertEquals("110108", address.getStringExtra("cityDisrictId"));
		assertEquals("39.98,116.31", address.getStringExtra("latitude") + "," + address.getStringExtra("longitude"));
		assertEquals("13600000000", address.getStringExtra("tel"));
	}

	@Test
	public void deliveryAddressConfirmRefusesEmptyFields() {
		loggedIn();
		CarryMealActivity meal = Robolectric.buildActivity(CarryMealActivity.class).setup().get();
		// no default address
		meal.findViewById(R.id.carrymeal_toGoodsCenter_btn).performClick();
		assertEquals("请完善地址信息", toast());
		// a new address without its name and phone
		meal.findViewById(R.id.carrymeal_rb2).performClick();
		type(meal, R.id.carrymeal_new_street_address, "科技园路1号");
		ShadowToast.reset();
		// A street alone is not enough: the new address also needs a name and a phone number.
		meal.findViewById(R.id.carrymeal_toGoodsCenter_btn).performClick();
		assertEquals("请完善地址信息", toast());
		assertFalse(meal.isFinishing());
		// a default address of the region alone, without its street
		call("address_default", "auth", App.AUTH, "address_id", AddressTest.saveAddress("王五", "广东省广州市天河区"), "default", "1");
		CarryMealActivity regionOnly = Robolectric.buildActivity(CarryMealActivity.class).setup().get();
		idleUntil(() -> "王五".equals(text(regionOnly, R.id.carrymeal_accept_name)));
		ShadowToast.reset();
		regionOnly.findViewById(R.id.carrymeal_toGoodsCenter_btn).performClick();
		assertEquals("请完善地址信息", toast());
	}

	@Test
	public void deliveryAddressLocatingStopsWhenTheScreenIsLeft() {
		loggedIn();
		ActivityController<CarryMealActivity> controller = Robolectric.buildActivity(CarryMealActivity.class).setup();
		controller.get().findViewById(R.id.carrymeal_rb2).performClick();
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		controller.get().findViewById(R.id.carrymeal_locate_btn).performClick();
		// Pressing locate registers at least one listener with the location manager.
		assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		// Taking the screen through pause, stop and destroy must unregister every location
		// listener.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void orderResultShowsTheOrderAndLeadsOn() {
		loggedIn();
		Intent intent = placeOrder("鸭翅要甜", cart(1021, "卤鸭翅(微辣)", "26", 2));
		Dialog before = ShadowDialog.getLatestDialog();
		OrderResultActivity result = Robolectric.buildActivity(OrderResultActivity.class, intent).setup().get();
		// Waits for a dialog newer than the one before to appear and then close, which marks the
		// end of the screen's loading.
		idleUntil(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(result.isFinishing());
		assertEquals(intent.getStringExtra("orderno"), text(result, R.id.order_result_dorerNo));
		assertTrue(intent.getStringExtra("orderno").length() > 0);
		// One 卤鸭翅 line at 26 twice gives 52 spent and 52 points.
		assertEquals("此次订餐您消费了 ￥52元，同时获得积分 52分。", text(result, R.id.order_result_dorerSummery));
		assertEquals("暗号不对，本期暗号请留意门店公告", text(result, R.id.order_argot));

		result.findViewById(R.id.order_modifyinfo_btn).performClick();
		// The order details screen is opened with the id of the order just placed.
		assertEquals(intent.getStringExtra("orderid"), next(result, OrderDetailsActivity.class).getStringExtra("order_id"));
		result.findViewById(R.id.tv_order_select_announ).performClick();
		next(result, AnnouncementActivity.class);

		result.findViewById(R.id.order_result_raffled).performClick();
		// The share choices appear as a PopupWindow, read from the application's shadow.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.btn_share_sina_id).performClick();
		// Pressing a share target closes the popup first; sharing then fails in the test
		// environment, which shows a toast.
		assertFalse(share.isShowing());
		idleUntil(() -> "分享失败".equals(toast()));

		result.findViewById(R.id.myinfo_back_btn).performClick();
		assertTrue(result.isFinishing());
	}

	// the argot result that the order result screen shows for an order with this argot; null when hidden
	private String argotShown(String argot) {
		// Places an order of three 卤鸭脖 at 22 each, which is over the minimum.
		OrderResultActivity result = Robolectric.buildActivity(OrderResultActivity.class, placeOrder(argot, cart(1011, "卤鸭脖", "22", 3))).setup().get();
		TextView shown = result.findViewById(R.id.order_argot);
		return shown.getVisibility() == View.VISIBLE ? shown.getText().toString() : null;
	}

	/**
	 * Places an order through the real checkout: chooses the prepared address, types the argot,
	 * submits and returns the result screen's intent.
	 */
	private Intent placeOrder(String argot, Cart... carts) {
		PayCenterActivity pay = payCenter(carts);
		chooseAddress(pay);
		type(pay, R.id.et_paycenter_hhd_argot, argot);
		pay.findViewById(R.id.paycenter_putinOrder).performClick();
		return waitForNext(pay, OrderResultActivity.class);
	}

	private PayCenterActivity payCenter(Cart... carts) {
		Intent intent = new Intent(app, PayCenterActivity.class);
		// The cart list goes in as an ArrayList extra, and from marks it as coming from the quick
		// order.
		intent.putExtra("orderlist", new ArrayList<Cart>(Arrays.asList(carts)));
		intent.putExtra("from", "Aquickorder");
		return Robolectric.buildActivity(PayCenterActivity.class, intent).setup().get();
	}

	/** The checkout asks CarryMealActivity for the address; it answers the default address of 朝阳区. */
	private void chooseAddress(PayCenterActivity pay) {
		pay.findViewById(R.id.paycenter_accept_address).performClick();
		Intent asked = shadowOf(pay).getNextStartedActivityForResult().intent;
		// Clears the started activities so a later next() or waitForNext sees only what the submit
		// starts.
		shadowOf(pay).clearNextStartedActivities();
		assertEquals(CarryMealActivity.class.getName(), asked.getComponent().getClassName());
		// The same address fields that CarryMealActivity returns in the tests above.
		Intent address = new Intent(pay, PayCenterActivity.class);
		address.putExtra("address", "北京市北京市朝阳区建国路88号");
		address.putExtra("latitude", "39.9215");
		address.putExtra("longitude", "116.4433");
		address.putExtra("tel", "13912345678");
		address.putExtra("name", "张三");
		address.putExtra("provinceId", "110000");
		address.putExtra("cityId", "110100");
		address.putExtra("cityDisrictId", "110105");
		// Answers the request the checkout made, just as the address screen would with RESULT_OK.
		shadowOf(pay).receiveResult(asked, Activity.RESULT_OK, address);
	}

	private CarryMealActivity carryMeal(PayCenterActivity pay) {
		// Expects the checkout to have just started the address screen for a result.
		Intent asked = shadowOf(pay).getNextStartedActivityForResult().intent;
		shadowOf(pay).clearNextStartedActivities();
		assertEquals(CarryMealActivity.class.getName(), asked.getComponent().getClassName());
		return Robolectric.buildActivity(CarryMealActivity.class, asked).setup().get();
	}

	/** Taps a region picker and chooses the named region in the list that address_cityid fills. */
	private static void pick(Button picker, String name) {
		// Any dialog newer than this one is the list opened by the tap below.
		Dialog before = ShadowAlertDialog.getLatestAlertDialog();
		picker.performClick();
		// The list is filled from the server, so the wait also needs the dialog to have a
		// ListView.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(list).getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().equals(name)) {
				// Choosing the item must put its name on the picker button.
				shadowOf(list).clickOnItem(i);
				assertEquals(name, picker.getText().toString());
				return;
			}
		}
		// Fails with every region offered when the name is not among them.
		throw new AssertionError(name + " not in " + Arrays.toString(items));
	}

	/** Taps the goods of these ids in the quick order's grid. */
	private static void tapGoods(GridView goods, int... ids) {
		for (int id : ids) {
			int position = position(goods, id);
			// Clicks through the grid's own item click path, with a freshly built view for that
			// position.
			goods.performItemClick(goods.getAdapter().getView(position, null, goods), position, position);
		}
	}

	/** The grid position of a quick order item. */
	private static int position(GridView goods, int id) {
		// -1 when no item has this id; with duplicate ids the last position wins.
		int position = -1;
		for (int i = 0; i < goods.getAdapter().getCount(); i++) {
			if (((AquickorderInfo) goods.getAdapter().getItem(i)).getM_id() == id) {
				position = i;
			}
		}
		return position;
	}

	/** The filled slots of the quick order's strip, as name x count. */
	private static List<String> named(GridView strip) {
		List<String> named = new ArrayList<String>();
		for (int i = 0; i < strip.getAdapter().getCount(); i++) {
			AquickorderInfo info = (AquickorderInfo) strip.getAdapter().getItem(i);
			// Empty slots carry no name, so only filled lines are listed, in strip order.
			if (info.getM_name() != null) {
				named.add(info.getM_name() + "x" + info.getM_count());
			}
		}
		return named;
	}

	@SuppressWarnings("unchecked")
	private static String carts(Intent intent) {
		StringBuilder text = new StringBuilder();
		// The cart list as it was put into the intent, read back as a serializable extra.
		for (Cart cart : (ArrayList<Cart>) intent.getSerializableExtra("orderlist")) {
			// Writes id:pricexcount per line, separated by single spaces, as in 1011:22x2
			// 1021:26x2.
			text.append(text.length() == 0 ? "" : " ").append(cart.getId() + ":" + cart.getPrice() + "x" + cart.getCount());
		}
		return text.toString();
	}

	private static Cart cart(int id, String name, String price, int count) {
		Cart cart = new Cart();
		// The id is stored as text, like the price.
		cart.setId(String.valueOf(id));
		cart.setName(name);
		cart.setPrice(price);
		cart.setCount(count);
		return cart;
	}

	private static Intent next(Activity from, Class<?> to) {
		// Takes the next started intent off the queue, so each call consumes one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static Intent waitForNext(Activity from, Class<?> to) {
		// A one-element array lets the lambda keep the intent it found.
		Intent[] started = new Intent[1];
		// Polls until an activity is started, since it may start only after a server reply.
		idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(to.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
