/*
 * Lists FoodieStory items as text plus an optional image. The image view is shown, and filled by
 * the app-wide loader with the newestmenu drawable as placeholder, only when the image path has
 * something after its last separator; otherwise it is hidden. Views are looked up once per
 * recycled row and kept in a ViewHolder tag.
 */
package com.evrevia.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrevia.android.R;
import com.evrevia.android.app.ProApplication;
import com.evrevia.android.model.FoodieStory;

import java.io.File;
import java.util.ArrayList;

public class FoodieAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<FoodieStory> mfoodiestorys;
	private Context context;

	public FoodieAdapter(Context c, ArrayList<FoodieStory> m) {
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mfoodiestorys = m;
		context = c;
	}

	@Override
	public int getCount() {
		return mfoodiestorys.size();
	}

	@Override
	public Object getItem(int position) {
		return mfoodiestorys.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_foodie_story, parent, false);
		}
		ViewHolder mHolder = (ViewHolder) convertView.getTag();
		if (mHolder == null) {

			mHolder = new ViewHolder();
			convertView.setTag(mHolder);
			mHolder.mfoodiestorytext = (TextView) convertView.findViewById(R.id.foodielist_item_text);
			mHolder.mImgUri = (ImageView) convertView.findViewById(R.id.foodielist_item_img);
		}

		FoodieStory Fs = mfoodiestorys.get(position);

		mHolder.mfoodiestorytext.setText(Fs.getFoodieStr());
		// For example, "a/b/c.jpg" yields "c.jpg" and shows the image, while "a/b/" yields "" and
		// hides it.
		if (getFileName(Fs.getImgUri()) != null && !getFileName(Fs.getImgUri()).equals("")) {
			mHolder.mImgUri.setVisibility(View.VISIBLE);
			ProApplication.imageLoader.loadBitmap(Fs.getImgUri(), mHolder.mImgUri, R.drawable.newestmenu);
		}else{
			// Hiding is needed because a recycled row may still show the image of an earlier
			// story.
			mHolder.mImgUri.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Returns "" for null or empty input, otherwise the text after the last separator. With no
	 * separator, lastIndexOf gives -1, so the whole string is returned.
	 */
	public String getFileName(String filePath) {
		return TextUtils.isEmpty(filePath) ? "" : filePath.substring(filePath.lastIndexOf(File.separator) + 1);
	}
}
