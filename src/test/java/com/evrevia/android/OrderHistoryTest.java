/*
 * Checks the order history list and an order's detail screen against orders written straight into
 * the server's store through stubserver.Orders, so no checkout runs. order builds the JSON record
 * that a checkout leaves and returns its id; details opens OrderDetailsActivity on that id and
 * waits until the total is shown. The rows and text helpers come from AddressTest.
 */
package com.evrevia.android;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evrevia.android.ui.HistoryBillActivity;
import com.evrevia.android.ui.OrderDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Orders;

import static com.evrevia.android.AddressTest.rows;
import static com.evrevia.android.AddressTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order history and an order's details. */
public class OrderHistoryTest extends ShopTest {

	/** Keeps an order of the user in the server's store, as the checkout leaves it: its id. */
	static String order(String user, int freight, Object... goods) throws Exception {
		// The goods come in triples of name, count and price; every line gets id 1011 and the 微辣
		// spice. For example, ("卤鸭脖", 2, 22, "拍黄瓜", 1, 9) gives an amount of 44 + 9 = 53. A count
		// or price that is not an Integer throws ClassCastException.
		JSONArray good = new JSONArray();
		int amount = 0;
		for (int i = 0; i < goods.length; i += 3) {
			good.put(new JSONObject().put("id", 1011).put("name", goods[i]).put("attribute", "微辣")
					.put("num", goods[i + 1]).put("price", goods[i + 2]));
			amount += (Integer) goods[i + 1] * (Integer) goods[i + 2];
		}
		// The order total is the goods amount plus freight, so 53 + 5 stores 58; the recipient's
		// mobile is the user, which ties the order to that account.
		JSONObject o = new JSONObject().put("create_time", "2024-06-01 12:00:00").put("paytype", "0")
				.put("paytypename", "货到付款").put("is_pay", "0").put("status", "待确认")
				.put("recipients", new JSONObject().put("accept_name", "张三").put("address", "广东省广州市天河区体育西路1号").put("mobile", user))
				.put("deliveryinfo", new JSONObject().put("accept_time", "2024-06-01 12:40").put("paytypename", "货到付款")
						.put("deliver_name", "普通店配送").put("send_time", "2024-06-01 12:10"))
				.put("good", good).put("real_amount", amount).put("real_freight", freight).put("order_amount", amount + freight);
		// optString returns the empty string if the store's answer has no id.
		return Orders.add(user, o).optString("id");
	}

	static OrderDetailsActivity details(String id) {
		OrderDetailsActivity activity = Robolectric.buildActivity(OrderDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("order_id", id)).setup().get();
		// The screen fills in after an asynchronous answer; a "￥" in the total shows it has
		// arrived.
		idleUntil(() -> text(activity.getWindow().getDecorView(), R.id.tv_order_total_amount_id).contains("￥"));
		return activity;
	}

	@Test
	public void orderHistoryRowsOpenDetailsAndShare() throws Exception {
		// The first element that loggedIn returns is the user the orders are stored under.
		String user = loggedIn()[0];
		order(user, 5, "卤鸭脖", 2, 22);
		String newest = order(user, 0, "卤藕片", 1, 12);
		HistoryBillActivity activity = Robolectric.buildActivity(HistoryBillActivity.class).setup().get();
		ListView list = rows(activity, 2);
		View row = list.getChildAt(0);
		// The newest order is listed first. Its number is "E" followed by the id zero-padded to
		// ten digits, so id 7 shows as "E0000000007", and its total is 1 × 12 + 0 = 12.
		assertEquals(String.format("E%010d 2024-06-01 12:00:00 货到付款 ￥12 未支付 待确认", Integer.parseInt(newest)),
				String.join(" ", text(row, R.id.order_no), text(row, R.id.create_time), text(row, R.id.pay_type),
						text(row, R.id.order_amount), text(row, R.id.is_pay), text(row, R.id.status)));

		row.performClick();
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The row click passes the order's id as the "order_id" extra.
		assertEquals(newest, details.getStringExtra("order_id"));

		// the share popup: a platform tapped reaches the share service (a stand-in that posts nothing)
		row.findViewById(R.id.raffled).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.btn_share_sina_id).performClick();
		assertFalse(popup.isShowing());
		// The share result arrives asynchronously, so the test waits for the failure notice; the
		// history screen stays open.
		idleUntil(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void orderDetailsShowTheOrder() throws Exception {
		String user = loggedIn()[0];
		// 2 × 22 + 1 × 9 = 53, plus 5 freight, gives 58.
		String id = order(user, 5, "卤鸭脖", 2, 22, "拍黄瓜", 1, 9);
		View screen = details(id).getWindow().getDecorView();
		assertEquals(String.format("订单编号:   E%010d", Integer.parseInt(id)), text(screen, R.id.tv_order_no_id));
		assertEquals("订单状态:   待确认", text(screen, R.id.tv_order_status_id));
		assertEquals("收货信息:   张三,广东省广州市天河区体育西路1号," + user, text(screen, R.id.tv_order_accept_name_id));
		assertEquals("送餐时间:   2024-06-01 12:40", text(screen, R.id.tv_order_delivery_time_id));
		assertEquals("配送方式:   普通店配送", text(screen, R.id.tv_order_logistics_id));
		ListAdapter goods = ((ListView) screen.findViewById(R.id.lv_commodity_info_id)).getAdapter();
		assertEquals(2, goods.getCount());
		View second = goods.getView(1, null, null);
		// The sort number counts from 1, so the second line reads "2"; the name carries the spice
		// in brackets.
		assertEquals("2 拍黄瓜(微辣) 1 ￥ 9", String.join(" ", text(second, R.id.tv_sort_id), text(second, R.id.tv_name_id),
				text(second, R.id.tv_num_id), text(second, R.id.tv_price_id)));
		// the goods total and the freight add up to the order's total
		assertEquals("结算:    商品总额:53+运费:5", text(screen, R.id.tv_order_mthod_id));
		assertEquals("订单总额:    ￥58", text(screen, R.id.tv_order_total_amount_id));

		// money with a fractional part is shown as the server sends it, not cut to whole yuan
		String odd = order(user, 3, "拍黄瓜", 1, 9);
		// Edits the stored JSON in place after order() has returned, so the server answers with a
		// fractional price of 9.5 and a total of 9.5 + 3 = 12.5.
		for (JSONObject o : Orders.of(user)) {
			if (odd.equals(o.optString("id"))) {
				o.getJSONArray("good").getJSONObject(0).put("price", 9.5);
				o.put("real_amount", 9.5).put("order_amount", 12.5);
			}
		}
		View fractional = details(odd).getWindow().getDecorView();
		ListView oddGoods = (ListView) fractional.findViewById(R.id.lv_commodity_info_id);
		assertEquals("￥ 9.5", text(oddGoods.getAdapter().getView(0, null, null), R.id.tv_price_id));
		assertEquals("结算:    商品总额:9.5+运费:3", text(fractional, R.id.tv_order_mthod_id));
		assertEquals("订单总额:    ￥12.5", text(fractional, R.id.tv_order_total_amount_id));
	}
}
