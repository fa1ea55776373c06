/*
 * Shows the user's coupon box in a dialog and lets them use or drop a coupon. TicketsBoxDialog
 * only applies the box style and layout, while the nested TicketsBox owns one such dialog and
 * registers itself as the HTTP callback of the shared connector. startGetTickets sends the box
 * request, and the callbacks show a progress dialog, parse the returned JSON array into tickets,
 * fill the grid and only then show the box. The drop button sends a give-up request whose success
 * removes the selected ticket, and the use button hands the selected ticket to the caller's
 * listener.
 */
package com.evrevia.android.ui.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evrevia.android.App;
import com.evrevia.android.R;
import com.evrevia.android.adapter.TicketBoxAdapter;
import com.evrevia.android.http.HttpConnector;
import com.evrevia.android.http.HttpHandler;
import com.evrevia.android.model.Ticket;
import com.evrevia.android.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketsBoxDialog extends Dialog {

    public TicketsBoxDialog(Context context) {
        super(context, R.style.Box_Dialog);
        setContentView(R.layout.dialog_tickets_box);
    }


    public static class TicketsBox
            implements HttpHandler.HttpProcessListener,
            TicketBoxAdapter.TicketGiveupListener,
            View.OnClickListener {

        private int mPropid = -1;

        private TicketsBoxDialog mDialog;

        private TicketBoxAdapter mBoxAdapter;
        private ProgressDialog mProgressDialog;

        private DisableScrollGridView mGridView;
        private Button mTicketUseButton;
        private Button mTicketDropButton;
        private Button mCloseDialogButton;

        private OnTicketSelectedListener ticketUsedListener;

        /**
         * The constructor points this shared connector's handler at this box, so responses arrive
         * in the http callbacks below.
         */
        HttpConnector httpConnector = HttpConnector.getInstance();
        Context mContext;

        public TicketsBox(Context context) {
            httpConnector.initHandler(new HttpHandler(this));
            mContext = context;
            initBox();
        }

        public void setOnTicketUsedListener(OnTicketSelectedListener listener) {
            ticketUsedListener = listener;
        }

        /**
         * Only sends the request; the box appears later, from httpSuccess, once the list has been
         * parsed.
         */
        public void startGetTickets() {
            List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
            pairs.add(new BasicNameValuePair("auth", App.AUTH));
            httpConnector.call("guagua_box", pairs);
        }

        public void closeBox() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.cancel();
            }
        }

        public boolean isBoxShowing() {
            return mDialog != null && mDialog.isShowing();
        }

        /**
         * The layout must contain the grid and the three buttons with these ids, because their
         * click listeners are attached right away.
         */
        private void initBox() {
            mDialog = new TicketsBoxDialog(mContext);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(true);

            mGridView = (DisableScrollGridView) mDialog.findViewById(R.id.ticket_box_gridview);
            mTicketUseButton = (Button) mDialog.findViewById(R.id.actionUse);
            mTicketDropButton = (Button) mDialog.findViewById(R.id.actionDrop);
            mCloseDialogButton = (Button) mDialog.findViewById(R.id.actionClose);

            mTicketUseButton.setOnClickListener(this);
            mTicketDropButton.setOnClickListener(this);
            mCloseDialogButton.setOnClickListener(this);
        }


        @Override
        public void httpStart(String method) {
            // Created on the first request and reused afterwards; it is indeterminate, titled
            // please wait, with a message about network communication.
            if (mProgressDialog == null) {
                mProgressDialog = ProgressDialog.show(mContext, "请稍等",
                        "网络通信中...", true);
            } else {
                mProgressDialog.show();
            }
        }

        @Override
        public void httpSuccess(String method, Object obj) {

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            String jsonData = obj.toString();

            // Each element must carry id, img, value, name and end_time; one missing or mistyped
            // field throws, the whole list is discarded and the box is not shown.
            if ("guagua_box".equals(method)) {
                try {
                    JSONArray ticketsArray = new JSONArray(jsonData);
                    List<Ticket> tickets = new ArrayList<Ticket>();

                    for (int i = 0; i < ticketsArray.length(); i++) {
                        JSONObject jObject = ticketsArray.getJSONObject(i);

                        tickets.add(new Ticket(jObject.getInt("id"),
                                jObject.getString("img"),
                                jObject.getDouble("value"),
                                jObject.getString("name"),
                                jObject.getString("end_time")));
                    }

                    // A new adapter replaces any earlier one on each fetch, so the grid shows only
                    // this response's tickets.
                    mBoxAdapter = new TicketBoxAdapter(mContext, tickets);
                    mBoxAdapter.setGiveupListener(this);
                    mGridView.setAdapter(mBoxAdapter);

                    // The box is shown only after the adapter is set, so the button handlers,
                    // which read mBoxAdapter, can run only once it exists.
                    mDialog.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if ("guagua_giveup".equals(method)) {
                // Removes the ticket selected when the response arrives, so this assumes the
                // selection has not changed since the drop request was sent.
                mBoxAdapter.giveupTicket(mBoxAdapter.getSelectedTicketId());
            }

        }

        @Override
        public void httpFailed(String method, String errorInfo) {

            // The error toast appears only while the progress dialog is visible; a failure after
            // it was dismissed shows nothing.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                AndroidUtil.showToast(mContext, errorInfo);
            }
        }

        @Override
        public void onTicketGiveup(int ticketId) {

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actionUse:
                    // With no enabled tickets the box closes with a toast saying no coupon is
                    // available; with none selected, a toast asks the user to pick one first.
                    if (mBoxAdapter.getEnableCount() == 0) {
                        mDialog.cancel();
                        Toast.makeText(mContext, "没有可用的优惠券!", Toast.LENGTH_LONG).show();
                    } else if (mBoxAdapter.getSelectedTicket() == null) {
                        Toast.makeText(mContext, "请先选择一张优惠券!", Toast.LENGTH_LONG).show();
                    } else {
                        // Without a listener, a valid selection does nothing and the box stays
                        // open.
                        if (ticketUsedListener != null) {
                            ticketUsedListener.onTicketSelected(
                                    mBoxAdapter.getSelectedTicket());
                            mDialog.cancel();
                        }
                    }
                    break;
                case R.id.actionDrop:
                    // Nothing is sent while the selected id is -1.
                    if (mBoxAdapter.getSelectedTicketId() != -1) {
                        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
                        pairs.add(new BasicNameValuePair("auth", App.AUTH));
                        pairs.add(new BasicNameValuePair("propid", "" + mBoxAdapter.getSelectedTicketId()));
                        httpConnector.call("guagua_giveup", pairs);
                    }
                    break;
                case R.id.actionClose:
                    closeBox();
                    break;
            }
        }

        /**
         * Receives the ticket chosen with the use button, just before the box is cancelled.
         */
        public static interface OnTicketSelectedListener {
            public void onTicketSelected(Ticket ticket);
        }
    }
}
