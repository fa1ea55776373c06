/*
 * Lists cart lines for payment, each row showing the count, the name and a line total, with rows
 * recycled through a Holder kept as the view's tag.
 */
package com.evrevia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrevia.android.R;
import com.evrevia.android.model.Cart;

import java.util.List;

public class PayCenterGoodsListAdapter extends ArrayAdapter<Cart> {
	private Context context;

	public PayCenterGoodsListAdapter(Context context, int layoutId,
			List<Cart> datas) {
		// Id 0 is passed because getView inflates mLayoutId itself.
		super(context, 0, datas);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutId = layoutId;
		this.context = context;
	}

	/**
	 * 控件缓存类
	 */
	private class Holder {
		TextView id;
		TextView name;
		TextView count;
		TextView price;
	}

	private LayoutInflater mInflater;

	// Item的布局ID
	private int mLayoutId;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		// 没有可复用的布局时实例化布局并绑定控件
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutId, parent, false);
			holder = new Holder();
			holder.count = (TextView) convertView
					.findViewById(R.id.list_item_paycenter_count);
			holder.name = (TextView) convertView
					.findViewById(R.id.list_item_paycenter_name);
			holder.price = (TextView) convertView
					.findViewById(R.id.list_item_paycenter_price);

			convertView.setTag(holder);
		}
		// 复用已绑定的控件
		else {
			holder = (Holder) convertView.getTag();
		}

		if (holder != null) {
			Cart data = getItem(position);
			holder.count.setText(String.valueOf(data.getCount()));
			holder.name.setText(data.getName());
			// The price string is parsed as a float and multiplied by the count, e.g. count 2 at
			// "4" shows ￥8.0 and count 3 at "2.5" shows ￥7.5. A price that does not parse throws
			// NumberFormatException.
			holder.price.setText("￥"
					+ data.getCount() * Float.parseFloat(data.getPrice()));
		}
		return convertView;
	}

}
