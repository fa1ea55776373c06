/*
 * Checkout screen. onCreate copies the Cart list from the "orderlist" extra and records "from",
 * and initViews lists the items and sums count times price. Tapping the address opens
 * CarryMealActivity for a result, whose extras fill the receiver fields. Submitting sends one
 * order_make call with the auth token, id/count pairs, those fields and the trimmed argot. A
 * successful reply opens OrderResultActivity with the order figures and then clears the cart the
 * order came from.
 */
package com.evrevia.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrevia.android.App;
import com.evrevia.android.R;
import com.evrevia.android.adapter.PayCenterGoodsListAdapter;
import com.evrevia.android.app.ProApplication;
import com.evrevia.android.model.Cart;
import com.evrevia.android.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结算中心：显示要下单的商品和总价，选择收货地址（CarryMealActivity），填写暗号后提交订单，
 * 成功后转到订单结果页并清空下单所用的购物车。
 */
public class PayCenterActivity extends BaseActivity implements View.OnClickListener {
	private ListView mGoodsListView;
	private TextView mTotalPrice;
	private TextView mAcceptAddress;
	private EditText mArgot;
	private Button mBackBtn, mPutinOrderBtn;
	/** 下单的商品 */
	private ArrayList<Cart> mOrderList = new ArrayList<Cart>();
	/** 来源，"Aquickorder" 为快速下单 */
	private String mFrom;
	/** 收货信息，由 CarryMealActivity 返回 */
	private String mAddress, mLatitude, mLongitude, mTel, mName, mProvinceId, mCityId, mCityDisrictId;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paycenter);
		// 复制一份，清空购物车时不影响这里显示的列表
		ArrayList<Cart> list = (ArrayList<Cart>) getIntent().getSerializableExtra("orderlist");
		// A missing extra leaves the list empty, so the total shows "￥0.0" and the order carries
		// no items.
		if (list != null) {
			mOrderList.addAll(list);
		}
		// Null unless the caller sets it; only the value "Aquickorder" changes what clearCart
		// does.
		mFrom = getIntent().getStringExtra("from");
		initViews();
	}

	private void initViews() {
		mGoodsListView = (ListView) findViewById(R.id.paycenter_goodlistview);
		mTotalPrice = (TextView) findViewById(R.id.paycenter_total_price);
		mAcceptAddress = (TextView) findViewById(R.id.paycenter_accept_address);
		mArgot = (EditText) findViewById(R.id.et_paycenter_hhd_argot);
		mBackBtn = (Button) findViewById(R.id.paycenter2_back_btn);
		mPutinOrderBtn = (Button) findViewById(R.id.paycenter_putinOrder);
		mAcceptAddress.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mPutinOrderBtn.setOnClickListener(this);

		mGoodsListView.setAdapter(new PayCenterGoodsListAdapter(this, R.layout.list_item_paycenter, mOrderList));
		// 总价为各项 数量×单价 之和，单价可带小数
		float total = 0;
		for (Cart cart : mOrderList) {
			// A price that is not a number makes parseFloat throw NumberFormatException, and
			// onCreate fails.
			total += cart.getCount() * Float.parseFloat(cart.getPrice());
		}
		// String.valueOf on the float sum: counts 2 and 1 at prices "12.5" and "3" give 25 + 3 =
		// 28.0, shown as "￥28.0".
		mTotalPrice.setText("￥" + String.valueOf(total));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.paycenter2_back_btn:
			finish();
			break;
		case R.id.paycenter_accept_address:
			// The picked address comes back through onActivityResult under this same request code.
			startActivityForResult(new Intent(this, CarryMealActivity.class), CarryMealActivity.REQUEST_CODE);
			break;
		case R.id.paycenter_putinOrder:
			putinOrder();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result leaves the earlier address fields untouched, so before any
		// pick they are all null.
		if (requestCode == CarryMealActivity.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
			mAddress = data.getStringExtra("address");
			mLatitude = data.getStringExtra("latitude");
			mLongitude = data.getStringExtra("longitude");
			mTel = data.getStringExtra("tel");
			mName = data.getStringExtra("name");
			mProvinceId = data.getStringExtra("provinceId");
			mCityId = data.getStringExtra("cityId");
			mCityDisrictId = data.getStringExtra("cityDisrictId");
			// Shown as name and phone on the first line and the address on the second.
			mAcceptAddress.setText(mName + "  " + mTel + "\n" + mAddress);
		}
	}

	/**
	 * 提交订单
	 */
	private void putinOrder() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The static token is read when the order is sent, not when the screen opened.
		params.add(new BasicNameValuePair("auth", App.AUTH));
		// 每项商品一对 id、count
		for (Cart cart : mOrderList) {
			params.add(new BasicNameValuePair("id", cart.getId()));
			params.add(new BasicNameValuePair("count", String.valueOf(cart.getCount())));
		}
		// Sent as they stand; before an address is picked these values are null.
		params.add(new BasicNameValuePair("accept_name", mName));
		params.add(new BasicNameValuePair("mobile", mTel));
		params.add(new BasicNameValuePair("province", mProvinceId));
		params.add(new BasicNameValuePair("city", mCityId));
		params.add(new BasicNameValuePair("area", mCityDisrictId));
		params.add(new BasicNameValuePair("address", mAddress));
		params.add(new BasicNameValuePair("longitude", mLongitude));
		params.add(new BasicNameValuePair("latitude", mLatitude));
		params.add(new BasicNameValuePair("argot", mArgot.getText().toString().trim()));
		// The reply is handled in httpSuccess under the method name order_make.
		httpConnector.call("order_make", params);
	}

	@Override
	public void httpSuccess(String method, Object obj) {
		super.httpSuccess(method, obj);
		// Replies to other method names get only the superclass handling.
		if (method.equals("order_make")) {
			try {
				// getString on the first five keys throws if any is missing, which lands in the
				// catch and keeps the cart; the last three use optString and default to an empty
				// string.
				JSONObject json = new JSONObject(obj.toString());
				Intent intent = new Intent(this, OrderResultActivity.class);
				intent.putExtra("orderid", json.getString("order_id"));
				intent.putExtra("orderno", json.getString("order_no"));
				intent.putExtra("money", json.getString("order_amount"));
				intent.putExtra("point", json.getString("point"));
				intent.putExtra("is_argot", json.getString("is_argot"));
				intent.putExtra("is_right_ticket", json.optString("is_right_ticket"));
				intent.putExtra("dealer", json.optString("dealer"));
				intent.putExtra("txt", json.optString("txt"));
				startActivity(intent);
				// Runs only after startActivity, so a reply that fails to parse never clears the
				// cart.
				clearCart();
			} catch (JSONException e) {
				e.printStackTrace();
				AndroidUtil.showToast(this, "订单提交失败");
			}
		}
	}

	/**
	 * 清空下单所用的购物车：快速下单的购物车保存在 SharedPreferences "data" 中，其他为 ProApplication.mOrderedList
	 */
	private void clearCart() {
		// Removes only the "data" key of that preferences file, written synchronously by commit.
		if ("Aquickorder".equals(mFrom)) {
			getSharedPreferences("data", Context.MODE_PRIVATE).edit().remove("data").commit();
		} else if (ProApplication.getInstance().mOrderedList != null) {
			ProApplication.getInstance().mOrderedList.clear();
		}
	}
}
