/*
 * Shows the user's orders from "order_list" and lets each row open its details or share a
 * screenshot through a popup of social platforms. init sends both "order_list" and
 * "get_activity_img". httpSuccess builds an OrderAdapter from the parsed orders and stores the
 * announcement text in content, which the share action reads when a row's share button is pressed.
 * The adapter owns one PopupWindow, created in its constructor. Each press of a share button takes
 * a new screenshot, configures the social service and rebinds the four platform buttons in that
 * popup.
 */
package com.evrevia.android.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evrevia.android.App;
import com.evrevia.android.R;
import com.evrevia.android.app.ProApplication;
import com.evrevia.android.imageUtil.ImageUtil;
import com.evrevia.android.json.JsonAnalytic;
import com.evrevia.android.model.ActivityAnnouncementModel;
import com.evrevia.android.util.AndroidUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.weibo.sdk.android.Weibo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryBillActivity extends BaseActivity {

    private final static String TAG = "HistoryBillActivity";

    private ListView mListView;
    private OrderAdapter mOrderAdapter;
	private static final String SINA_WEIBO_REDIRECT_URL = "http://sns.whalecloud.com";
	private static final String SINA_WEIBO_APP_KEY = "YOUR_SINA_WEIBO_APP_KEY";
	private Weibo mWeibo;
	private IWXAPI api;
	SharedPreferences userSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
		userSetting = getSharedPreferences("hhjLogion", Context.MODE_PRIVATE);
		api = WXAPIFactory.createWXAPI(this, ProApplication.weixinAppId);
        setContentView(R.layout.activity_history_bill);

        mListView = (ListView) findViewById(R.id.listview);

        findViewById(R.id.menu_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        init();
    }

    /**
     * Sends two requests back to back: the order list, limited to one page of up to 1000 entries,
     * and the announcement, which has no parameters.
     */
    private void init() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("page", "1"));
        params.add(new BasicNameValuePair("count", "1000"));
        params.add(new BasicNameValuePair("auth", App.AUTH));
        httpConnector.call("order_list", params);
        httpConnector.call("get_activity_img",null);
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
     * Both requests fail the same way: the error text with a network hint, and no retry.
     */
    @Override
    public void httpFailed(String method, String errorInfo) {
        AndroidUtil.showToast(this, errorInfo + ",请检查您的网络是否连接..");
    }

    @Override
    public void httpSuccess(String method, Object obj) {
        super.httpSuccess(method, obj);

        // Each reply builds a new local list, so orders from an earlier reply are never mixed in.
        if (method.equals("order_list")) {
            ArrayList<Order> orders = new ArrayList<Order>();
            try {
                JSONObject jsonData = new JSONObject(obj.toString());

                // Writes the full raw payload to the log under the tag JSONSTRING.
                Log.i("JSONSTRING",obj.toString());
                JSONArray arrayData = jsonData.getJSONArray("data");

                int length = arrayData.length();
                for (int i = 0; i < length; i++) {
                    Order order = new Order();

                    JSONObject temp = arrayData.getJSONObject(i);
                    // getString throws on a missing key, which jumps to the catch. Appending ""
                    // keeps every field non-null, so the equals checks in getView never run on
                    // null.
                    order.setId(temp.getString("id") + "");
                    order.setOrderNo(temp.getString("order_no") + "");

                    order.setCreateTime(temp.getString("create_time") + "");
                    order.setPayTypeName(temp.getString("paytypename") + "");
                    order.setPayType(temp.getString("paytype") + "");
                    order.setOrderAmount(temp.getString("order_amount") + "");

                    order.setIsPay(temp.getString("is_pay") + "");
                    order.setStatus(temp.getString("status") + "");

                    orders.add(order);
                }

            } catch (JSONException e) {
                // If parsing fails, the orders gathered so far are still shown. Later entries are
                // dropped, and the user is told.
                e.printStackTrace();
                AndroidUtil.showToast(this, "解析数据有误！");
            }

            // Even after a parse error the adapter is built, so an empty list still replaces the
            // old one.
            mOrderAdapter = new OrderAdapter(orders, this);
            mListView.setAdapter(mOrderAdapter);
        }
        // A separate if rather than an else-if; the method names differ, so at most one branch
        // runs for a reply.
        if(method.equals("get_activity_img")){
			// A null model only leaves the share content empty; the orders list stays open.
			ActivityAnnouncementModel model = JsonAnalytic.getActivityAnnouncement(obj.toString());

			if(model==null){
				AndroidUtil.showToast(this,"网络加载失败....");
				return;
			}
			// Only a non-null model reaches this point. Its related content becomes the text that
			// the share button posts.
			content = model.getRelateContent();
			
        }

    }

	/**
	 * Share text for the popup. It starts as "" and is replaced only by a successfully parsed
	 * announcement, so a share pressed before that reply posts empty text.
	 */
	private String content = "";
	/**
	 * Holds one parsed order as strings. Every setter returns this, so calls can be chained.
	 */
	private class Order {
        private String id;
        private String orderNo;
        private String createTime;
        private String payTypeName;
        private String payType;
        private String orderAmount;
        private String isPay;
        private String status;

        public String getId() {
            return id;
        }

        public Order setId(String id) {
            this.id = id;

            return this;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public Order setOrderNo(String orderNo) {
            this.orderNo = orderNo;

            return this;
        }

        public String getCreateTime() {
            return createTime;
        }

        public Order setCreateTime(String createTime) {
            this.createTime = createTime;

            return this;
        }

        public String getPayTypeName() {
            return payTypeName;
        }

        public Order setPayTypeName(String payTypeName) {
            this.payTypeName = payTypeName;

            return this;
        }

        public String getPayType() {
            return payType;
        }

        public Order setPayType(String payType) {
            this.payType = payType;

            return this;
        }

        public String getOrderAmount() {
            return orderAmount;
        }

        public Order setOrderAmount(String orderAmount) {
            this.orderAmount = orderAmount;

            return this;
        }

        public String getIsPay() {
            return isPay;
        }

        public Order setIsPay(String isPay) {
            this.isPay = isPay;

            return this;
        }

        public String getStatus() {
            return status;
        }

        public Order setStatus(String status) {
            this.status = status;

            return this;
        }

    }

	/**
	 * Returns the text after the last path separator. For "dir/b.jpg" lastIndexOf gives 3, so the
	 * result starts at 4 and is "b.jpg". With no separator, -1 + 1 = 0 and the whole string comes
	 * back. Null or empty input returns "".
	 */
	public String getFileName(String filePath) {
		if (TextUtils.isEmpty(filePath))
			return "";
		return filePath.substring(filePath.lastIndexOf(File.separator) + 1);
	}
    /**
     * Binds the orders to rows and owns the share popup that every row's share button uses.
     */
    private class OrderAdapter extends BaseAdapter {

        private ArrayList<Order> orders = new ArrayList<Order>();
        private Context context;
        private LayoutInflater inflate;
        private PopupWindow popupWindow;
        private View share_view;

        /**
         * Copies users into its own list. It also builds the popup once, so all rows share that
         * single window.
         */
        public OrderAdapter(ArrayList<Order> users, Context context) {
            this.orders.clear();
            this.orders.addAll(users);

            this.context = context;
            inflate = LayoutInflater.from(context);

            initPopupWindow();
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position; details are opened by the order's own id, not this one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when the list has no view to recycle. The ViewHolder tag
            // then saves repeated findViewById calls.
            if (convertView == null) {
                convertView = inflate.inflate(
                        R.layout.list_item_history_order, null);
            }

            ViewHolder temp = (ViewHolder) convertView.getTag();
            ViewHolder mHolder;

            if (temp != null) {
                mHolder = temp;
            } else {
                mHolder = new ViewHolder();
                convertView.setTag(mHolder);

                mHolder.mOrderNo = (TextView) convertView
                        .findViewById(R.id.order_no);
                mHolder.mCreateTime = (TextView) convertView
                        .findViewById(R.id.create_time);
                mHolder.mPayType = (TextView) convertView
                        .findViewById(R.id.pay_type);
                mHolder.mOrderAmount = (TextView) convertView
                        .findViewById(R.id.order_amount);
                mHolder.mIsPay = (TextView) convertView.findViewById(R.id.is_pay);
                mHolder.mStatus = (TextView) convertView.findViewById(R.id.status);
                mHolder.raffled = (TextView) convertView
                        .findViewById(R.id.raffled);

            }

            // Final so the click listeners below capture this row's order. They are set again on
            // every bind, so a recycled view always opens the order it now shows.
            final Order order = orders.get(position);
            mHolder.mCreateTime
                    .setText(order.getCreateTime() + "");
            mHolder.mOrderNo.setText(order.getOrderNo() + "");

            // Only "0" and "1" are mapped to labels. Any other value leaves whatever text the
            // recycled view last showed.
            String payType = order.getPayType();
            if (payType.equals("0")) {
                mHolder.mPayType.setText("货到付款");
            } else if (payType.equals("1")) {
                mHolder.mPayType.setText("在线支付");
            }
            // The amount is shown exactly as received, with a currency sign in front.
            mHolder.mOrderAmount.setText("￥" + order.getOrderAmount());
            // Same mapping as the pay type: "0" and "1" get labels, and other values keep the
            // previous text.
            String isPay = order.getIsPay();
            if (isPay.equals("0")) {
                mHolder.mIsPay.setText("未支付");
            } else if (isPay.equals("1")) {
                mHolder.mIsPay.setText("已支付");
            }

            //根据订单状态来填充内容
            mHolder.mStatus.setText(order.getStatus() + "");

            mHolder.raffled.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Toggles the shared popup. Even when it is being closed, the code below still
                    // runs, so a screenshot is taken and the buttons are rebound either way.
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        popupWindow.showAtLocation(v, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    }

                    // The service is looked up and set up for both chat platforms on every press.
                    // The share text is read from content at that moment, not when the row was
                    // bound.
                    UMSocialService mController = UMServiceFactory.getUMSocialService(
                            "com.umeng.share", RequestType.SOCIAL);
                    String appID = "YOUR_WEIXIN_APP_ID";
                    String contentUrl = "http://www.shop.example";
                    mController.getConfig().supportWXPlatform(
                            HistoryBillActivity.this, appID, contentUrl);
                    mController.getConfig().supportWXCirclePlatform(
                            HistoryBillActivity.this, appID, contentUrl);
                    mController.setShareContent(content);
                    share_click(mController);
                }
            });

            // Opens the details screen, passing the order id under the key "order_id".
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, OrderDetailsActivity.class);
                    intent.putExtra("order_id", order.getId());
                    startActivity(intent);

                }
            });
            return convertView;
        }

        /**
         * Builds the popup full width at the content's height. The background drawable together
         * with outside-touchable lets a touch outside close it. Being focusable lets it take key
         * events such as back.
         */
        private void initPopupWindow() {
            share_view = inflate.inflate(R.layout.share_style, null);
            popupWindow = new PopupWindow(share_view,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
        }

        /**
         * Saves a screenshot of the activity to the same file name every time, overwriting the
         * last one. Then it replaces the click listeners of the four platform buttons, so they
         * always use the latest controller and picture.
         */
        private void share_click(final UMSocialService mController) {

            final String picPath = ImageUtil.savePic(
                    ImageUtil.takeScreenShot(HistoryBillActivity.this),
                    ImageUtil.ImageCachePath + "/a.jpg");

            // Both callbacks are empty, so the outcome of a post is ignored.
            final SocializeListeners.SnsPostListener listener = new SocializeListeners.SnsPostListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int eCode,
                                       SocializeEntity entity) {

                }

            };

            ImageView share_sina = (ImageView) share_view
                    .findViewById(R.id.btn_share_sina_id);
            ImageView share_tencent = (ImageView) share_view
                    .findViewById(R.id.btn_share_tencent_id);
            ImageView share_weixin = (ImageView) share_view
                    .findViewById(R.id.btn_share_weixin_id);
            ImageView share_circle = (ImageView) share_view
                    .findViewById(R.id.btn_share_circle_id);

            share_sina.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The screenshot is decoded from picPath at click time, not when the popup
                    // opened.
                    mController.setShareMedia(new UMImage(HistoryBillActivity.this,
                            BitmapFactory.decodeFile(picPath)));

                    mController.postShare(HistoryBillActivity.this,
                            SHARE_MEDIA.SINA, listener);

                    popupWindow.dismiss();
                }
            });

            share_tencent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    mController.setShareMedia(new UMImage(HistoryBillActivity.this,
                            BitmapFactory.decodeFile(picPath)));

                    mController.postShare(HistoryBillActivity.this,
                            SHARE_MEDIA.TENCENT, listener);
                    popupWindow.dismiss();
                }
            });

            share_weixin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Attaches the advertisement image only when that file exists; otherwise this
                    // handler sets no media before posting.
                    if (ProApplication.imgAdvertisement != null && ProApplication.imgAdvertisement.exists()) {
                        mController.setShareMedia(new UMImage(HistoryBillActivity.this,
                                BitmapFactory.decodeFile(ProApplication.imgAdvertisement
                                        .getPath())));
                    }

                    mController.postShare(HistoryBillActivity.this,
                            SHARE_MEDIA.WEIXIN, listener);
                    popupWindow.dismiss();
                }
            });

            share_circle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Same rule as the chat button: the advertisement image is attached only when
                    // its file exists.
                    if (ProApplication.imgAdvertisement != null && ProApplication.imgAdvertisement.exists()) {
                        mController.setShareMedia(new UMImage(HistoryBillActivity.this,
                                BitmapFactory.decodeFile(ProApplication.imgAdvertisement
                                        .getPath())));
                    }
                    mController.postShare(HistoryBillActivity.this,
                            SHARE_MEDIA.WEIXIN_CIRCLE, listener);
                    popupWindow.dismiss();
                }
            });
        }

    }
	/**
	 * Shows a short toast from a string resource id rather than from literal text.
	 */
	private void makeToast(int resId) {

		Toast.makeText(this, resId, Toast.LENGTH_SHORT)
				.show();

	}

    /**
     * Static, so it keeps no reference to the activity; it caches the seven text views of one
     * order row.
     */
    private static class ViewHolder {
        TextView mCreateTime;
        TextView mOrderNo;
        TextView mPayType;
        TextView mOrderAmount;
        TextView mIsPay;
        TextView mStatus;
        TextView raffled;
    }
}
