/*
 * Binds a list of Advertisement items to gallery cells, each showing one image that is filled from
 * the item's image address by the app-wide loader in ProApplication. A cell's image view is looked
 * up once and kept in a Holder tag, so reused cells skip the lookup.
 */
package com.evrevia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.evrevia.android.R;
import com.evrevia.android.app.ProApplication;
import com.evrevia.android.cache.ImageDownloader;
import com.evrevia.android.model.Advertisement;

import java.util.List;

public class AdGalleryAdapter extends ArrayAdapter<Advertisement> {

	private LayoutInflater mInflater;
	private int mLayoutId;

	private ImageDownloader imageDownloader;
	private Context context;

	public AdGalleryAdapter(Context context, int layoutId, List<Advertisement> datas) {
		// Resource id 0 is passed because getView is overridden and inflates mLayoutId itself, so
		// the base class never builds views from a resource.
		super(context, 0, datas);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutId = layoutId;
		this.context = context;
		imageDownloader = new ImageDownloader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutId, parent, false);
			holder = new Holder();
			// The layout given to the constructor must contain this id, or the holder keeps a null
			// image view.
			holder.imageView = (ImageView) convertView.findViewById(R.id.activity_gallery_item_img);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// A recycled view whose tag is null skips binding and is returned as it was.
		if (holder != null) {
			Advertisement data = getItem(position);
			ProApplication.imageLoader.loadBitmap(data.getImg(), holder.imageView);
		}

		return convertView;

	}

	private class Holder {
		ImageView imageView;
	}
}
