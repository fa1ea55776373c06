/*
 * Shows one order's details: onCreate binds every view, then initConnect sends an "order_info"
 * request with App.AUTH and the "order_id" extra through the shared httpConnector. httpSuccess
 * parses the JSON reply into an OrderDetailsInfo, and setLayoutdata appends each value after its
 * label's layout text and hands the goods list to the inner adapter. listparams then sets the
 * ListView's height to the summed height of its rows. httpFailed only shows a toast, and no retry
 * is made.
 */
package com.evrevia.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrevia.android.App;
import com.evrevia.android.R;
import com.evrevia.android.model.Commodity_list;
import com.evrevia.android.model.OrderDetailsInfo;
import com.evrevia.android.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends BaseActivity
{

	private TextView back_menu,tv_order_no,tv_order_status,tv_order_accept_name,tv_order_delivery_time,tv_order_paytypename,tv_order_freight;
	private TextView tv_order_logistics,tv_send_time,tv_order_mthod,tv_order_total_amount;
	private ListView lv_commodity_info;
	private Context context;
	/**
	 * Filled only by a successful "order_info" reply; setLayoutdata reads it, so it must run only
	 * after parsing has finished.
	 */
	private OrderDetailsInfo orderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetails);
		initLayout();
	}

	private void initLayout()
	{
		tv_order_no = (TextView) findViewById(R.id.tv_order_no_id);
		tv_order_status = (TextView) findViewById(R.id.tv_order_status_id);
		tv_order_accept_name = (TextView) findViewById(R.id.tv_order_accept_name_id);
		tv_order_delivery_time = (TextView) findViewById(R.id.tv_order_delivery_time_id);
		tv_order_paytypename = (TextView) findViewById(R.id.tv_order_paytypename_id);
		tv_order_freight = (TextView) findViewById(R.id.tv_order_freight_id);
		tv_order_logistics = (TextView) findViewById(R.id.tv_order_logistics_id);
		tv_send_time = (TextView) findViewById(R.id.tv_send_time_id);
		lv_commodity_info = (ListView) findViewById(R.id.lv_commodity_info_id);
		tv_order_mthod = (TextView) findViewById(R.id.tv_order_mthod_id);
		tv_order_total_amount = (TextView) findViewById(R.id.tv_order_total_amount_id);
		// Kept so the goods adapter can inflate its rows with this activity as the context.
		context = OrderDetailsActivity.this;
		back_menu = (TextView) findViewById(R.id.menu_back);
		back_menu.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// The request starts only after every view field is assigned, because httpSuccess writes
		// into those fields.
		initConnect();
	}

	private void initConnect()
	{
		// The caller must supply an "order_id" string extra; OrderResultActivity puts it under
		// exactly this key.
		String order_id = this.getIntent().getExtras().getString("order_id");
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("auth", App.AUTH));
		params.add(new BasicNameValuePair("order_id", order_id));
		httpConnector.call("order_info", params);
	}

	@Override
	public void httpFailed(String method, String errorInfo)
	{
		AndroidUtil.showToast(OrderDetailsActivity.this, errorInfo + "," + "请检查您的网络是否连接..");
	}

	@Override
	public void httpSuccess(String method, Object obj)
	{
		// The base class sees every reply before this method filters by method name.
		super.httpSuccess(method, obj);
		if(method.equals("order_info"))
		{
			orderInfo = new OrderDetailsInfo();
			JSONObject tmp = null;
			try
			{
				// Any missing key or wrong type throws JSONException, which is logged and shown to
				// the user; the screen keeps its bare labels.
				tmp = new JSONObject(obj.toString());
				/* order_no字段 */
				orderInfo.setmOrder_no(tmp.getString("order_no"));
				/* status字段 */
				orderInfo.setmOrder_status(tmp.getString("status"));
				/* recipients字段 */
				JSONObject object = tmp.getJSONObject("recipients");
				// Name, address and mobile are joined with commas, e.g. "A", "Road 1" and "555"
				// give "A,Road 1,555".
				orderInfo.setmOrder_accept_name(object.getString("accept_name") + "," + object.getString("address") + ","
						+ object.getString("mobile"));
				/* deliveryinfo字段 */
				JSONObject delivery = tmp.getJSONObject("deliveryinfo");
				orderInfo.setmOrder_delivery_time(delivery.getString("accept_time"));
				orderInfo.setmOrder_paytypename(delivery.getString("paytypename"));
				// Freight is read from the top-level object, not from deliveryinfo. Money is kept
				// as the server's text, so a fractional value is not truncated.
				orderInfo.setmOrder_freight(tmp.getString("real_freight"));
				orderInfo.setmOrder_logistics(delivery.getString("deliver_name"));
				orderInfo.setmOrder_send_time(delivery.getString("send_time"));
				/* good字段 */
				JSONArray array = tmp.getJSONArray("good");
				ArrayList<Commodity_list> mOrder_goods_list = new ArrayList<Commodity_list>();
				int len = array.length();
				JSONObject goodsObject = null;
				Commodity_list goods_info = null;
				for(int i = 0; i < len; i++)
				{
					goodsObject = array.getJSONObject(i);
					goods_info = new Commodity_list();
					// The sort number is the 1-based position in the reply's array, not a server
					// id, so the first good shows as 1.
					goods_info.setmGoods_id(i + 1);
					// The attribute is shown in parentheses after the name, e.g. "Tea" and "large"
					// give "Tea(large)".
					goods_info.setmGoods_name(goodsObject.getString("name") + "(" + goodsObject.getString("attribute") + ")");
					goods_info.setmGoods_num(goodsObject.getInt("num"));
					goods_info.setmGoods_price(goodsObject.getString("price"));
					mOrder_goods_list.add(goods_info);
				}
				orderInfo.setmOrder_goods_list(mOrder_goods_list);
				// Goods total and freight are shown as text, e.g. real_amount "20.00" and
				// real_freight "5.00" give "商品总额:20.00+运费:5.00".
				orderInfo.setmOrder_mthod("商品总额:" + tmp.getString("real_amount") + "+运费:" + tmp.getString("real_freight"));
				orderInfo.setmOrder_total_amount(tmp.getString("order_amount"));
				// The views are filled only after every field has parsed, so an exception part-way
				// through leaves the screen untouched.
				setLayoutdata();
				Log.i("ORDERINFO", orderInfo.toString());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				AndroidUtil.showToast(this, "解析数据有误！");
			}
		}
	}

	private void setLayoutdata()
	{
		// The layout's own text serves as the caption, so each value is appended after three
		// spaces rather than replacing it.
		tv_order_no.setText(tv_order_no.getText().toString() + "   " + orderInfo.getmOrder_no());
		tv_order_status.setText(tv_order_status.getText().toString() + "   " + orderInfo.getmOrder_status());
		tv_order_accept_name.setText(tv_order_accept_name.getText().toString() + "   " + orderInfo.getmOrder_accept_name());
		tv_order_delivery_time.setText(tv_order_delivery_time.getText().toString() + "   " + orderInfo.getmOrder_delivery_time());
		tv_order_paytypename.setText(tv_order_paytypename.getText().toString() + "   " + orderInfo.getmOrder_paytypename());
		tv_order_freight.setText(tv_order_freight.getText().toString() + "   ￥  " + orderInfo.getmOrder_freight());
		tv_order_logistics.setText(tv_order_logistics.getText().toString() + "   " + orderInfo.getmOrder_logistics());
		tv_send_time.setText(tv_send_time.getText().toString() + "   " + orderInfo.getmOrder_send_time());
		lv_commodity_info.setAdapter(new Commodity_Info_Adapter(context, orderInfo.getmOrder_goods_list()));
		tv_order_mthod.setText(tv_order_mthod.getText() + "    " + orderInfo.getmOrder_mthod());
		tv_order_total_amount.setText(tv_order_total_amount.getText() + "    ￥" + orderInfo.getmOrder_total_amount());
		// Must follow setAdapter, because listparams reads the adapter back from the ListView.
		listparams();
	}

	private void listparams()
	{
		// Null when no adapter has been set, in which case the height is left as laid out.
		Commodity_Info_Adapter adapter = (Commodity_Info_Adapter) lv_commodity_info.getAdapter();
		if(adapter != null)
		{
			int totalHeight = 0;
			for(int i = 0; i < adapter.getCount(); i++)
			{
				// Each row is inflated fresh (null convertView) and measured with 0 specs, which
				// is UNSPECIFIED, so it reports its natural height.
				View listItem = adapter.getView(i, null, lv_commodity_info);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = lv_commodity_info.getLayoutParams();
			// Rows plus the dividers between them, e.g. 3 rows of 60px with a 2px divider give 180
			// + 2·2 = 184, then 189 after the extra 5px.
			params.height = totalHeight + (lv_commodity_info.getDividerHeight() * (adapter.getCount() - 1));
			params.height += 5;
			lv_commodity_info.setLayoutParams(params);
		}
	}

	/**
	 * Backs the goods ListView with one row per Commodity_list, holding each row's four TextViews
	 * in a ViewHolder stored as the view's tag.
	 */
	class Commodity_Info_Adapter extends BaseAdapter
	{
		private Context context;
		private ArrayList<Commodity_list> mOrder_goods_list;

		public Commodity_Info_Adapter(Context context, ArrayList<Commodity_list> mOrder_goods_list)
		{
			super();
			this.context = context;
			this.mOrder_goods_list = mOrder_goods_list;
		}

		@Override
		public int getCount()
		{
			return mOrder_goods_list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mOrder_goods_list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Row ids are simply positions, since the goods carry no id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A holder is built only for a newly inflated row; a recycled convertView already
			// carries its holder in its tag.
			if(convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.order_list_item, null);
				ViewHolder holder = new ViewHolder();
				holder.tv_sort = (TextView) convertView.findViewById(R.id.tv_sort_id);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name_id);
				holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num_id);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price_id);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			Commodity_list comm = mOrder_goods_list.get(position);
			// Appending "" turns the int into text; TextView.setText(int) would treat the number
			// as a string resource id.
			holder.tv_sort.setText(comm.getmGoods_id() + "");
			holder.tv_name.setText(comm.getmGoods_name() + "");
			holder.tv_num.setText(comm.getmGoods_num() + "");
			holder.tv_price.setText("￥ " + comm.getmGoods_price());
			return convertView;
		}
	}

	/**
	 * Caches one row's views so getView avoids repeated findViewById calls on recycled rows.
	 */
	class ViewHolder
	{
		TextView tv_sort, tv_name, tv_num, tv_price;
	}
}
