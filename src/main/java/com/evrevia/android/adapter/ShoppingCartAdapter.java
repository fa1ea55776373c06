/*
 * Shows cart lines, each with minus and plus buttons that change its count in place. A click
 * updates the Cart and its count text, then reports the signed unit price to GoodsPriceListener so
 * the caller can adjust a running total. When a count reaches 0, the line is removed by index from
 * both ProApplication's mOrderedList and this adapter's list. The Handler then gets a message
 * whose arg1 says whether any ordered lines remain.
 */
package com.evrevia.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evrevia.android.R;
import com.evrevia.android.app.ProApplication;
import com.evrevia.android.model.Cart;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ShoppingCartAdapter extends BaseAdapter {

	/**
	 * The adapter's own list of the caller's Cart objects, so count changes made here are visible
	 * to the caller while list removals are not.
	 */
	private List<Cart> mCarts = new ArrayList<Cart>();
	private Context mContext;
	private GoodsPriceListener listener;
	private Handler handler;

	public ShoppingCartAdapter(List<Cart> carts, Context context,
			GoodsPriceListener listener, Handler handler) {
		mCarts.clear();
		mCarts.addAll(carts);
		mContext = context;
		this.listener = listener;
		this.handler = handler;
	}

	public interface GoodsPriceListener {
		/**
		 * @param price
		 *            正的表示增加总价，负的表示减去总价
		 * @param position
		 *            所点击项的位置
		 * @param currentNum
		 *            所点击项的当前数量
		 */
		public void itemMathPrice(float price, int position, int currentNum);
	}

	/**
	 * Replaces the contents without notifying; the caller has to call notifyDataSetChanged for the
	 * rows to redraw.
	 */
	public void setData(List<Cart> carts) {
		mCarts.clear();
		mCarts.addAll(carts);
	}

	@Override
	public int getCount() {
		return mCarts.size();
	}

	@Override
	public Object getItem(int position) {
		return mCarts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_shoppingcart_listview, parent, false);
		}

		ViewHolder mHolder;
		Object temp = convertView.getTag();

		if (temp != null) {// 如果有holder ， 则不再加载，因为holder的对象不会因为数据的改变而改变
			mHolder = (ViewHolder) temp;

		} else {// 新建的布局才会执行这里
			mHolder = new ViewHolder();
			convertView.setTag(mHolder);// 存holder

			mHolder.mPlusButton = (Button) convertView
					.findViewById(R.id.shoppinglist_add);
			mHolder.mMinusButton = (Button) convertView
					.findViewById(R.id.shoppinglist_minus);
			mHolder.mNameView = (TextView) convertView
					.findViewById(R.id.shoppinglist_name);
			mHolder.mPriceView = (TextView) convertView
					.findViewById(R.id.shoppinglist_price);
			mHolder.mCountView = (TextView) convertView
					.findViewById(R.id.shoppinglist_count);
		}

		final ViewHolder holder = mHolder;
		View.OnClickListener mListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row position comes from the clicked button's tag, set on every bind below,
				// so a recycled row acts on the item it currently shows.
				int position = (Integer) v.getTag();
				Cart c = mCarts.get(position);
				int count = c.getCount();
				String price = c.getPrice();
				int id = v.getId();
				switch (id) {
				case R.id.shoppinglist_minus:// 点击“-”
					if (count > 0) {
						count--;
					}
					holder.mCountView.setText(String.valueOf(count));
					c.setCount(count);
					listener.itemMathPrice(-Float.parseFloat(price), position,
							count);
					if (count <= 0) {

						// Removing by the same index from both lists requires mOrderedList and
						// mCarts to hold the lines in the same order. The adapter does not redraw
						// itself here.
						ProApplication.getInstance().mOrderedList
								.remove(position);
						mCarts.remove(position);
						Message msg = new Message();
						// arg1 is 0 when no ordered lines remain and 1 otherwise.
						if (ProApplication.getInstance().mOrderedList.size() <= 0) {
							msg.arg1 = 0;
						} else {
							msg.arg1 = 1;
						}
						handler.sendMessage(msg);
					}

					break;
				case R.id.shoppinglist_add:// 点击“+”

					count++;
					holder.mCountView.setText(String.valueOf(count));
					c.setCount(count);
					// For a price of "2.5" the listener receives +2.5 here, and -2.5 from a minus
					// click.
					listener.itemMathPrice(Float.parseFloat(price), position,
							count);
					break;

				default:
					break;
				}

			}// 点击事件结束
		};

		Cart c = mCarts.get(position);
		int count = c.getCount();

		String price = c.getPrice();
		// A decimal, as the click handler reads it; a price such as "2.5" is taken as it is.
		BigDecimal unitPrice = new BigDecimal(price);

		// Tags are refreshed on every bind because recycled buttons would otherwise carry an old
		// position.
		mHolder.mPlusButton.setTag(position);
		mHolder.mMinusButton.setTag(position);

		mHolder.mCountView.setText(String.valueOf(count));
		// Shows the line total, e.g. count 3 at price 4 shows 12, count 3 at price 2.5 shows 7.5.
		mHolder.mPriceView.setText(unitPrice.multiply(BigDecimal.valueOf(count)).stripTrailingZeros().toPlainString());
		mHolder.mNameView.setText(c.getName());

		mHolder.mPlusButton.setOnClickListener(mListener);
		mHolder.mMinusButton.setOnClickListener(mListener);

		return convertView;
	}

	private static class ViewHolder {
		private Button mMinusButton;
		private Button mPlusButton;
		private TextView mCountView;
		private TextView mNameView;
		private TextView mPriceView;
	}

}
