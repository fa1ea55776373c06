/*
 * Binds AquickorderInfo items to grid cells of the same item layout, inflating a fresh cell on
 * every call instead of reusing convertView. An item with a null name is drawn as a placeholder
 * showing only its own background. Named items show attribute icon, hot marker, name, price and
 * count over a fixed background. Square sizing works through notifyDataSetChanged(int), as in the
 * list-of-goods grid.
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

public class Grid_Shopping_CarAdapter extends BaseAdapter {
	int itemWidthAndHeight = 0;
	private Context context;
	private List<AquickorderInfo> list_of_goods;

	public Grid_Shopping_CarAdapter(Context context,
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

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh view per call means nothing from an earlier item carries over, and the holder is
		// never stored as a tag.
		View view = inflater.inflate(R.layout.aquickorder_shopping_car_item,
				parent, false);

		AquickorderHolder holder = new AquickorderHolder();
		
		holder.goods_Degree = (ImageView) view
				.findViewById(R.id.iv_shopping_car_item_degree);
		holder.goods_Name = (TextView) view
				.findViewById(R.id.tv_shopping_car_item_name);
		holder.goods_Price = (TextView) view
				.findViewById(R.id.tv_shopping_car_item_price);
		holder.goods_count = (TextView) view
				.findViewById(R.id.et_shopping_car_item_count);
		holder.goods_ishot = (ImageView) view
				.findViewById(R.id.iv_shopping_car_item_ishot);
		holder.goods_ishot.setVisibility(View.INVISIBLE);
		holder.goods_bg = (ImageView) view.findViewById(R.id.iv_item_bg);

		// Placeholder path: only the item's background is set and the count is hidden. The early
		// return also skips the square resizing, so placeholders keep the layout's size.
		if (list_of_goods.get(position).getM_name() == null) {
			
			holder.goods_bg.setImageResource(list_of_goods.get(position)
					.getM_item_bg());
			holder.goods_count.setVisibility(View.INVISIBLE);
			return view;
		} else {
			holder.goods_count.setVisibility(View.VISIBLE);
		}
		
		// On a fresh view, an attribute matching neither value just leaves the layout's default
		// image.
		if("正辣".equals(list_of_goods.get(position).getM_attribute())){
			holder.goods_Degree.setImageResource(R.drawable.zl);
		}else if("微辣".equals(list_of_goods.get(position).getM_attribute())) {
			holder.goods_Degree.setImageResource(R.drawable.wl);
		}
		
		if (list_of_goods.get(position).isM_ishot() == true) {
			holder.goods_ishot.setVisibility(View.VISIBLE);
		}

		holder.goods_Name.setText(list_of_goods.get(position).getM_name());
		
		if (list_of_goods.get(position).getM_name().length() > 3) {
			holder.goods_Name.setTextSize(9);
		} else {
			holder.goods_Name.setTextSize(12);
		}
		
		holder.goods_Price.setText("￥"
				+ list_of_goods.get(position).getM_price());
		// Named items always get this fixed background; getM_item_bg is read only for
		// placeholders.
		holder.goods_bg.setImageResource(R.drawable.top_bg);
		holder.goods_Name.requestFocus();
		holder.goods_count.setText(String
				.valueOf(list_of_goods.get(position).getM_count()));
		if (itemWidthAndHeight != 0) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = itemWidthAndHeight;
			params.width = itemWidthAndHeight;
			view.setLayoutParams(params);
		}
		return view;
	}

	/**
	 * Stores the side length before redrawing, so the following getView calls already apply it.
	 */
	public void notifyDataSetChanged(int height) {
		this.itemWidthAndHeight = height;
		super.notifyDataSetChanged();
	}

}
