/*
 * Shows ranking rows of score, masked username and rank from a list of RanKingInfo, recycling row
 * views through a ViewHolder tag. Long usernames are masked by userHidden before display.
 */
package com.evrevia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrevia.android.R;
import com.evrevia.android.model.RanKingInfo;

import java.util.List;

public class RanKingAdapter extends BaseAdapter {
	private List<RanKingInfo> infos;
	private LayoutInflater inflate;

	/**
	 * The inflater is made once from the given context and reused for every row.
	 */
	public RanKingAdapter(Context mContext, List<RanKingInfo> infos) {
		this.infos = infos;
		inflate = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.ranking_style, null);
			holder = new ViewHolder();
			holder.tv_integral = (TextView) convertView
					.findViewById(R.id.style_tv_integral_id);
			holder.tv_username = (TextView) convertView
					.findViewById(R.id.style_tv_username_id);
			holder.tv_ranking = (TextView) convertView
					.findViewById(R.id.style_tv_ranking_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RanKingInfo info = infos.get(position);
		holder.tv_integral.setText(info.getmIntegral());
		// Only the shown text is masked; the RanKingInfo keeps the full username.
		String str_username = userHidden(info.getmUsername());
		holder.tv_username.setText(str_username);

		holder.tv_ranking.setText(info.getmRanking());

		return convertView;
	}

	// 用户名长度不少于11位时，从第6位起以*代替
	private String userHidden(String userName) {
		String strUser = "";
		int len = userName.length();
		// Names of 11 or more characters keep their first five and turn every later one into *, so
		// the length stays the same. For example, "abcdefghijk" becomes "abcde******", while a
		// 10-character name is shown unchanged.
		if (len > 11 || len == 11) {
			for (int i = 0; i < len; i++) {
				if (i > 4) {
					strUser += "*";
				} else {
					strUser += userName.charAt(i);
				}
			}
		} else {
			strUser = userName;
		}
		return strUser;
	}

	/**
	 * Caches the three TextViews found at inflate time so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView tv_integral;
		TextView tv_username;
		TextView tv_ranking;
	}

}
