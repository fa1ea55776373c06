/*
 * Shows goods cards with an image, price, name, quantity and a row of attribute tabs built from
 * the item's inner info list. Choosing a tab stores its id and text on the GoodsInfo as the
 * checked selection and restyles the other tabs. The add and minus controls change the quantity,
 * which is kept as a string on the same GoodsInfo, with a minimum of 1. Each card is sized to 55%
 * of the screen height and 60% of the screen width. The card's tag is set to its position after
 * binding.
 */
package com.evrevia.android.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrevia.android.App;
import com.evrevia.android.R;
import com.evrevia.android.cache.ImageDownloader;
import com.evrevia.android.model.GoodsInfo;
import com.evrevia.android.model.GoodsInnerInfo;

import java.util.List;

public class GalleryFlowAdapter extends ArrayAdapter<GoodsInfo> {

	private LayoutInflater mInflater;
	private int mLayoutId;
	private Context mContext;

	private ImageDownloader mImageDownloader;

	public GalleryFlowAdapter(Context context, int layoutId, List<GoodsInfo> datas) {
		super(context, 0, datas);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutId = layoutId;
		mImageDownloader = new ImageDownloader(context);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutId, parent, false);
			holder = new Holder();
			holder.goodPic = (ImageView) convertView.findViewById(R.id.goods_pic);
			holder.goodPrice = (TextView) convertView.findViewById(R.id.goods_price);
			holder.goodName = (TextView) convertView.findViewById(R.id.goods_name);
			holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.goods_hotfactor_rg);
			holder.add = (TextView) convertView.findViewById(R.id.goods_add);
			holder.count = (TextView) convertView.findViewById(R.id.goods_count);
			holder.minus = (TextView) convertView.findViewById(R.id.goods_minus);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (holder != null) {
			final Holder currentHolder = holder;
			final GoodsInfo data = getItem(position);
			List<GoodsInnerInfo> listData = data.getmInnerInfo();
			// The item's inner info list must be non-null.
			final int len = listData.size();

			holder.goodPrice.setText(data.getmSellPrice());
			holder.goodName.setText(data.getmName());
			holder.count.setText(data.getmCount());

			// Each tab is one fifth of the screen wide, computed in integers, e.g. 1080 * 3 / 15 =
			// 216.
			LinearLayout.LayoutParams menuLinearLayoutParams = new LinearLayout.LayoutParams(App.SCREEN_WIDTH * 3 / 15, LinearLayout.LayoutParams.WRAP_CONTENT);
			menuLinearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

			for (int i = 0; i < len; i++) {
				final GoodsInnerInfo info = listData.get(i);
				final TextView tv = new TextView(mContext);
				tv.setText(info.getmAttribute());
				// The tag holds the inner id, which is read back as a string on click.
				tv.setTag(info.getmID());
				tv.setTextColor(0xFF474747);
				tv.setGravity(Gravity.CENTER);
				// The first tab always gets the checked background on bind. Its id and text become
				// the item's selection only if none was stored, so an earlier pick is kept in the
				// data.
				if (i == 0) {		 
					tv.setBackgroundResource(R.drawable.goods_hot_factor_checked);
					if (data.getmCheckedId() == null) {
						data.setmCheckedId(String.valueOf(tv.getTag()));
					}
					if (data.getmCheckedAttr() == null) {
						data.setmCheckedAttr(String.valueOf(tv.getText()));
					}

				} else {
					tv.setBackgroundResource(R.drawable.goods_hot_factor_uncheck);
				}

				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						TextView t = (TextView) v;

						data.setmCheckedId(String.valueOf(t.getTag()));
						data.setmCheckedAttr(String.valueOf(t.getText()));
						if(v.isClickable()){
							v.setBackgroundDrawable(null);
							v.setBackgroundResource(R.drawable.goods_hot_factor_checked);
						}
						// Every tab whose text differs from the clicked one gets the unchecked
						// background; tabs are matched by text, not by id.
						for (int i = 0; i < currentHolder.linearLayout.getChildCount(); i++) {
							TextView tv = (TextView) currentHolder.linearLayout.getChildAt(i);
							if (!t.getText().equals(tv.getText())){
								tv.setBackgroundDrawable(null);
								tv.setBackgroundResource(R.drawable.goods_hot_factor_uncheck);
							}	
						}
					}
				});

				holder.linearLayout.addView(tv, menuLinearLayoutParams);
			}
			mImageDownloader.downloadRounded(data.getmLargeImagUrl(), holder.goodPic, true);

			holder.add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The quantity is parsed from the displayed text, so it must hold an integer,
					// e.g. "2" becomes "3" on add.
					int count = Integer.parseInt(currentHolder.count.getText() + "");
					count++;
					currentHolder.count.setText(String.valueOf(count));
					data.setmCount(String.valueOf(count));
				}
			});

			holder.minus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int count = Integer.parseInt(currentHolder.count.getText() + "");
					// For example, "3" becomes "2", while "1" stays 1, so the quantity never goes
					// below 1.
					if (count > 1) {
						count--;
					} else {
						count = 1;
					}
					currentHolder.count.setText(String.valueOf(count));
					data.setmCount(String.valueOf(count));
				}
			});
		}
		/*设置宽高*/
		ViewGroup.LayoutParams l = convertView.getLayoutParams();
		// This relies on inflate with a parent having given the view layout params. A 1920 by 1080
		// screen gives a card 1056 high and 648 wide.
		l.height = (int) (App.SCREEN_HEIGHT * 0.55f);
		l.width = (int) (App.SCREEN_WIDTH * 0.6f);
		convertView.setLayoutParams(l);

		convertView.setTag(position);
		return convertView;
	}

	public class Holder {
		ImageView goodPic;
		TextView goodPrice; // 商品价格
		TextView goodName; // 商品描述

		/**
		 * Holds the attribute tabs added during binding.
		 */
		LinearLayout linearLayout;
		/**
		 * The add, count and minus controls are plain TextViews; add and minus act as buttons
		 * through click listeners.
		 */
		TextView add;

		TextView count;
		TextView minus;

	}
}
