/*
 * Shows each Advertisement image in a square cell whose side is 85 percent of App.SCREEN_WIDTH,
 * loading it through the application-wide image loader with a placeholder. Tapping the image opens
 * ImageZoomActivity with the image URL.
 */
package com.evrevia.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.evrevia.android.App;
import com.evrevia.android.R;
import com.evrevia.android.app.ProApplication;
import com.evrevia.android.cache.ImageDownloader;
import com.evrevia.android.model.Advertisement;
import com.evrevia.android.ui.ImageZoomActivity;

import java.util.List;

/**
 * 图片列表的Adapter
 * 
 */
public class ImageGoodsAdapter extends ArrayAdapter<Advertisement> {
	private Context context;

	private ImageDownloader imageDownloader;

	public ImageGoodsAdapter(Context context, int layoutId,
			List<Advertisement> datas) {
		// Resource id 0 is passed because getView inflates mLayoutId itself; the superclass only
		// holds the list for getItem and getCount.
		super(context, 0, datas);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutId = layoutId;
		this.context = context;
		this.imageDownloader = new ImageDownloader(context);
	}

	/**
	 * 控件缓存类
	 */
	private class Holder {
		ImageView imageView;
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
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.activity_gallery_item_img);

			convertView.setTag(holder);
		}
		// 复用已绑定的控件
		else {
			holder = (Holder) convertView.getTag();
		}

		Advertisement data = getItem(position);
		// Reset to the placeholder before loadBitmap runs, so a recycled cell starts from it
		// rather than from the earlier item's image.
		holder.imageView.setImageResource(R.drawable.evrevia_detal_icon);
		ProApplication.imageLoader.loadBitmap(data.getImg(),
				holder.imageView, R.drawable.evrevia_detal_icon);
		final String imgurl = data.getImg();
		// A new listener per bind replaces the old one, so a recycled cell opens the URL of the
		// item it now shows.
		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ImageZoomActivity.class);
				intent.putExtra("imgUrl", imgurl);
				context.startActivity(intent);
			}
		});

		ViewGroup.LayoutParams params = convertView.getLayoutParams();
			// With a screen width of 1080, 1080 * 0.85 gives 918, so the cell is 918 by 918; the
			// int cast truncates any fraction.
			params.height = (int) (App.SCREEN_WIDTH * 0.85f);
			params.width = (int) (App.SCREEN_WIDTH * 0.85f);
			convertView.setLayoutParams(params);

		return convertView;
	}

}
