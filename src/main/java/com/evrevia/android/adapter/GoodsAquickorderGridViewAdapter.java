/*
 * Fills a grid with quick-order items, one inflated view per AquickorderInfo, showing name, price
 * with a currency sign, a background image, a spice-level image and a hot marker. Cell size is
 * left to the layout until a caller uses notifyDataSetChanged(width, height), which stores the
 * size and redraws so getView applies it to every cell.
 */
package com.evrevia.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrevia.android.R;
import com.evrevia.android.model.AquickorderHolder;
import com.evrevia.android.model.AquickorderInfo;

import java.util.List;

public class GoodsAquickorderGridViewAdapter extends BaseAdapter {
	private List<AquickorderInfo> list_of_goods;
	private Context context;
	/**
	 * Zero means no fixed size; getView only sizes cells once both values are non-zero.
	 */
	int itemWidth = 0;
	int itemHeight = 0;

	public GoodsAquickorderGridViewAdapter(Context context,
			List<AquickorderInfo> list_of_goods, String type) {
		this.context = context;
		this.list_of_goods = list_of_goods;
	}

	@Override
	public int getCount() {
		return list_of_goods.size();
	}

	@Override
	public Object getItem(int position) {
		// Delegates straight to the list, so an index out of range throws from List.get.
		return list_of_goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AquickorderHolder holder = null;

		if (convertView == null) {
			// Inflated with no parent, so the new view has no layout params until the grid adds
			// it.
			convertView = LinearLayout.inflate(context,
					R.layout.aquickorder_list_of_goods_item, null);
			holder = new AquickorderHolder();
			convertView.setTag(holder);
		} else
			holder = (AquickorderHolder) convertView.getTag();

		// The child views are looked up again on every bind, not only when the view is first
		// created.
		holder.goods_Degree = (ImageView) convertView
				.findViewById(R.id.iv_shopping_car_item_degree);
		holder.goods_Name = (TextView) convertView
				.findViewById(R.id.tv_shopping_car_item_name);
		holder.goods_Price = (TextView) convertView
				.findViewById(R.id.tv_shopping_car_item_price);
		holder.goods_ishot = (ImageView) convertView
				.findViewById(R.id.iv_shopping_car_item_ishot);
		// The marker is hidden first and shown again only for hot items, so a recycled cell does
		// not keep it.
		holder.goods_ishot.setVisibility(View.INVISIBLE);
		holder.goods_bg = (ImageView) convertView
				.findViewById(R.id.iv_item_bg);
		// Only the two listed attribute values set the degree image. Any other value clears it,
		// so a recycled view does not keep the previous item's image.
		if ("正辣".equals(list_of_goods.get(position).getM_attribute())) {
			holder.goods_Degree.setImageResource(R.drawable.zl);
		} else if ("微辣".equals(list_of_goods.get(position).getM_attribute())) {
			holder.goods_Degree.setImageResource(R.drawable.wl);
		} else {
			holder.goods_Degree.setImageDrawable(null);
		}
		if (list_of_goods.get(position).isM_ishot()) {
			holder.goods_ishot.setVisibility(View.VISIBLE);
		}
		holder.goods_Name.setText(list_of_goods.get(position).getM_name());
		holder.goods_Price.setText("￥"
				+ list_of_goods.get(position).getM_price());
		holder.goods_bg.setImageResource(list_of_goods.get(position).getM_item_bg());
		// Names longer than three characters use size 9 and shorter ones size 12, so a
		// four-character name gets 9.
		if (list_of_goods.get(position).getM_name().length() > 3) {
			holder.goods_Name.setTextSize(9);
		} else {
			holder.goods_Name.setTextSize(12);
		}
		if(itemWidth != 0 && itemHeight != 0) {
			ViewGroup.LayoutParams params = convertView.getLayoutParams();
			// A view just inflated with no parent has no layout params yet.
			if (params == null) {
				params = new AbsListView.LayoutParams(itemWidth, itemHeight);
			}
			params.height = itemHeight;
			params.width = itemWidth;
			convertView.setLayoutParams(params);
		}
		return convertView;
	}

	/**
	 * Both values must be non-zero for getView to resize cells; passing 0 for either leaves the
	 * layout's own size.
	 */
	public void notifyDataSetChanged(int width, int height) {
		itemHeight = height;
		itemWidth = width;
		super.notifyDataSetChanged();
	}

}
