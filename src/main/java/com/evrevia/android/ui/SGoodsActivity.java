/*
 * Shows the goods of one category in a looping gallery and keeps a shopping cart whose lines live
 * in the list shared through ProApplication. Data flows in two requests: loadAndInitGoodsCategory
 * asks for "category", and httpSuccess turns the reply into mMenus and a row of tabs. Clicking the
 * first tab asks for "product_list", and that reply fills goodsInfoList and rebuilds the gallery.
 * mTotalPrice is shared state changed by adding goods, by the cart adapter's price callback, by
 * clearing the cart and by RefreshHandler. The sliding drawer shows the cart; slidingDrawerOpened
 * swaps which buttons are visible, and a touch listener on the drawer forwards taps to the buttons
 * it covers.
 */
package com.evrevia.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.evrevia.android.App;
import com.evrevia.android.R;
import com.evrevia.android.adapter.GalleryFlowBaseAdapter;
import com.evrevia.android.adapter.ShoppingCartAdapter;
import com.evrevia.android.app.ProApplication;
import com.evrevia.android.model.Cart;
import com.evrevia.android.model.GoodsInfo;
import com.evrevia.android.model.GoodsInnerInfo;
import com.evrevia.android.ui.view.GalleryFlow;
import com.evrevia.android.ui.view.TextProgressBar;
import com.evrevia.android.util.AndroidUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品浏览
 * 
 */
public class SGoodsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Passed to startActivityForResult in relogin; onActivityResult does not check it and reacts
	 * to any result the same way.
	 */
	public static final int REQUEST_CODE = 1;

	/**
	 * Mirrors the last state applied by slidingDrawerOpened, so a repeated call with the same
	 * value changes nothing.
	 */
	private boolean isOpenViewShow = false;
	private LinearLayout mMenuLinearLayout;

	private GalleryFlow mGoodsGallery;
	private GalleryFlowBaseAdapter flowBaseAdapter;
	private List<GoodsInfo> goodsInfoList;
	private TextProgressBar mGoodsBrowserBar;
	/**
	 * Holds the views of the latest category tabs clicked, at most two because TitleClick trims
	 * it. Index 0 is the previous tab and the last entry is the current one, which lets an empty
	 * category fall back to the previous tab.
	 */
	private ArrayList<View> lastClickView = new ArrayList<View>();

	private ListView mGoodsListView;
	private ShoppingCartAdapter mCartsListAdapter;
	private SlidingDrawer mGoodsListDrawer;

	/**
	 * Running cart total, shown on the right button while the drawer is closed and in
	 * mTotalPriceTv while it is open. It is summed from the shared list only in initViews and is
	 * adjusted by deltas everywhere else.
	 */
	private float mTotalPrice;
	private TextView mTotalPriceTv;
	private Button mAddtoCartButton;
	private Button mClearCartButton;
	private RelativeLayout mSlideOpenHandle;
    private ImageView soundForward;
	
	private Button mRightNavigatorButton;
	private Button mLeftNavigatorButton;
	/**
	 * Rows of {id, name} from the category reply. TitleClick compares names by index with the menu
	 * children, which were added in the same order.
	 */
	public static String[][] mMenus = null;
	/**
	 * Count of goods from the last product list; the gallery listener maps positions onto 1..len
	 * with it.
	 */
	private int len;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_sgoods);
		// The views and goodsInfoList must exist before the request is made, because httpSuccess
		// writes into them.
		initViews();
		loadAndInitGoodsCategory();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Handed to the cart adapter; its messages run on the thread that created the activity.
	 */
	RefreshHandler refreshHandler = new RefreshHandler();
	private AdapterView.OnItemSelectedListener goodSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The gallery repeats the goods, so the position wraps onto a 1-based progress: with
			// len 5, position 2000 gives 2000 % 5 + 1 = 1 and position 2003 gives 4.
			mGoodsBrowserBar.setProgress(position % len + 1);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private void initGallery() {
		flowBaseAdapter = new GalleryFlowBaseAdapter(this, R.layout.gallery_item_goods, goodsInfoList);
		mGoodsGallery.setAdapter(flowBaseAdapter);
		mGoodsGallery.setOnItemSelectedListener(goodSelectedListener);
		// Starting at 2000 leaves room to scroll both ways. With the modulo mapping this shows
		// good 2000 % len.
		mGoodsGallery.setSelection(2000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the cart drawer is open, Back or Home only closes it and the key is consumed, so
		// the activity stays.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && mGoodsListDrawer.isOpened()) {
			mGoodsListDrawer.animateClose();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initViews() {
        soundForward = (ImageView)findViewById(R.id.sound_format);
		soundForward.setOnClickListener(this);
		
		mMenuLinearLayout = (LinearLayout) findViewById(R.id.linearLayoutMenu);
		mMenuLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

		mGoodsBrowserBar = (TextProgressBar) findViewById(R.id.goods_progressbar);
		ViewGroup.LayoutParams lp = mGoodsBrowserBar.getLayoutParams();
		// The bar takes 60% of the screen width, e.g. 432 pixels on a 720-pixel screen.
		lp.width = (int) (App.SCREEN_WIDTH * 0.6f);
		mGoodsBrowserBar.setLayoutParams(lp);
		mTotalPriceTv = (TextView) findViewById(R.id.list_total_price);

		mGoodsGallery = (GalleryFlow) findViewById(R.id.goods_gallery_flow);
		goodsInfoList = new ArrayList<GoodsInfo>();

		mRightNavigatorButton = (Button) findViewById(R.id.toolbar_right_btn);
		mRightNavigatorButton.setOnClickListener(rightNavigatorListener);
		
		mAddtoCartButton = (Button) findViewById(R.id.addToCartBtn);
		mAddtoCartButton.setOnClickListener(this);

		mGoodsListDrawer = (SlidingDrawer) findViewById(R.id.sliding);
		mGoodsListDrawer.setOnTouchListener(slideTouchListener);
		mGoodsListDrawer.setOnDrawerOpenListener(slideOpenListener);
		mGoodsListDrawer.setOnDrawerCloseListener(slideCloseListener);
		
		mLeftNavigatorButton = (Button) findViewById(R.id.toolbar_left_btn);
		mLeftNavigatorButton.setOnClickListener(leftNavigatorListener);
		
		mClearCartButton = (Button) findViewById(R.id.clearCart);
		mClearCartButton.setOnClickListener(clearCartListener);
		
		mSlideOpenHandle = (RelativeLayout) findViewById(R.id.cartTitle);
		
		mGoodsListView = (ListView) findViewById(R.id.goods_listview);

		if (ProApplication.getInstance().mOrderedList != null) {
			for (int i = 0; i < ProApplication.getInstance().mOrderedList.size(); i++) {
				Cart c = ProApplication.getInstance().mOrderedList.get(i);
				final int count = c.getCount();
				String price = c.getPrice();
				// prices may carry decimals, e.g. "9.90"
				float priceValue = Float.parseFloat(price);
				mTotalPrice += count * priceValue;
			}
			if (!mGoodsListDrawer.isOpened()) {
				mRightNavigatorButton.setText("￥" + String.valueOf(mTotalPrice));
			} else {
				mTotalPriceTv.setText("￥" + String.valueOf(mTotalPrice));
			}
		} else {
			// Creating an empty shared list lets later code call size, get and add without null
			// checks.
			ProApplication.getInstance().mOrderedList = new ArrayList<Cart>();
		}
		// The adapter reports quantity changes through goodsPriceListener and cart-wide changes
		// through refreshHandler.
		mCartsListAdapter = new ShoppingCartAdapter(ProApplication.getInstance().mOrderedList, this, goodsPriceListener,
				refreshHandler);
		mGoodsListView.setAdapter(mCartsListAdapter);

	}

	

	/**
	 * 加载网络数据，并初始化分类
	 */
	private void loadAndInitGoodsCategory() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("categoryid", "0"));
		params.add(new BasicNameValuePair("visible", "0"));
		// The reply comes back through httpSuccess with method "category".
		httpConnector.call("category", params);
	}

	/**
	 * 设置滑动菜单并绑定监听事件.
	 */
	private void setSlideMenu() {
		// Each tab is a fifth of the screen wide and a tenth tall, with weight 1, e.g. 144 × 72 on
		// a 720-pixel screen.
		LinearLayout.LayoutParams menuLinearLayoutParams = new LinearLayout.LayoutParams(App.SCREEN_WIDTH / 5, App.SCREEN_WIDTH / 10, 1.0f);
		menuLinearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		TextView tvMenu;
		for (int i = 0; i < mMenus.length; i++) {
			tvMenu = new TextView(this);
			tvMenu.setText(mMenus[i][1]);
			// The tag carries the category id that TitleClick sends; the text is the shown name.
			tvMenu.setTag(mMenus[i][0]);
			tvMenu.setTextColor(Color.WHITE);
			tvMenu.setGravity(Gravity.CENTER_HORIZONTAL);
			tvMenu.setOnClickListener(new TitleClick());
			mMenuLinearLayout.addView(tvMenu, menuLinearLayoutParams);
		}
		// A simulated click on the first tab loads its goods and records it as the first entry of
		// lastClickView.
		mMenuLinearLayout.getChildAt(0).performClick();
	}

	/**
	 * 点击添加购物车
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addToCartBtn:
			if (flowBaseAdapter != null && flowBaseAdapter.getCount() > 0) {
				// The bar's progress is 1-based, so progress minus one indexes the current good.
				GoodsInfo info = (GoodsInfo) flowBaseAdapter.getItem(mGoodsBrowserBar.getProgress() - 1);
				if (info != null) {
					// A good without a checked id cannot become a cart line, so it is refused.
					if (info.getmCheckedId() == null) {
						AndroidUtil.showToastAtCenter(this, "你选择的商品不存在或已下架..");
						return;
					}
					Cart cart = new Cart();
					int oldcount = 0;

					// An existing line with the same id is removed and its count is kept in
					// oldcount. The count set inside the loop is then replaced by the assignment
					// below.
					for (int i = 0; i < ProApplication.getInstance().mOrderedList.size(); i++) {
						if (info.getmCheckedId().equals(ProApplication.getInstance().mOrderedList.get(i).getId())) {
							cart.setCount(ProApplication.getInstance().mOrderedList.get(i).getCount() + Integer.parseInt(info.getmCount()));
							oldcount = ProApplication.getInstance().mOrderedList.get(i).getCount();
							ProApplication.getInstance().mOrderedList.remove(i);
							break;
						}
					}
					// E.g. an existing count of 2 plus an info count of "1" gives 3. With no
					// match, oldcount stays 0 and only the new quantity is used.
					if (oldcount != 0) {
						cart.setCount(Integer.parseInt(info.getmCount()) + oldcount);
					} else {
						cart.setCount(Integer.parseInt(info.getmCount()));
					}
					cart.setId(info.getmCheckedId());
					if (info.getmCheckedAttr() != null && !info.getmCheckedAttr().equals("")) {
						cart.setName(info.getmName() + "(" + info.getmCheckedAttr() + ")");
					} else {
						cart.setName(info.getmName());
					}
					cart.setPrice(info.getmSellPrice());
					float price = Float.parseFloat(info.getmSellPrice());
					int count = Integer.parseInt(info.getmCount());
					// The total grows only by the quantity just added, e.g. 1 × 9.9. Formatting
					// with Locale.US keeps a dot separator, so parseFloat can read the rounded
					// value back.
					mTotalPrice += (count * price);
					mTotalPrice = Float.parseFloat(String.format(Locale.US, "%.2f", mTotalPrice));
					if (!mGoodsListDrawer.isOpened()) {
						mRightNavigatorButton.setText("￥" + String.valueOf(mTotalPrice));
					} else {
						mTotalPriceTv.setText("￥" + String.valueOf(mTotalPrice));
					}

					AndroidUtil.showToastAtCenter(this, "添加成功");
					// The merged line is appended, so re-adding a good moves it to the end of the
					// cart.
					ProApplication.getInstance().mOrderedList.add(cart);
					mCartsListAdapter.setData(ProApplication.getInstance().mOrderedList);
					mCartsListAdapter.notifyDataSetChanged();

					mGoodsListDrawer.clearFocus();
					mGoodsGallery.requestFocus();
				}
			} else {
				AndroidUtil.showToastAtCenter(this, "你选择的商品不存在或已下架..");
			}
			break;
		case R.id.sound_format:
			Intent t = new Intent();
			t.setClass(this, SGoodsSoundActivity.class);
			startActivity(t);
			break;
			
		default:
			break;
		}

	}

	/**
	 * 滑动条打开监听事件
	 */
	private SlidingDrawer.OnDrawerOpenListener slideOpenListener = new SlidingDrawer.OnDrawerOpenListener() {
		@Override
		public void onDrawerOpened() {
			// Swaps the visible buttons before the navigator labels change; the flag makes this a
			// no-op when the right button already opened the drawer.
			slidingDrawerOpened(true);

			mLeftNavigatorButton.setText("返回继续购物");
			mRightNavigatorButton.setBackgroundResource(R.drawable.bottom_red);
			mRightNavigatorButton.setGravity(Gravity.CENTER);
			mRightNavigatorButton.setText("去结算");
			
			// The drawer's price text is written on each opening, because an addition made while
			// it was closed only updated the right button.
			mTotalPriceTv.setText("￥" + String.valueOf(mTotalPrice));
			
		}
	};

	/**
	 * 滑动条关闭监听事件
	 */
	private SlidingDrawer.OnDrawerCloseListener slideCloseListener = new SlidingDrawer.OnDrawerCloseListener() {
		@Override
		public void onDrawerClosed() {
			slidingDrawerOpened(false);

			mLeftNavigatorButton.setText("返回上一页");
			mRightNavigatorButton.setBackgroundResource(R.drawable.shopping_car_btn_bg);
			mRightNavigatorButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			// The right button returns to showing the total, including a total zeroed by clearing
			// the cart.
			mRightNavigatorButton.setText("￥" + String.valueOf(mTotalPrice));
			
		}
	};

	/**
	 * 清空购物车
	 */
	private View.OnClickListener clearCartListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Zeroing the total, emptying the shared list and closing the drawer go together; the
			// close listener then shows ￥0.0 on the right button.
			mTotalPrice = 0;
			ProApplication.getInstance().mOrderedList.clear();
			mCartsListAdapter.setData(ProApplication.getInstance().mOrderedList);
			mCartsListAdapter.notifyDataSetChanged();
			mGoodsListDrawer.animateClose();
		}
	};

	/**
	 * 左导航按钮监听事件
	 */
	private View.OnClickListener leftNavigatorListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if ((mGoodsListDrawer != null) && mGoodsListDrawer.isOpened()) {
				mGoodsListDrawer.animateClose();
			} else {
				// With the drawer closed, this screen is handed to activityTaskManager for
				// removal.
				activityTaskManager.removeActivity(SGoodsActivity.this);
			}
		}
	};

	/**
	 * 右导航按钮监听事件
	 */
	private View.OnClickListener rightNavigatorListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mGoodsListDrawer.isOpened()) {
				// Checkout needs at least 50 in the total and a non-null App.AUTH. Otherwise
				// relogin starts the login screen, whose return is handled in onActivityResult.
				if (mTotalPrice < 50) {
					AndroidUtil.showToastAtCenter(SGoodsActivity.this, "你的订单消费不足50元，还不能下单呢.");
				} else {
					if (App.AUTH != null) {
						Intent intent = new Intent(SGoodsActivity.this, PayCenterActivity.class);
						intent.putExtra("orderlist", ProApplication.getInstance().mOrderedList);
						startActivity(intent);
					} else {
						relogin();
					}
				}
			} else {
				if (ProApplication.getInstance().mOrderedList.size() != 0) {
					// Switching the buttons before the animation makes them change at once; the
					// open listener later repeats this harmlessly.
					slidingDrawerOpened(true);
					mGoodsListDrawer.animateOpen();
				} else {
					AndroidUtil.showToastAtCenter(SGoodsActivity.this, "您还没有挑选任何商品");
				}
			}

		}
	};
	private ShoppingCartAdapter.GoodsPriceListener goodsPriceListener = new ShoppingCartAdapter.GoodsPriceListener() {
		@Override
		public void itemMathPrice(float math, int position, int count) {
			// math is a signed delta from the adapter: a total of 20.00 with math -9.9 becomes
			// 10.1. The total is rounded to two decimals and never drops below zero.
			mTotalPrice += math;

			mTotalPrice = Float.parseFloat(String.format(Locale.US, "%.2f", mTotalPrice));
			mTotalPrice = mTotalPrice < 0 ? 0 : mTotalPrice;
			mTotalPriceTv.setText("￥" + String.valueOf(mTotalPrice));
			// The new count is written into the shared line at the adapter's position, so the cart
			// and the list stay in step.
			ProApplication.getInstance().mOrderedList.get(position).setCount(count);
			mCartsListAdapter.setData(ProApplication.getInstance().mOrderedList);
			mCartsListAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * 滑动条切换状态
	 * 
	 * @param open 滑动条是否打开
	 */
	private void slidingDrawerOpened(boolean open) {
		if (isOpenViewShow != open) {
			isOpenViewShow = open;
			if (isOpenViewShow) {
				mAddtoCartButton.setVisibility(View.GONE);
				mSlideOpenHandle.setVisibility(View.VISIBLE);
				soundForward.setVisibility(View.GONE);
			} else {
				mAddtoCartButton.setVisibility(View.VISIBLE);
				mSlideOpenHandle.setVisibility(View.GONE);
				soundForward.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 滑动条触摸监控事件
	 */
	private View.OnTouchListener slideTouchListener = new View.OnTouchListener() {
		// Records whether ACTION_DOWN landed on an active button, so ACTION_UP clicks only for a
		// press that began there and never left.
		private boolean tracked = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isProcessed = false;
			// The rectangles are rebuilt in screen coordinates on each event so they can be
			// compared with raw touch points. The clear button is active while the drawer is open;
			// the add and sound buttons are active while it is closed.
			Rect addRect = getRectOnScreen(mAddtoCartButton);
			Rect clearRect = getRectOnScreen(mClearCartButton);
			Rect soundForwardRect = getRectOnScreen(soundForward);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if ((mGoodsListDrawer.isOpened() && clearRect.contains((int) event.getRawX(), (int) event.getRawY())) || (!mGoodsListDrawer.isOpened() && addRect.contains((int) event.getRawX(), (int) event.getRawY())) || (!mGoodsListDrawer.isOpened() && soundForwardRect.contains((int) event.getRawX(), (int) event.getRawY()))) {
					tracked = true;
					isProcessed = true;
				} else {
					tracked = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Moving off every active button cancels tracking; staying on one keeps consuming
				// the move.
				if (!((mGoodsListDrawer.isOpened() && clearRect.contains((int) event.getRawX(), (int) event.getRawY())) || (!mGoodsListDrawer.isOpened() && addRect.contains((int) event.getRawX(), (int) event.getRawY())) || (!mGoodsListDrawer.isOpened() && soundForwardRect.contains((int) event.getRawX(), (int) event.getRawY())))) {
					tracked = false;
				} else {
					isProcessed = tracked;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (tracked) {
					if (mGoodsListDrawer.isOpened() && clearRect.contains((int) event.getRawX(), (int) event.getRawY())) {
						mClearCartButton.performClick();
						isProcessed = true;
					} else if (!mGoodsListDrawer.isOpened() && addRect.contains((int) event.getRawX(), (int) event.getRawY())) {
						mAddtoCartButton.performClick();
						isProcessed = true;
					}else if (!mGoodsListDrawer.isOpened() && soundForwardRect.contains((int) event.getRawX(), (int) event.getRawY()))
				    {
					   soundForward.performClick();
	                   isProcessed = true;
				    }
				}
				break;
			}
			// Returning true keeps the drawer from treating a forwarded tap as a drag; false lets
			// it handle the touch.
			return isProcessed;
		}
	};

	/**
	 * 处理商品后删除后重新改变滑动条状态
	 *
	 */
	@SuppressLint("HandlerLeak")
	public class RefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A message with arg1 0 empties the total and the shared cart and closes the drawer.
			// Every message refreshes the list.
			if (msg.arg1 == 0) {
				mTotalPrice = 0;
				ProApplication.getInstance().mOrderedList.clear();
				mCartsListAdapter.setData(ProApplication.getInstance().mOrderedList);
				mCartsListAdapter.notifyDataSetChanged();
				mGoodsListDrawer.animateClose();
			}
			mCartsListAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 重新登陆选择跳转
	 */
	void relogin() {
		AndroidUtil.showToast(SGoodsActivity.this, "您还没有登录，请先登录");
		Intent newIntent = new Intent(SGoodsActivity.this, LoginActivity.class);
		startActivityForResult(newIntent, REQUEST_CODE);
	}

	/**
	 * 重写超类的方法
	 */
	@Override
	public void httpFailed(String method, String errorInfo) {
		try {
			// An exception thrown while showing the dialog is swallowed.
			AndroidUtil.showAlertDialog(this, errorInfo + ",请检查您的网络是否连接..");
		} catch (Exception e) {
		}
	}

	@Override
	public void httpStart(String method) {
	}

	@Override
	public void httpSuccess(String method, Object obj) {
		super.httpSuccess(method, obj);
		// method is the name passed to httpConnector.call, which routes each reply to its handler.
		if (method.equals("category")) {
			JSONArray array;
			try {
				// The category reply is a JSON array of objects, each with "id" and "name".
				array = new JSONArray(obj.toString());
				int len = array.length();
				mMenus = new String[len][2];
				for (int i = 0; i < len; i++) {
					mMenus[i][0] = array.getJSONObject(i).getString("id");// 栏目id
					mMenus[i][1] = array.getJSONObject(i).getString("name");// 栏目名称

				}
				setSlideMenu();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (method.equals("product_list")) {
			try {
				// The product reply is an object whose "data" array holds goods; each good has
				// name, sell_price, app_img, is_hot and an "attr" array.
				JSONObject jobj = new JSONObject(obj.toString());
				JSONArray array = jobj.getJSONArray("data");
				len = array.length();
				if (len != 0) {
					mGoodsBrowserBar.setMax(len);
					mGoodsGallery.setSelection(len / 2);
					goodsInfoList.clear();
					for (int i = 0; i < len; i++) {
						GoodsInfo info = new GoodsInfo();
						JSONObject tmp = array.getJSONObject(i);
						JSONArray innerArray = tmp.getJSONArray("attr");
						int innerLen = innerArray.length();
						System.out.println("innerArrayLen:" + innerLen);
						info.setmName(tmp.getString("name"));
						info.setmSellPrice(tmp.getString("sell_price"));
						info.setmLargeImagUrl(tmp.getString("app_img"));
						info.setmHot(tmp.getString("is_hot"));
						// Each good starts with quantity "1", which is what add-to-cart adds.
						info.setmCount("1");
						List<GoodsInnerInfo> innerList = new ArrayList<GoodsInnerInfo>();
						for (int j = 0; j < innerLen; j++) {
							GoodsInnerInfo innerInfo = new GoodsInnerInfo();
							JSONObject tmpInfo = innerArray.getJSONObject(j);
							innerInfo.setmAttribute(tmpInfo.getString("attribute"));
							innerInfo.setmID(tmpInfo.getString("id"));
							innerInfo.setmStart(tmpInfo.getString("start"));
							innerInfo.setmSellPrice(tmpInfo.getString("sell_price"));
							innerInfo.setmSellTotal(tmpInfo.getString("selltotal"));
							innerInfo.setmCommcount(tmpInfo.getString("commcount"));
							innerList.add(innerInfo);
						}
						info.setmInnerInfo(innerList);
						goodsInfoList.add(info);

						// Runs once per parsed good, so the adapter is rebuilt and the selection
						// reset to 2000 each time; the last call sees every good.
						initGallery();
					}
					flowBaseAdapter.notifyDataSetChanged();
				} else {
					AndroidUtil.showToast(this, "Sorry,该类目下暂时没有商品");
					// The gallery keeps its goods, so len stays their count.
					len = goodsInfoList.size();
					// An empty category sends the user back to the category held at index 0 of the
					// click history, unless that is the empty category itself.
					if (lastClickView.get(0) != lastClickView.get(lastClickView.size() - 1))
						lastClickView.get(0).performClick();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		System.out.println("onActivityResult");
		// Any result, including a cancelled login, is judged only by a non-empty App.AUTH. On
		// success the cart goes to PayCenterActivity and this screen is removed.
		if (App.AUTH != null && !App.AUTH.equals("")) {
			Intent intent = new Intent(SGoodsActivity.this, PayCenterActivity.class);
			intent.putExtra("orderlist", ProApplication.getInstance().mOrderedList);
			startActivity(intent);
			activityTaskManager.removeActivity(SGoodsActivity.this);
		} else {
			AndroidUtil.showToast(SGoodsActivity.this, "您还没有登录，请先登录");
		}
	}

	@Override
	protected void onDestroy() {
		// TitleClick checks lastClickView for null, so a late click after this point is ignored.
		lastClickView.clear();
		lastClickView = null;
		super.onDestroy();
	}

	/**
	 * 滑动条选择事件
	 */
	class TitleClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			TextView t = (TextView) v;
			if ((v != null) && (lastClickView != null)) {
				lastClickView.add(v);

				// Keeps only the previous and current tab, e.g. tabs A, B, C leave [B, C].
				if (lastClickView.size() > 2) {
					lastClickView.remove(0);
				}
				if (v.isClickable()) {
					v.setBackgroundResource(R.drawable.slide_item_checked);
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					// The key is sent spelled "categroyid"; count 5000 and attmerge 1 go with each
					// product request.
					params.add(new BasicNameValuePair("categroyid", v.getTag().toString()));
					params.add(new BasicNameValuePair("count", "5000"));
					params.add(new BasicNameValuePair("attmerge", "1"));
					httpConnector.call("product_list", params);
				}
				// 设置menu背景
				for (int i = 0; i < mMenuLinearLayout.getChildCount(); i++) {
					TextView tv = (TextView) mMenuLinearLayout.getChildAt(i);
					if (!t.getText().equals(mMenus[i][1])) {
						tv.setBackgroundResource(R.drawable.slide_item_unchecked);
					}

				}
			}
		}
	}

	/**
	 * getHitRect is relative to the parent, so the parent's screen position is added: a parent at
	 * (0, 1100) and a hit rect (20, 10, 200, 90) give (20, 1110, 200, 1190). Without a View
	 * parent, the view's own location is used.
	 */
	private Rect getRectOnScreen(View view) {
		Rect rect = new Rect();
		int[] location = new int[2];
		View parent = view;
		if (view.getParent() instanceof View) {
			parent = (View) view.getParent();
		}
		parent.getLocationOnScreen(location);
		view.getHitRect(rect);
		rect.offset(location[0], location[1]);
		return rect;
	}
}
