/*
 * Lists the addresses returned by the "address_list" call in a swipeable list and asks the server
 * to delete an address when its row is swiped away. onCreate wires the list and the back and add
 * buttons, then init sends the list request. httpSuccess parses the reply into Address objects and
 * builds an AddressAdapter around a copy of them. A dismissal queues the row in deleting and sends
 * "address_del". The matching success removes that row from the adapter's own list and redraws; a
 * failure only drops it from the queue and leaves the row in place.
 */
package com.evrevia.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fortysevendeg.android.swipelistview.SwipeListView;
import com.fortysevendeg.android.swipelistview.SwipeListViewListener;
import com.evrevia.android.App;
import com.evrevia.android.R;
import com.evrevia.android.util.AndroidUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAddressActivity extends BaseActivity {

    private final static String TAG = "HistoryAddressActivity";

    private SwipeListView mListView;
    /**
     * Gathers every parsed entry. The adapter copies it, so later removals change only the
     * adapter's list and never this one.
     */
    private ArrayList<Address> addresses = new ArrayList<Address>();
    /**
     * Stays null until an "address_list" reply has been handled. The delete path reaches rows only
     * through this adapter.
     */
    private AddressAdapter mAddressAdapter;
    /**
     * Holds the rows whose deletes are in flight, in the order they were sent; each reply takes
     * the oldest one, so a second swipe before the first reply removes its own row.
     */
    private LinkedList<Address> deleting = new LinkedList<Address>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this activity with the analytics library's error reporting before the layout
        // is set.
        MobclickAgent.onError(this);
        setContentView(R.layout.activity_history_address);

        mListView = (SwipeListView) findViewById(R.id.listview);
        // Of all these callbacks, only onDismiss acts; the other callbacks are left empty on
        // purpose so that opening, moving or clicking a row does nothing.
        mListView.setSwipeListViewListener(new SwipeListViewListener() {
            @Override
            public void onStartOpen(int position, int action, boolean right) {
            }

            @Override
            public void onStartClose(int position, boolean right) {
            }

            @Override
            public void onOpened(int position, boolean toRight) {
            }

            @Override
            public void onMove(int position, float x) {
            }

            @Override
            public void onListChanged() {
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
                // The positions come sorted in reverse, so index 0 is the highest one. Any further
                // positions in the same dismissal get no delete request. The adapter list is not
                // touched here; the row leaves it only when the server reply arrives.
                int length = reverseSortedPositions.length;
                if (length > 0) {
                    Address address = mAddressAdapter.getAddresses().get(
                            reverseSortedPositions[0]);
                    // Queued before the call is made, so the reply handler always finds an entry
                    // to take.
                    deleting.add(address);

                    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                    // The server identifies the row by its id plus the auth token held in App.
                    params.add(new BasicNameValuePair("id", address.getId()));
                    params.add(new BasicNameValuePair("auth", App.AUTH));

                    httpConnector.call("address_del", params);
                }
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
            }

            @Override
            public void onClickFrontView(int position) {
            }

            @Override
            public void onClickBackView(int position) {
            }
        });

        findViewById(R.id.menu_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // Opens NewAddressActivity. init runs only from onCreate, so returning here does not
        // reload the list.
        findViewById(R.id.menu_add_address).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HistoryAddressActivity.this,
                                NewAddressActivity.class);
                        startActivity(intent);
                    }
                });

        // Runs last, after the swipe listener is in place, so deletes can be handled as soon as
        // rows appear.
        init();

    }

    /**
     * Asks for up to 1000 entries in a single page; no other page is ever requested. The reply is
     * handled in httpSuccess under the same method name.
     */
    private void init() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("page", "1"));
        params.add(new BasicNameValuePair("count", "1000"));
        params.add(new BasicNameValuePair("auth", App.AUTH));

        httpConnector.call("address_list", params);
    }

    /**
     * onResume and onPause report to the analytics library in pairs so it can time each visit to
     * this screen.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Only a failed "address_del" pops the queue, which keeps the pending deletes in step with the
     * replies. Any other failure just shows the error text with a network hint.
     */
    @Override
    public void httpFailed(String method, String errorInfo) {
        if (method.equals("address_del")) {
            deleting.poll();
        }
        AndroidUtil.showToast(this, errorInfo + ",请检查您的网络是否连接..");
    }

    @Override
    public void httpSuccess(String method, Object obj) {
        super.httpSuccess(method, obj);
        // Parses each item of the "data" array into an Address, then hands the collected list to a
        // new adapter.
        if (method.equals("address_list")) {
            try {
                // If the payload or any entry fails to parse, the user is told. Entries added
                // before the bad one are kept, and the adapter is still built from whatever was
                // collected.
                JSONObject jsonData = new JSONObject(obj.toString());
                JSONArray arrayData = jsonData.getJSONArray("data");
                int length = arrayData.length();
                for (int i = 0; i < length; i++) {
                    Address address = new Address();

                    JSONObject temp = arrayData.getJSONObject(i);
                    // getString throws JSONException on a missing key, which jumps to the catch.
                    // Appending "" keeps every stored field a non-null String.
                    address.setId(temp.getString("id") + "");

                    address.setDefault(temp.getString("default") + "");

                    address.setAddress(temp.getString("address") + "");
                    address.setPhoneNumber(temp.getString("mobile") + "");
                    address.setName(temp.getString("accept_name") + "");
                    address.setProvinceName(temp.getString("provincetext") + "");
                    address.setCityName(temp.getString("citytext") + "");
                    address.setAreaName(temp.getString("areatext") + "");
                    address.setProvinceName(temp.getString("provincetext") + "");

                    addresses.add(address);
                }
            } catch (JSONException e) {
                AndroidUtil.showToast(this, "解析数据有误！");
            }

            // Each list reply builds a fresh adapter from a copy of addresses. setAdapter replaces
            // any adapter that was there before.
            mAddressAdapter = new AddressAdapter(addresses, this);
            mListView.setAdapter(mAddressAdapter);
        } else if (method.equals("address_del")) {
            // Removal is of the oldest row still waiting for its reply, not by index, so a list
            // changed between the swipe and the reply loses the right row.
            mAddressAdapter.getAddresses().remove(deleting.poll());
            // Redraws the list so the removed row disappears without a new list request.
            mAddressAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds one parsed address entry as plain strings. Every setter returns this, so calls can be
     * chained.
     */
    private class Address {
        private String id;
        private String name;
        private String address;
        private String phoneNumber;
        private String isDefault;
        private String provinceName;
        private String cityName;
        private String areaName;

        public String getId() {
            return id;
        }

        public Address setId(String id) {
            this.id = id;

            return this;
        }

        public String getName() {
            return name;
        }

        public Address setName(String name) {
            this.name = name;

            return this;
        }

        public String getAddress() {
            return address;
        }

        public Address setAddress(String address) {
            this.address = address;

            return this;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public Address setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;

            return this;
        }

        /**
         * isDefault() and getIsDefault() read the same field, and setDefault and setIsDefault both
         * write it.
         */
        public String isDefault() {
            return isDefault;
        }

        public Address setDefault(String isDefault) {
            this.isDefault = isDefault;

            return this;
        }

        public String getIsDefault() {
            return isDefault;
        }

        public Address setIsDefault(String isDefault) {
            this.isDefault = isDefault;

            return this;
        }

        public String getProvinceName() {
            return provinceName;
        }

        public Address setProvinceName(String provinceName) {
            this.provinceName = provinceName;

            return this;
        }

        public String getCityName() {
            return cityName;
        }

        public Address setCityName(String cityName) {
            this.cityName = cityName;

            return this;
        }

        public String getAreaName() {
            return areaName;
        }

        public Address setAreaName(String areaName) {
            this.areaName = areaName;

            return this;
        }
    }

    /**
     * Feeds the swipe list from its own copy of the addresses. The delete handler edits that copy
     * through getAddresses.
     */
    private class AddressAdapter extends BaseAdapter {

        private ArrayList<Address> addresses = new ArrayList<Address>();
        private Context context;

        /**
         * Copies users into this adapter's own list, so the activity's list and this one change
         * independently.
         */
        public AddressAdapter(ArrayList<Address> users, Context context) {
            this.addresses.clear();
            this.addresses.addAll(users);

            this.context = context;
        }

        public ArrayList<Address> getAddresses() {
            return addresses;
        }

        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public Object getItem(int position) {
            return addresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position, so it shifts whenever a row above it is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when the list has no view to recycle. With a null parent,
            // the root layout params from the XML are not applied.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.list_item_history_address, null);
            }

            // The tag caches the ViewHolder, so findViewById runs once per inflated view and not
            // on every bind.
            ViewHolder temp = (ViewHolder) convertView.getTag();
            ViewHolder mHolder;

            if (temp != null) {
                mHolder = temp;
            } else {
                mHolder = new ViewHolder();
                convertView.setTag(mHolder);

                mHolder.mAddressProvinceName = (TextView) convertView
                        .findViewById(R.id.address_province_name);
                mHolder.mAddressCityName = (TextView) convertView
                        .findViewById(R.id.address_city_name);
                mHolder.mAddressAreaName = (TextView) convertView
                        .findViewById(R.id.address_area_name);
                mHolder.mAddressName = (TextView) convertView
                        .findViewById(R.id.address_name);
                mHolder.mAddressUserName = (TextView) convertView
                        .findViewById(R.id.address_user_name);
                mHolder.mAddressUserPhoneNumber = (TextView) convertView
                        .findViewById(R.id.address_user_phone_number);
            }

            // The position indexes the adapter's own list, which already reflects completed
            // deletes.
            Address address = addresses.get(position);

            mHolder.mAddressProvinceName.setText(address.getProvinceName() + "");
            mHolder.mAddressCityName.setText(address.getCityName() + "");
            mHolder.mAddressAreaName.setText(address.getAreaName() + "");
            mHolder.mAddressName.setText(address.getAddress() + "");
            mHolder.mAddressUserName.setText(address.getName() + "");
            mHolder.mAddressUserPhoneNumber.setText(address.getPhoneNumber()
                    + "");

            return convertView;
        }
    }

    /**
     * Static, so it keeps no reference to the activity; it only caches the six text views of one
     * row.
     */
    private static class ViewHolder {
        TextView mAddressProvinceName;
        TextView mAddressCityName;
        TextView mAddressAreaName;
        TextView mAddressName;
        TextView mAddressUserName;
        TextView mAddressUserPhoneNumber;
    }
}
