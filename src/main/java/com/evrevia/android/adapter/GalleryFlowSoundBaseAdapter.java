/*
 * Binds product cards for an endlessly scrolling gallery in the same way as the other gallery
 * adapter, folding each virtual position onto the real list and filling name, price, count,
 * picture and a row of option labels from each GoodsInfo. The chosen option and the edited count
 * are written straight back into the shared GoodsInfo objects, so the caller reads them after the
 * user interacts. This variant also hides the total row on every bind and picks the card height
 * from screen-height bands rather than one fixed ratio.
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
import android.widget.TableRow;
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
public class GalleryFlowSoundBaseAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private int mLayoutId;
	private ImageDownloader mImageDownloader;
	private Context mContext;
	/**
	 * Held by reference; getView and its click handlers change the GoodsInfo objects in it.
	 */
	private List<GoodsInfo> datas;
	/**
	 * False unless the four-argument constructor sets it; when true, all option labels share the
	 * default checked background and ignore taps.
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
	public GalleryFlowSoundBaseAdapter(Context context, int layoutId,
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
	public GalleryFlowSoundBaseAdapter(Context context, int layoutId,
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
		// An empty list reports no items; otherwise the huge count lets the gallery scroll without
		// end, and getView wraps each position with the list size.
		return datas.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int number) {
		// Gives null for a null list or an index at or past its end; getView passes an index
		// already reduced by the modulo.
		if (datas != null && datas.size() > number) {
			return datas.get(number);
		}
		return null;
	}

	@Override
	public long getItemId(int id) {
		// The position itself serves as the item id.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			// Inflating against parent without attaching supplies layout params from that parent,
			// which the band-based sizing at the end depends on.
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
			// Only this variant looks up the total row, so the layout it inflates must contain
			// that id.
			holder.rowtab = (TableRow) convertView
					.findViewById(R.id.goods_sum_row);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The total row is hidden on every bind, so this variant never shows it.
		holder.rowtab.setVisibility(View.GONE);
		if (holder != null) {

			// The modulo wraps the virtual position into the real list; an empty list reports no
			// items, so none is asked for.
			final GoodsInfo data = (GoodsInfo) getItem(position % datas.size());
			final List<GoodsInnerInfo> listData = data.getmInnerInfo();
			int len = listData.size();
			holder.goodPrice.setText(data.getmSellPrice());
			holder.goodName.setText(data.getmName());
			holder.count.setText(data.getmCount());
			// The hot marker appears only when the hot flag equals "1".
			if (data.getmHot().equals("1")) {
				holder.hotPic.setVisibility(View.VISIBLE);
			}
			// Labels are 3/15 of the screen width; a 720-pixel screen gives 2160 / 15 = 144 pixels
			// each.
			LinearLayout.LayoutParams menuLinearLayoutParams = new LinearLayout.LayoutParams(
					App.SCREEN_WIDTH * 3 / 15,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			menuLinearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			for (int i = 0; i < len; i++) {
				GoodsInnerInfo tmp = listData.get(i);

				// An empty attribute switches to the fixed mild-taste text and hides the option
				// row and divider, while a label is still added for that entry.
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
				// The first label looks checked and fills the item's checked id and attribute only
				// if they are still null, keeping any selection already made by a tap.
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
				// Taps are handled only in the default style: the tapped label becomes the stored
				// selection and gets the checked look, and each other label with different text is
				// reset to unchecked.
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

			// Shows the placeholder before the asynchronous load so a reused view never shows the
			// old picture; the loader also falls back to it.
			holder.goodPic.setImageResource(R.drawable.default_icon);
			ProApplication.imageLoader.loadBitmap(data.getmLargeImagUrl(),
					holder.goodPic, R.drawable.default_icon);

			// Adds one to the number parsed from the count text and saves it in both the view and
			// the GoodsInfo; text that is not an integer makes Integer.parseInt throw.
			holder.add.setOnClickListener(new View.OnClickListener() { // ADD
					@Override
					public void onClick(View arg0) {
						int i = Integer.parseInt(holder.count.getText() + "");
						i++;
						holder.count.setText(i + "");
						data.setmCount(String.valueOf(i));
					}
				});
			// Subtracts one but floors at 1, so 5 becomes 4 and 1 stays 1.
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
		// Height depends on the screen-height band: 400–499 takes 60%, 800–899 takes 55%, 900 and
		// up takes 50%; any other height keeps the inflated value. For example 480 gives 288, 854
		// gives 469 and 1920 gives 960.
		if(App.SCREEN_HEIGHT >= 400 && App.SCREEN_HEIGHT < 500 ){
			l.height = (int) (App.SCREEN_HEIGHT * 0.6f);
		}else if(App.SCREEN_HEIGHT >= 800 && App.SCREEN_HEIGHT < 900 ){
			l.height = (int) (App.SCREEN_HEIGHT * 0.55f);
		}else if(App.SCREEN_HEIGHT >= 900 ){
			l.height = (int) (App.SCREEN_HEIGHT * 0.5f);
		}
		// Width is always 60% of the screen, so 1080 gives 648.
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
		LinearLayout linearLayout;
		ImageView divPic;
		ImageView hotPic;
		/**
		 * The total row, looked up only in this variant and hidden on each bind.
		 */
		TableRow rowtab;
	}
}
