/*
 * Binds FoodieStory cards for a horizontal pager, each showing a title, story text, a square
 * picture and, on ranking lists, a rank badge. Left and right arrows are hidden on the first and
 * last card, and their taps send message 0 or 1 to the caller's Handler, which decides how to
 * move. Each card is sized from the screen dimensions, with the picture square at 70% of the
 * screen width.
 */
package com.evrevia.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrevia.android.App;
import com.evrevia.android.R;
import com.evrevia.android.app.ProApplication;
import com.evrevia.android.model.FoodieStory;

import java.util.ArrayList;

/**
 * 
 * FoodieStory 列表项适配器
 * 
 */
public class GoodsClassAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<FoodieStory> mfoodiestorys;
	private Context context;
	/**
	 * When true, each card shows a rank badge chosen from the story's rank; otherwise the badge is
	 * hidden.
	 */
	private Boolean isBangdan;
	/**
	 * Receives what 0 for a left-arrow tap and what 1 for a right-arrow tap.
	 */
	private Handler myhandler;


	public GoodsClassAdapter(Context context,
			ArrayList<FoodieStory> foodieStorys, Handler myhandler,Boolean bangdan) {
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mfoodiestorys = foodieStorys;
		this.context = context;
		this.isBangdan = bangdan;
		this.myhandler = myhandler;
	}
	
	
	@Override
	public int getCount() {
		return mfoodiestorys.size();
	}

	@Override
	public Object getItem(int i) {
		// getItem always returns null and getItemId always 0, so the adapter is driven only by
		// position and getCount.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewgroup) {
		//holder 缓存模式
		if (view == null) {
			// Inflated against the parent without attaching, so the view gets layout params that
			// the sizing step below can change.
			view = mInflater
					.inflate(R.layout.item_chgs_goods, viewgroup, false);
		}
		ViewHolder mHolder = null;
		// A missing tag means the view is new, so its child views are looked up once and cached in
		// a fresh holder.
		ViewHolder temp = (ViewHolder) view.getTag();
		if (temp != null) {
			mHolder = temp;
		} else {
			mHolder = new ViewHolder();
			view.setTag(mHolder);
			mHolder.mfoodiestorytext = (TextView) view
					.findViewById(R.id.foodielist_item_text);
			mHolder.mImgUri = (ImageView) view.findViewById(R.id.foodielist_item_img);
			mHolder.leftGaller = (ImageView) view.findViewById(R.id.left_galler_iview);
			mHolder.rightGaller = (ImageView) view.findViewById(R.id.right_galler_iview);
			  mHolder.goods_nameTitle  = (TextView) view.findViewById(R.id.goods_name_title);
			  mHolder.bd_icon_iview  = (ImageView) view.findViewById(R.id.bd_icon_iview);
		}
		FoodieStory fs = mfoodiestorys.get(position);
		// The left arrow is hidden only on the first card and the right arrow only on the last;
		// with a single story both are hidden.
		if(position == 0){
			mHolder.leftGaller.setVisibility(View.GONE);
		}else {
			mHolder.leftGaller.setVisibility(View.VISIBLE);
		}
		if(position == getCount()-1){
			mHolder.rightGaller.setVisibility(View.GONE);
		}else {
			mHolder.rightGaller.setVisibility(View.VISIBLE);
		}
		//榜单图标的显示
		if(isBangdan){
			int bd_iconid = R.drawable.no1icon;
			mHolder.bd_icon_iview.setVisibility(View.VISIBLE);
			// Ranks 1 to 5 map to their own badges; any other rank, such as 0 or 7, falls back to
			// the first badge.
			switch (fs.getRank()) {
				case 1:
					bd_iconid = R.drawable.no1icon;
					break;
				case 2:
					bd_iconid = R.drawable.no2icon;
					break;
				case 3:
					bd_iconid = R.drawable.no3icon;
					break;
				case 4:
					bd_iconid = R.drawable.no4icon;
					break;
				case 5:
					bd_iconid = R.drawable.no5icon;
					break;
				default:
					bd_iconid = R.drawable.no1icon;
					break;
			}
			mHolder.bd_icon_iview.setImageResource(bd_iconid);
		}else{
			mHolder.bd_icon_iview.setVisibility(View.GONE);
		}
		//中间左右移动事件
		mHolder.leftGaller.setOnClickListener(new View.OnClickListener() {
			// 左侧点击事件
			@Override
			public void onClick(View v) {
				myhandler.sendEmptyMessage(0);
			}
		});
		mHolder.rightGaller.setOnClickListener(new View.OnClickListener() {
			// 右侧点击事件
			@Override
			public void onClick(View v) {
				myhandler.sendEmptyMessage(1);
			}
		});
		mHolder.goods_nameTitle.setText(fs.getFood_name());
		mHolder.mfoodiestorytext.setText(fs.getFoodieStr());
		ProApplication.imageLoader
				.loadBitmap(fs.getImgUri(), mHolder.mImgUri, R.drawable.newestmenu);
		// 自适应
		ViewGroup.LayoutParams l = view.getLayoutParams();
		// Cards take 70% of both screen dimensions when layout params exist; a view without them
		// keeps its layout size.
		if (l != null) {
			l.height = (int) (App.SCREEN_HEIGHT * 0.7f);
			l.width = (int) (App.SCREEN_WIDTH * 0.7f);
			view.setLayoutParams(l);
		}
		// The picture is a square sized from the width alone, so a 1080-pixel-wide screen gives
		// 756 by 756 pixels.
		int width = (int) (App.SCREEN_WIDTH * 0.7);
		ViewGroup.LayoutParams picParam = mHolder.mImgUri.getLayoutParams();
		picParam.height = width;
		picParam.width = width;
		mHolder.mImgUri.setLayoutParams(picParam);
		return view;
	}

}
