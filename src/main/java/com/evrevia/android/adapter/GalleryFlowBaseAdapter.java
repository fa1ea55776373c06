/*
 * Binds product cards for a gallery that scrolls without end: getCount reports a huge count, and
 * getView folds each position back onto the list, fills name, price, count and picture, and builds
 * a row of option labels from the item's inner list. The GoodsInfo objects in the list are shared
 * state, because getView and its click handlers write the chosen option and the edited count back
 * into them. In the default style, tapping an option records it and repaints the row; with isSound
 * set, options get one background and no tap handling.
 */
package com.evrevia.android.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrevia.android.App;
import com.evrevia.android.R;
import com.evrevia.android.app.ProApplication;
import com.evrevia.android.cache.ImageDownloader;
import com.evrevia.android.model.GoodsInfo;
import com.evrevia.android.model.GoodsInnerInfo;

import java.util.List;

/**
 * 
 * Gallery 滑动图片适配器
 * 
 */
public class GalleryFlowBaseAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private int mLayoutId;
	private ImageDownloader mImageDownloader;
	private Context mContext;
	/**
	 * The list is kept by reference, not copied, so count and option edits made here show up in
	 * the caller's GoodsInfo objects.
	 */
	private List<GoodsInfo> datas;
	/**
	 * Stays false unless the four-argument constructor sets it; when true, every option gets the
	 * default checked background and no click listener.
	 */
	private Boolean isSound = false; // 是声返回true

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param layoutId
	 *            列表项视图
	 * @param datas
	 *            数据
	 */
	public GalleryFlowBaseAdapter(Context context, int layoutId,
			List<GoodsInfo> datas) {
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mLayoutId = layoutId;
		mImageDownloader = new ImageDownloader(context);
		this.mContext = context;
		this.datas = datas;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param layoutId
	 *            列表项视图
	 * @param datas
	 *            数据
	 * @param isSound
	 *            是否为 Sound 样式
	 */
	public GalleryFlowBaseAdapter(Context context, int layoutId,
			List<GoodsInfo> datas, Boolean isSound) {
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mLayoutId = layoutId;
		mImageDownloader = new ImageDownloader(context);
		this.mContext = context;
		this.datas = datas;
		this.isSound = isSound;
	}

	@Override
	public int getCount() {
		// Returning Integer.MAX_VALUE lets the gallery scroll with no end. getView maps each
		// virtual position back onto the list with position % datas.size(), so position 7 over 3
		// items shows item 1. An empty list has no items to wrap onto.
		return datas.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int number) {
		if (datas != null && datas.size() > number) {
			return datas.get(number);
		}
		return null;
	}

	@Override
	public long getItemId(int id) {
		// The item id is just the position it was asked for.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			// Inflating against parent without attaching gives the new view layout params from
			// that parent, which the sizing step at the end reads and changes.
			convertView = mInflater.inflate(mLayoutId, parent, false);
			holder = new Holder();
			holder.goodPic = ((ImageView) convertView
					.findViewById(R.id.goods_pic));
			holder.goodPrice = ((TextView) convertView
					.findViewById(R.id.goods_price));
			holder.goodName = ((TextView) convertView
					.findViewById(R.id.goods_name));
			holder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.goods_hotfactor_rg);
			holder.add = ((TextView) convertView.findViewById(R.id.goods_add));
			holder.count = (TextView) convertView
					.findViewById(R.id.goods_count);
			holder.hotMsg = (TextView) convertView
					.findViewById(R.id.goods_hotfactor_tv);
			holder.minus = (TextView) convertView
					.findViewById(R.id.goods_minus);
			holder.hotPic = (ImageView) convertView
					.findViewById(R.id.gallery_item_goods_imageview_hot);
			holder.divPic = (ImageView) convertView
					.findViewById(R.id.goods_border2);
			// The holder is stored as the tag here, but the end of getView replaces the tag with
			// the position.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (holder != null) {

			// The modulo wraps the virtual position into the real list, which getCount keeps
			// non-empty here (an empty list reports no items).
			final GoodsInfo data = (GoodsInfo) getItem(position % datas.size());
			final List<GoodsInnerInfo> listData = data.getmInnerInfo();
			int len = listData.size();
			holder.goodPrice.setText(data.getmSellPrice());
			holder.goodName.setText(data.getmName());
			holder.count.setText(data.getmCount());
			// The hot marker is shown only when the hot flag is exactly the string "1".
			if (data.getmHot().equals("1")) {
				holder.hotPic.setVisibility(View.VISIBLE);
			}
			// Each option label is one fifth of the screen width (3/15), so on a 1080-pixel-wide
			// screen it is 3240 / 15 = 216 pixels.
			LinearLayout.LayoutParams menuLinearLayoutParams = new LinearLayout.LayoutParams(
					App.SCREEN_WIDTH * 3 / 15,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			menuLinearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			for (int i = 0; i < len; i++) {
				GoodsInnerInfo tmp = listData.get(i);

				// An empty attribute puts the fixed mild-taste text in place and hides the option
				// row and divider, but a label is still built and added for that entry.
				if (tmp.getmAttribute().equals("")) {
					holder.hotMsg.setText("口味适中");
					holder.linearLayout.setVisibility(View.GONE);
					holder.divPic.setVisibility(View.GONE);
				}

				TextView tv = new TextView(mContext);
				tv.setText(tmp.getmAttribute());
				tv.setTag(tmp.getmID());
				tv.setTextColor(0xff474747);
				tv.setGravity(Gravity.CENTER);
				// The first option gets the checked look and seeds the item's checked id and
				// attribute only when they are null, so a choice made earlier by a tap survives
				// rebinding.
				if (i == 0) {
					if (!isSound) {
						tv.setBackgroundResource(R.drawable.goods_hot_factor_checked);
					} else {
						tv.setBackgroundResource(R.drawable.goods_def_factor_checked);
					}
					if (data.getmCheckedId() == null) {
						data.setmCheckedId(String.valueOf(tv.getTag()));
					}

					if (data.getmCheckedAttr() == null) {
						data.setmCheckedAttr(String.valueOf(tv.getText()));
					}
				} else {
					if (!isSound) {
						tv.setBackgroundResource(R.drawable.goods_hot_factor_uncheck);
					} else {
						tv.setBackgroundResource(R.drawable.goods_def_factor_checked);
					}
				}
				// In the default style, a tap stores the tapped label's tag and text as the item's
				// selection, paints it checked, then resets every other label in the row whose
				// text differs; a label with the same text keeps its background.
				if (!isSound) {
					tv.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							TextView t = (TextView) v;
							data.setmCheckedId(String.valueOf(t.getTag()));
							data.setmCheckedAttr(String.valueOf(t.getText()));
							if (v.isClickable()) {
								v.setBackgroundDrawable(null);
								v.setBackgroundResource(R.drawable.goods_hot_factor_checked);
							}

							for (int i = 0; i < holder.linearLayout
									.getChildCount(); i++) {
								TextView tv = (TextView) holder.linearLayout
										.getChildAt(i);
								if (!t.getText().equals(tv.getText())) {
									tv.setBackgroundDrawable(null);
									tv.setBackgroundResource(R.drawable.goods_hot_factor_uncheck);
								}
							}

						}
					});
				}
				holder.linearLayout.addView(tv, menuLinearLayoutParams);
			}

			// The placeholder is set first so a recycled view does not show the previous item's
			// picture while the loader fetches the large image, which uses the same drawable as
			// its fallback.
			holder.goodPic.setImageResource(R.drawable.default_icon);
			ProApplication.imageLoader.loadBitmap(data.getmLargeImagUrl(),
					holder.goodPic, R.drawable.default_icon);

			// The plus button reads the number back from the count text, adds one and writes it to
			// both the view and the GoodsInfo; Integer.parseInt throws NumberFormatException if
			// that text is not a plain integer.
			holder.add.setOnClickListener(new View.OnClickListener() { // ADD
					@Override
					public void onClick(View arg0) {
						int i = Integer.parseInt(holder.count.getText() + "");
						i++;
						holder.count.setText(i + "");
						data.setmCount(String.valueOf(i));
					}
				});
			// The minus button never goes below 1: a count of 3 becomes 2, while 1 or 0 becomes 1.
			holder.minus.setOnClickListener(new View.OnClickListener() { // DESC
					@Override
					public void onClick(View arg0) {
						int i = Integer.parseInt(holder.count.getText() + "");
						if (i > 1)
							i--;
						else
							i = 1;
						holder.count.setText(i + "");
						data.setmCount(String.valueOf(i));
					}
				});
		}
		// 给他个大小
		ViewGroup.LayoutParams l = convertView.getLayoutParams();
		// The card takes 55% of the screen height and 60% of its width, so a 1920 by 1080 screen
		// gives 1056 by 648 pixels.
		l.height = (int) (App.SCREEN_HEIGHT * 0.55f);
		l.width = (int) (App.SCREEN_WIDTH * 0.6f);
		convertView.setLayoutParams(l);
		convertView.setTag(position);
		return convertView;
	}

	/**
	 * 优化列表项ViewHolder
	 * 
	 */
	public class Holder {
		ImageView goodPic;
		TextView goodPrice;
		TextView goodName;
		TextView add;
		TextView count;
		TextView hotMsg;
		TextView minus;
		/**
		 * The row that receives one generated TextView per inner option; the tap handler walks its
		 * children to repaint them.
		 */
		LinearLayout linearLayout;
		ImageView divPic;
		ImageView hotPic;
	}
}
