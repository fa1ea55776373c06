/*
 * Binds a list of AquickorderInfo items to grid cells built from one item layout, showing each
 * item's attribute icon, hot marker, name, price, count and background image. Cells are recycled
 * through an AquickorderHolder kept as the view's tag. The cell side length comes from
 * notifyDataSetChanged(int), which stores it and redraws. After that, every getView forces each
 * cell to that square size; before it, cells keep the layout's own size.
 */
package com.evrevia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrevia.android.R;
import com.evrevia.android.model.AquickorderHolder;
import com.evrevia.android.model.AquickorderInfo;

import java.util.List;

public class Grid_ListOfGoodsAdapter extends BaseAdapter {
	/**
	 * Square cell size in pixels; 0 leaves the layout's size untouched.
	 */
	int itemWidthAndHeight = 0;
	private Context context;
	private List<AquickorderInfo> list_of_goods;

	public Grid_ListOfGoodsAdapter(Context context,
			List<AquickorderInfo> list_of_goods) {
		this.context = context;
		this.list_of_goods = list_of_goods;
	}

	@Override
	public int getCount() {
		return list_of_goods.size();
	}

	@Override
	public Object getItem(int position) {
		return list_of_goods.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AquickorderHolder holder;
		
		if (convertView == null) {
			// Inflated against the parent without attaching, which gives the cell layout params
			// that the resizing step below can change.
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.aquickorder_shopping_car_item, parent,
							false);
			holder = new AquickorderHolder();
			convertView.setTag(holder);
		} else {
			holder = (AquickorderHolder) convertView.getTag();
		}
		
		// Lookups run on every call, recycled or not, so the holder's fields always point at this
		// cell's views.
		holder.goods_Degree = (ImageView) convertView
				.findViewById(R.id.iv_shopping_car_item_degree);
		holder.goods_Name = (TextView) convertView
				.findViewById(R.id.tv_shopping_car_item_name);
		holder.goods_Price = (TextView) convertView
				.findViewById(R.id.tv_shopping_car_item_price);
		holder.goods_count = (TextView) convertView
				.findViewById(R.id.et_shopping_car_item_count);
		holder.goods_ishot = (ImageView) convertView
				.findViewById(R.id.iv_shopping_car_item_ishot);
		// Hidden first and shown only for hot items, so a recycled cell never keeps an earlier
		// item's marker.
		holder.goods_ishot.setVisibility(View.INVISIBLE);
		holder.goods_bg = (ImageView) convertView.findViewById(R.id.iv_item_bg);

		// Only these two attribute values set an icon; any other value clears it, so a recycled row
		// does not keep the earlier item's icon.
		if("正辣".equals(list_of_goods.get(position).getM_attribute())){
			holder.goods_Degree.setImageResource(R.drawable.zl);
		}else if("微辣".equals(list_of_goods.get(position).getM_attribute())) {
			holder.goods_Degree.setImageResource(R.drawable.wl);
		}else {
			holder.goods_Degree.setImageDrawable(null);
		}
		
		if (list_of_goods.get(position).isM_ishot() == true) {
			holder.goods_ishot.setVisibility(View.VISIBLE);
		}

		holder.goods_Name.setText(list_of_goods.get(position).getM_name());
		// Names over three characters get size 9 and others 12, so a four-character name gets 9
		// and a three-character one 12.
		if (list_of_goods.get(position).getM_name().length() > 3) {
			holder.goods_Name.setTextSize(9);
		} else {
			holder.goods_Name.setTextSize(12);
		}
		holder.goods_Price.setText("￥"
				+ list_of_goods.get(position).getM_price());
		holder.goods_bg.setImageResource(list_of_goods.get(position)
				.getM_item_bg());

		holder.goods_Name.requestFocus();
		holder.goods_count.setText(String
				.valueOf(list_of_goods.get(position).getM_count()));
		// After notifyDataSetChanged(240), every cell is laid out at 240 by 240.
		if (itemWidthAndHeight != 0) {
			ViewGroup.LayoutParams params = convertView.getLayoutParams();
			params.height = itemWidthAndHeight;
			params.width = itemWidthAndHeight;
			convertView.setLayoutParams(params);
		}
		
		return convertView;
	}

	public void notifyDataSetChanged(int height) {
		this.itemWidthAndHeight = height;
		super.notifyDataSetChanged();
	}

}
