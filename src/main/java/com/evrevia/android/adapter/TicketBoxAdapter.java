/*
 * Draws a fixed grid of nine ticket slots, filling the first ones with ticket images from the list
 * and leaving the rest empty and unclickable. Tapping a filled slot selects it. A single selected
 * index is kept in mSelectedPos and drawn with a highlight background on the next redraw.
 * giveupTicket removes a ticket by id and clears the selection.
 */
package com.evrevia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrevia.android.R;
import com.evrevia.android.cache.ImageDownloader;
import com.evrevia.android.model.Ticket;

import java.util.List;

public class TicketBoxAdapter extends BaseAdapter {
	/**
	 * getCount always reports this many slots, so with 3 tickets slots 3 to 8 are empty and
	 * tickets past the ninth are never drawn.
	 */
	private static final int ITEM_NUM = 9;
	private Context mContext;
	private List<Ticket> mTickets;
	/**
	 * Index into mTickets of the selected ticket, or -1 when nothing is selected.
	 */
	private int mSelectedPos = -1;

	private ImageDownloader imageDownloader;
	public TicketBoxAdapter(Context context, List<Ticket> tickets) {
		mContext = context;
		mTickets = tickets;
		imageDownloader = new ImageDownloader(mContext);
	}

	class ViewHolder {
		public ImageButton ticketGiveupButton;
		public TextView name;
		public TextView endTime;
	}

	public Ticket getSelectedTicket() {
		return mSelectedPos != -1 ? mTickets.get(mSelectedPos) : null;
	}

	public int getSelectedTicketId() {
		return mSelectedPos != -1 ? mTickets.get(mSelectedPos).getId() : -1;
	}

	/** 放弃护照 */
	public void giveupTicket(int propid) {
		// Removes the first ticket with the given id; the selection is reset because removal
		// shifts later indexes. With no match nothing changes.
		if (mTickets.size() > 0) {
			for (int i = 0; i < mTickets.size(); i++) {
				if (mTickets.get(i).getId() == propid) {
					mTickets.remove(i);
					mSelectedPos = -1;
					notifyDataSetChanged();
					return;
				}
			}
		}
	}

	/** 放弃公仔的回调 */
	private TicketGiveupListener mGiveupListener;

	/** 放弃公仔的回调 */
	public interface TicketGiveupListener {
		public void onTicketGiveup(int ticketId);
	}

	public void setGiveupListener(TicketGiveupListener giveupListener) {
		mGiveupListener = giveupListener;
	}

	/**
	 * Number of real tickets, unlike getCount, which is always nine; 0 when the list is null.
	 */
	public int getEnableCount() {
		return mTickets != null ? mTickets.size() : 0;
	}

	@Override
	public int getCount() {
		return ITEM_NUM;
	}

	@Override
	public Object getItem(int position) {
		return position != -1 && position < mTickets.size() ? mTickets.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh view per call, so empty slots never keep a listener or image from a filled one.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_ticket_box, null);
		ImageView ticketImg =(ImageView)view.findViewById(R.id.ticketImg);

		// 有护照
		if (position < mTickets.size()) {
			view.setClickable(true);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Redrawing every slot moves the highlight to the tapped one and clears it
					// from the previous one.
					mSelectedPos = position;
					notifyDataSetChanged();
				}
			});
			if (mSelectedPos == position) {
				ticketImg.setBackgroundResource(R.drawable.prize_light_bg);
			} else {
				ticketImg.setBackgroundColor(mContext.getResources().getColor(R.color.full_transparent));
			}
			imageDownloader.download(mTickets.get(position).getImg(), ticketImg);
		} else {
			view.setClickable(false);
		}

		return view;
	}
}
