/*
 * Shows quick-order rows (name, count, line total) and drops entries without a name. The plus and
 * minus buttons change the item's count in place. Each click reports the signed unit price to
 * GoodsPriceListener so the caller can keep a running total. When a count reaches zero the row is
 * removed from the list and a Message goes to the handler, with arg1 0 if the list is now empty
 * and 1 otherwise.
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
import com.evrevia.android.model.AquickorderInfo;

import java.util.ArrayList;
import java.util.List;

public class AquickorderAdapter extends BaseAdapter {

	// 数据集合
	private List<AquickorderInfo> mCarts = new ArrayList<AquickorderInfo>();
	private Context mContext;
	private GoodsPriceListener listener; // 价格回调接口
	private Handler handler;

	// 构造函数
	public AquickorderAdapter(List<AquickorderInfo> carts, Context context, GoodsPriceListener listener, Handler handler) {
		mCarts.clear();
		// Only the list is copied; the items are shared, so count changes made here are visible in
		// the caller's objects.
		formatData(carts);
		mContext = context;
		this.listener = listener;
		this.handler = handler;
	}
	
	/**
	 * This does not call notifyDataSetChanged, so the caller must do so for the list to redraw.
	 */
	public void setData(List<AquickorderInfo> carts){
		mCarts.clear();
		formatData(carts);
	}
	
	/**
	 * Removes only the first row whose name equals the given one, then returns at once, so the
	 * loop never continues over a list it has changed. A null name in the argument matches
	 * nothing.
	 */
	public void delData(AquickorderInfo cart){
		for (AquickorderInfo c : mCarts) {
			if ((c.getM_name()!=null)&&c.getM_name().equals(cart.getM_name())) {
				mCarts.remove(c);
				this.notifyDataSetChanged();
				return;
			}
		}
	}

	/**
	 * Builds the filtered list first and then swaps it in; a null argument throws before mCarts is
	 * touched.
	 */
	public void formatData(List<AquickorderInfo> carts) {
		List<AquickorderInfo> temp = new ArrayList<AquickorderInfo>();
		for (AquickorderInfo info : carts) { // 过滤掉空数据
			if (info.getM_name() != null) {
				temp.add(info);
			}
		}
		mCarts.clear();
		mCarts.addAll(temp);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_shoppingcart_listview, parent, false);
		}
		ViewHolder mHolder = (ViewHolder) convertView.getTag();
		if (mHolder == null) {

			mHolder = new ViewHolder();

			convertView.setTag(mHolder);
			mHolder.mPlusButton = (Button) convertView.findViewById(R.id.shoppinglist_add);
			mHolder.mMinusButton = (Button) convertView.findViewById(R.id.shoppinglist_minus);
			mHolder.mNameView = (TextView) convertView.findViewById(R.id.shoppinglist_name);
			mHolder.mPriceView = (TextView) convertView.findViewById(R.id.shoppinglist_price);
			mHolder.mCountView = (TextView) convertView.findViewById(R.id.shoppinglist_count);

		}
		final ViewHolder holder = mHolder;
		// A new listener is built on each bind and closes over this row's holder, so a click
		// updates the count text of the row it belongs to.
		final View.OnClickListener mListener = new View.OnClickListener() {
			public void onClick(View v) {

				// The position is read from the button tag, which each bind refreshes, rather than
				// from the captured parameter, because rows are recycled.
				int position = (Integer) v.getTag();
				AquickorderInfo c = mCarts.get(position);

				int count = c.getM_count();

				// The int price goes through a string to become a float, e.g. 12 becomes "12" and
				// then 12.0f.
				String price = c.getM_price() + "";

				switch (v.getId()) {

				case R.id.shoppinglist_add: {

					count++;
					holder.mCountView.setText(String.valueOf(count));

					c.setM_count(count);
					listener.itemMathPrice(Float.parseFloat(price), c, count);
					

					break;
				}
				case R.id.shoppinglist_minus: {

					// The count never drops below zero.
					if (count > 0) {
						count--;
					}

					holder.mCountView.setText(String.valueOf(count));

					c.setM_count(count);
					listener.itemMathPrice(-Float.parseFloat(price), c, count);

					// When the count reaches zero, e.g. removing the only remaining item, the list
					// empties and arg1 becomes 0.
					if (count <= 0) {
						mCarts.remove(position);
						Message msg = new Message();
						if(mCarts.size()<=0){
							msg.arg1=0;
						}else{
							msg.arg1=1;
						}
						handler.sendMessage(msg);
					}
					break;
				}
				}
			}
		};

		// 得到对象数据
		AquickorderInfo c = mCarts.get(position);
		int count = c.getM_count();

		int priceInt = c.getM_price();
		mHolder.mPlusButton.setTag(position);
		mHolder.mMinusButton.setTag(position);

		mHolder.mCountView.setText(String.valueOf(count));
		// The price view shows the line total, e.g. count 3 at price 12 gives 36. Clicks do not
		// refresh it until the row is bound again.
		mHolder.mPriceView.setText(String.valueOf(count * priceInt));
		mHolder.mNameView.setText(c.getM_name());
		mHolder.mPlusButton.setOnClickListener(mListener);
		mHolder.mMinusButton.setOnClickListener(mListener);

		return convertView;
	}

	public interface GoodsPriceListener {
		void itemMathPrice(float price, AquickorderInfo cinfo, int count);
	}

	private static class ViewHolder {

		private Button mPlusButton;

		private TextView mNameView;
		private TextView mPriceView;
		private TextView mCountView; 
		private Button mMinusButton; 

	}

}
