/*
 * Shows FoodieStory items as large cards with a name title and left and right arrow images. The
 * first card hides its left arrow and the last hides its right arrow. Tapping an arrow sends an
 * empty message to the given handler, 0 for left and 1 for right, so the handler learns only the
 * direction, not the card. Each card is resized to 70% of the screen height and 75% of the screen
 * width.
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
import com.evrevia.android.model.FoodieStory;

import java.util.ArrayList;

public class ExpressionAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<FoodieStory> mfoodiestorys;
	private Context context;
	private Boolean isBangdan;
	private Handler myhandler;

	public ExpressionAdapter(Context c, ArrayList<FoodieStory> m,Handler myhandler,Boolean bangdan) {
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list is kept by reference, so changes to it appear after notifyDataSetChanged.
		mfoodiestorys = m;
		context = c;
		isBangdan=bangdan;
		this.myhandler=myhandler;
	}

	@Override
	public int getCount() {
		return mfoodiestorys.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null and getItemId always returns 0, so callers must read items
		// from the list they passed in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_expression, parent, false);
		}
		viewHolder mHolder = (viewHolder) convertView.getTag();
		if (mHolder == null) {

			mHolder = new viewHolder();
			convertView.setTag(mHolder);
			mHolder.mImgUri = (ImageView) convertView.findViewById(R.id.foodielist_item_img);
			mHolder.leftGaller=(ImageView)convertView.findViewById(R.id.left_galler_iview);
			mHolder.rightGaller=(ImageView)convertView.findViewById(R.id.right_galler_iview);
			mHolder.bd_icon_iview=(ImageView)convertView.findViewById(R.id.bd_icon_iview);
			mHolder.goods_nameTitle=(TextView)convertView.findViewById(R.id.goods_name_title);
		}

		FoodieStory Fs = mfoodiestorys.get(position);
		// With 3 items, position 0 hides the left arrow, 2 hides the right one and 1 shows both; a
		// single item hides both.
		if(position==0)mHolder.leftGaller.setVisibility(View.GONE);else mHolder.leftGaller.setVisibility(View.VISIBLE);
		if(position==(getCount()-1))mHolder.rightGaller.setVisibility(View.GONE);else mHolder.rightGaller.setVisibility(View.VISIBLE);
		mHolder.leftGaller.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myhandler.sendEmptyMessage(0);
			}
		});
		mHolder.rightGaller.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myhandler.sendEmptyMessage(1);
			}
		});
		mHolder.goods_nameTitle.setText(Fs.getFood_name());
		ViewGroup.LayoutParams l = convertView.getLayoutParams();
		// Null params skip sizing. Otherwise a 1920 by 1080 screen gives a card 1344 high and 810
		// wide.
		if (l != null) {
			l.height = (int) (App.SCREEN_HEIGHT * 0.7f);
			l.width=(int)(App.SCREEN_WIDTH*0.75f);
			convertView.setLayoutParams(l);
		}

		return convertView;
	}

	class viewHolder {
		public ImageView mImgUri;
		public TextView goods_nameTitle;
		public ImageView leftGaller;
		public ImageView rightGaller;
		public ImageView bd_icon_iview;
	}

}
