/*
 * Shows the ordered goods and their running total, applies an optional coupon, and hands both to
 * CarryMealActivity at checkout. The cart list and starting total come from the intent, and the
 * same list object is stored in ProApplication.mOrderedList, so count changes made here are
 * visible there. ShoppingCartAdapter reports price changes through itemMathPrice and asks for
 * redraws through RefreshHandler, and the tickets box reports a chosen coupon through
 * onTicketSelected. Both the coupon button and checkout send a user with no App.AUTH to
 * LoginActivity instead.
 */
package com.evrevia.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evrevia.android.App;
import com.evrevia.android.R;
import com.evrevia.android.adapter.ShoppingCartAdapter;
import com.evrevia.android.app.ProApplication;
import com.evrevia.android.model.Cart;
import com.evrevia.android.model.Ticket;
import com.evrevia.android.ui.view.TicketsBoxDialog;
import com.evrevia.android.util.AndroidUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Locale;

public class ShoppingCartActivity extends BaseActivity implements
		View.OnClickListener, ShoppingCartAdapter.GoodsPriceListener,
		TicketsBoxDialog.TicketsBox.OnTicketSelectedListener {
	private ListView mListView;

	private TextView mTotalpriceTv;

	/**
	 * Displayed total; itemMathPrice keeps it to two decimals and the selected ticket's value is
	 * subtracted from it.
	 */
	private float mTotalPrice;

	private ArrayList<Cart> mCarts;

	private ShoppingCartAdapter mCartsListAdapter;

	private TicketsBoxDialog.TicketsBox mTicketsBox;

	private Button mUserpreferential_btn;

	/**
	 * 当前选中的优惠券
	 */
	private Ticket mTicket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);

		setContentView(R.layout.activity_shoppingcart);

		mListView = (ListView) findViewById(R.id.shoppingcart_listview);
		mTotalpriceTv = (TextView) findViewById(R.id.shoppingcar_totalprice_content);

		mTicketsBox = new TicketsBoxDialog.TicketsBox(this);
		mTicketsBox.setOnTicketUsedListener(this);

		Intent intent = getIntent();
		mCarts = intent.getParcelableArrayListExtra("orderedGoodsList");
		ProApplication.getInstance().mOrderedList = mCarts;
		mTotalPrice = intent.getFloatExtra("totalPrice", 0);

		mTotalpriceTv.setText(String.valueOf(mTotalPrice));

		// fit the dataSource for the listview.
		mCartsListAdapter = new ShoppingCartAdapter(mCarts, this, this,
				refreshHandler);
		mListView.setAdapter(mCartsListAdapter);

		mUserpreferential_btn = (Button) findViewById(R.id.shoppingcart_userpreferential_btn);
		// 结算按钮
		findViewById(R.id.shoppingcart_settleaccounts_btn)
				.setOnClickListener(this);
		mUserpreferential_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (App.AUTH == null) {
					Intent intent = new Intent(ShoppingCartActivity.this,
							LoginActivity.class);
					ShoppingCartActivity.this.startActivity(intent);
					AndroidUtil.showToast(ShoppingCartActivity.this, "您还未登录！");
				} else {
					mTicketsBox.startGetTickets();
				}
			}
		});
	}

	/**
	 * 结算按钮的点击处理，未登录时跳转到登录页面
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shoppingcart_settleaccounts_btn:
			if (App.AUTH == null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				AndroidUtil.showToast(this, "您还未登录！");
			} else {
				Intent intent = new Intent(this, CarryMealActivity.class);
				intent.putParcelableArrayListExtra("orderedGoodsList", mCarts);
				if (mTicket != null) {
					intent.putExtra("ticket", mTicket);
				}
				startActivity(intent);
				activityTaskManager.removeActivity(this);
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 用于计算当前商品的或者商品数量发生改变后，当前商品条目的总价
	 */
	@Override
	public void itemMathPrice(float price, int position, int count) {
		// price is a signed change, not an item price: it is added to the total, rounded to two
		// decimals through a Locale.US string so parseFloat always sees a dot, then floored at 0.
		// Example: a total of 10.00 with price -12.50 gives -2.50, shown as 0.0.
		mTotalPrice = mTotalPrice + price;

		// 保留两个小数点
		mTotalPrice = Float.parseFloat(String.format(Locale.US, "%.2f", mTotalPrice));

		// 判断当前是否小于零，小于零则设置为0
		mTotalPrice = mTotalPrice < 0 ? 0 : mTotalPrice;
		mTotalpriceTv.setText(String.valueOf(mTotalPrice));
		// 更新当前商品的数量
		mCarts.get(position).setCount(count);
		mCartsListAdapter.notifyDataSetChanged();
	}

	/**
	 * 点击事件的监听，用于监听当前优惠劵对象
	 */
	@Override
	public void onTicketSelected(Ticket ticket) {
		// 换券时先退回之前所选优惠券的价值
		if (mTicket != null) {
			// Example of switching coupons: a total of 50 with a 5 coupon is 45; choosing a 10
			// coupon adds 5 back to get 50, then subtracts 10 to get 40.
			mTotalPrice = (float) (mTotalPrice + mTicket.getValue());
		}
		mTicket = ticket;
		// 获得当前优惠卷的价值
		mTotalPrice = (float) (mTotalPrice - ticket.getValue());

		mTotalpriceTv.setText(String.valueOf(mTotalPrice));
	}

	/**
	 * Created by the field initializers, before onCreate passes it to the adapter, and bound to
	 * the looper of the thread constructing the activity, the main thread.
	 */
	RefreshHandler refreshHandler = new RefreshHandler();

	@SuppressLint("HandlerLeak")
	public class RefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message just redraws the list; its contents are ignored.
			mCartsListAdapter.notifyDataSetChanged();
		}

	}
}
