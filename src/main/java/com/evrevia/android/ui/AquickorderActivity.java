/*
 * Runs a quick-order screen: it requests the product catalog, shows it grouped by category in a
 * grid, and lets each tap add one unit of a product to a cart. The cart list goodsCarData feeds
 * two views: the top horizontal strip, which is padded with nameless placeholder entries up to
 * five slots, and the list inside a sliding drawer. The int the_price holds the running total
 * shown in both. Cart changes update both adapters and then serialize the whole list into
 * SharedPreferences, and onCreate reads it back after initUI and the catalog request have run.
 * Checkout needs a total of at least 50 and a logged-in user; otherwise it opens the login screen
 * and retries when that returns success.
 */
package com.evrevia.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.evrevia.android.App;
import com.evrevia.android.R;
import com.evrevia.android.adapter.AquickorderAdapter;
import com.evrevia.android.adapter.GoodsAquickorderGridViewAdapter;
import com.evrevia.android.adapter.Grid_Shopping_CarAdapter;
import com.evrevia.android.model.AquickorderInfo;
import com.evrevia.android.model.Cart;
import com.evrevia.android.task.ForeBackTask;
import com.evrevia.android.util.AndroidUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back and cart buttons, wired in initUI, and as the item
 * listener for the catalog grid, wired in add_goods_classification.
 */
@SuppressLint("HandlerLeak")
public class AquickorderActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener
{
	
	private GridView goodsGridView;
	private Button btn_back_menu;
	private  Grid_Shopping_CarAdapter shopping_car_adapter;
	private Button btn_shopping_car;    									//快速下单右上角打开购物车抽屉的按钮
	private TextView tv_the_price;											//快速下单右上角的显示价格的TextView
	/**
	 * Catalog products in display order, filled by add_goods_classification; onItemClick indexes
	 * into it by grid position, so it must keep the same order the grid adapter was given.
	 */
	private List<AquickorderInfo> goodsData = new ArrayList<AquickorderInfo>();
	private  SharedPreferences goods_shared;
	/**
	 * Holds real entries plus placeholders; the code tells them apart by getM_name() being null.
	 */
	private ArrayList<AquickorderInfo> goodsCarData = new ArrayList<AquickorderInfo>();     //快速下单的商品栏中的数据
	private GridView goodsCarGridView;    									//店铺顶部布局文件中的有关于购物车部分的Grid
	private ViewGroup.LayoutParams params; 									//控制布局的大小
	private HorizontalScrollView topScrollViewCar;
	/**
	 * Adjusted step by step on taps, long presses and adapter callbacks, and recomputed from
	 * scratch only when the cart is restored in onCreate.
	 */
	private int the_price = 0;
	/**
	 * Also the slot count at which the strip starts to widen, since itemWidthAndHeight is the
	 * screen width split five ways.
	 */
	private final int MAX_ORDER_DEFAULT = 5;								//缺省的商品列表展示项
	private int itemWidthAndHeight = 0;
	private Button mLeftNavigatorButton;		//The left button of non-order state, or the right button of order state.
	private Button mRightNavigatorButton;		//The right button of non-order state, or the left button of order state.
	private ImageView m_iv_caqk;    //清空购物车显示图片
	
	private ListView mGoodsListView;
	private SlidingDrawer mGoodsListDrawer;
	private AquickorderAdapter mCartsListAdapter;
	private Button mClearCartButton;
	/**
	 * Handed to the drawer adapter in initUI; a message whose arg1 is 0 resets the whole cart.
	 */
	RefreshHandler refreshHandler = new RefreshHandler();
	private TextView mTotalPriceTv;  		//order listview fooder totalprice


	/**
	 * Callback from the drawer adapter when an item's amount changes; it receives the price
	 * change, the item and its new amount.
	 */
	private final AquickorderAdapter.GoodsPriceListener goodsPriceListener = new AquickorderAdapter.GoodsPriceListener()
	{

		@Override
		public void itemMathPrice(float price, AquickorderInfo c, int amount) {		
			// The compound assignment narrows the float sum back to int, so fractions are dropped:
			// a total of 10 plus a change of 2.5 becomes 12.
			the_price += price;
			mTotalPriceTv.setText("￥" + String.valueOf(the_price));

			for (int i = 0; i < goodsCarData.size(); ++i)
			{
				AquickorderInfo info = goodsCarData.get(i);
				// Entries are matched by product id, and only the first match is touched because
				// of the break below.
				if (info.getM_id() != c.getM_id())
				{
					continue;
				}
				
				// A new amount of 0 drops the entry from the cart; any other amount replaces its
				// count.
				if (0 != amount)
				{
					info.setM_count(amount);
				}
				else
				{
					// The break right after this removal means the shifted index is never used
					// again.
					AquickorderActivity.this.goodsCarData.remove(info);
				}
				
				break;
			}
			shopping_car_adapter.notifyDataSetChanged(itemWidthAndHeight);
			mCartsListAdapter.notifyDataSetChanged();
			saveToPreferences(goodsCarData, "data");
		}
		
	};
	
	
	
	/**
	 * 当抽屉打开的时候，需要更改导航按钮的显示
	 */
	private final SlidingDrawer.OnDrawerOpenListener slideOpenListener = new SlidingDrawer.OnDrawerOpenListener()
	{

		// Switches the bottom bar to its order-state labels and refreshes the footer total each
		// time the drawer opens.
		@Override
		public void onDrawerOpened()
		{
			//设置左右按钮的显示内容
			mLeftNavigatorButton.setText("返回继续购物");
			mRightNavigatorButton.setBackgroundResource(R.drawable.bottom_red);
			mRightNavigatorButton.setGravity(Gravity.CENTER);
			mRightNavigatorButton.setText("去结算");
			
			//set the total price
			mTotalPriceTv.setText("￥" + String.valueOf(the_price));
			
		}
		
	};
	

	/**
	 * 设置触摸事件处理代码，如果触摸在“清空”按钮上，则执行performClick
	 */
	private final View.OnTouchListener slideTouchListener = new View.OnTouchListener()
	{
		// True only while a press that began on the clear button, with the drawer open, is still
		// on it.
		private boolean tracked = false;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consume = false;
			// Recomputed on every event in screen coordinates so it can be compared with the raw
			// touch position, which does not depend on the drawer's scroll or offset.
			Rect clearRect = getRectOnScreen(mClearCartButton);
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					// A press counts only when the drawer is open and it lands inside the button's
					// screen rectangle; it is then consumed so the drawer does not start a drag.
					if (mGoodsListDrawer.isOpened() && clearRect.contains((int) event.getRawX(), (int) event.getRawY()))
					{
						tracked = consume = true;
					}
					else
					{
						tracked = false;
					}
					break;
					
				case MotionEvent.ACTION_UP:
					// The click fires only if the press started on the button and never left it:
					// down inside, move out, back in and up does nothing, because the move out
					// cleared tracked.
					if (tracked && mGoodsListDrawer.isOpened() && clearRect.contains((int) event.getRawX(), (int) event.getRawY()))
					{
						mClearCartButton.performClick();
						consume = true;
					}
					break;
					
				case MotionEvent.ACTION_MOVE:
					if (mGoodsListDrawer.isOpened() && clearRect.contains((int) event.getRawX(), (int) event.getRawY()))
					{
						consume = tracked;
					}
					else
					{
						tracked = false;
					}
					break;
				default:
					break;
			}
			
			// Returning false for other touches leaves them to the drawer's own handling, so
			// dragging the handle still works.
			return consume;
		}
		
	};
	
	/**
	 * 清空个人购物车的所有购物项
	 */
	private final View.OnClickListener clearCartListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Resets the total and the lists, closes and hides the drawer, and saves the emptied
			// cart.
			the_price = 0;
			goodsCarData.clear();
			mCartsListAdapter.setData(goodsCarData);
			mCartsListAdapter.notifyDataSetChanged();
			goodsCarData.clear();
			// Refills five placeholders and builds a new strip adapter, so the next line notifies
			// that new adapter; the saved cart therefore holds five placeholders, not an empty
			// list.
			initShoppingCarDefaultUI(0);
			shopping_car_adapter.notifyDataSetChanged();
			mGoodsListDrawer.animateClose();
			mGoodsListDrawer.setVisibility(View.GONE);
			// Adding 0.0 turns the int into a double, so the label reads ￥0.0.
			tv_the_price.setText("￥" + (the_price + 0.0));
			saveToPreferences(goodsCarData, "data");
		}
	
	};
	
	private final SlidingDrawer.OnDrawerCloseListener slideCloseListener = new SlidingDrawer.OnDrawerCloseListener ()
	{

		@Override
		public void onDrawerClosed()
		{
			// The drawer stays hidden until the cart button shows it again; this label gets the
			// bare number without the ￥ prefix.
			mGoodsListDrawer.setVisibility(View.GONE);
			tv_the_price.setText(the_price + "");
		}
		
	};
	
	private final View.OnClickListener leftNavigatorListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// With the drawer open the left button only closes it; otherwise it hands this
			// activity to activityTaskManager.removeActivity.
			if (mGoodsListDrawer != null && mGoodsListDrawer.isOpened())
			{
				mGoodsListDrawer.animateClose();
			}
			else
			{
				activityTaskManager.removeActivity(AquickorderActivity.this);
			}
		}
		
	};
	
	private final View.OnClickListener rightNavigatorListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Totals under 50 are refused with a toast before login is even checked.
			if(the_price < 50)
				 AndroidUtil.showToastAtCenter(AquickorderActivity.this,"你的订单消费不足50元，还不能下单呢.");
			else
			{
				// A null App.AUTH means not logged in; relogin starts LoginActivity with request
				// code 1, and onActivityResult reruns this listener on success.
				if(App.AUTH != null){
					//提交订单
					Intent intent = new Intent(AquickorderActivity.this,PayCenterActivity.class);
					ArrayList<Cart> innerList= new ArrayList<Cart>();
					for(int i=0; i < goodsCarData.size(); ++i){
						Cart innerInfo = new Cart();
						AquickorderInfo info = goodsCarData.get(i);
						// Copying stops at the first entry priced 0, so nothing after it in the
						// cart is sent.
						if(info.getM_price() == 0)
							break;
						innerInfo.setCount(info.getM_count());
						innerInfo.setId(info.getM_id()+"");
						innerInfo.setName(info.getM_name());
						innerInfo.setPrice(info.getM_price()+"");
						innerList.add(innerInfo);
					}
					
					// Prices were stored as strings above and are parsed back to int for this
					// check.
					for(int j = 0; j < innerList.size();++j){
						if(Integer.valueOf(innerList.get(j).getPrice()) == 0){
							innerList.remove(j);
						}
					}
					
					// An ArrayList goes through the Serializable overload of putExtra, so its Cart
					// elements are serialized with it.
					intent.putExtra("orderlist", innerList);
					intent.putExtra("from", "Aquickorder");
					startActivity(intent);
				}else{
					relogin();
				}
				
			}
		}
		
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean consume = false;
		
		// Back or Home while the drawer is open only closes the drawer and consumes the key; every
		// other case goes to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && mGoodsListDrawer.isOpened())
		{
			consume = true;
			mGoodsListDrawer.animateClose();
		}
		else
		{
			consume = super.onKeyDown(keyCode, event);
		}
		
		return consume;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aquickorder);

		// One strip slot is a fifth of the screen: a width of 1080 gives 216 per item.
		itemWidthAndHeight = App.SCREEN_WIDTH / MAX_ORDER_DEFAULT;
		// initUI must run first, because it creates the views and adapters that the catalog
		// response and the restore below use.
		initUI();
		initData();
		String folderName="data";
		//restore the order list
		try
		{
			// Any failure while reading is swallowed by the outer catch, leaving the cart as
			// initUI built it.
			ArrayList<AquickorderInfo> infos = loadFromPreferences(folderName);
		if(infos != null && infos.size() > 0){
				// The restored list, placeholders included, replaces the default placeholders
				// rather than being added to them.
				this.goodsCarData.clear();
				this.goodsCarData.addAll(infos);
				this.shopping_car_adapter.notifyDataSetChanged();
				// onFore sizes the strip to one column per adapter item at itemWidthAndHeight
				// each, and rebuilds the total from the restored entries.
				new ForeBackTask(true)
				{
					@Override
					public void onFore() {
						//按购物车项数调整Grid的总宽度
						ViewGroup.LayoutParams params = AquickorderActivity.this.goodsCarGridView.getLayoutParams();
						AquickorderActivity.this.goodsCarGridView.setNumColumns(shopping_car_adapter.getCount());
						params.width = itemWidthAndHeight*goodsCarData.size();
						AquickorderActivity.this.goodsCarGridView.setLayoutParams(params);
						shopping_car_adapter.notifyDataSetChanged();
						AquickorderActivity.this.goodsCarGridView.invalidate();
						// The total is summed from scratch: entries of 2 × 30 and 1 × 25 give 85,
						// shown as ￥85.0.
						the_price=0;
						for(AquickorderInfo info:infos)
						{
							the_price += info.getM_count()*info.getM_price();
						}
						tv_the_price.setText("￥"+(the_price+0.0));
						mCartsListAdapter.setData(goodsCarData);
						mCartsListAdapter.notifyDataSetChanged();
					}

					@Override
					public void onBack() {
						try {
 							Thread.sleep(1000);
 						} catch (InterruptedException e) {
 						}
					}
				};
		}
		}catch(Exception e){}
		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Session start and pause are reported to the Umeng analytics agent.
		MobclickAgent.onResume(this);
	}


	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
	private void initUI()
	{
		// Looks up the views, attaches the listeners, and builds the drawer adapter and the
		// default cart strip.
		mTotalPriceTv = (TextView)findViewById(R.id.list_total_price);
		
		mRightNavigatorButton = (Button)findViewById(R.id.toolbar_right_btn);
		mRightNavigatorButton.setOnClickListener(rightNavigatorListener);
		
		mLeftNavigatorButton = (Button)findViewById(R.id.toolbar_left_btn);
		mLeftNavigatorButton.setOnClickListener(leftNavigatorListener);
		
		mGoodsListView = (ListView)findViewById(R.id.goods_listview);
		mGoodsListDrawer = (SlidingDrawer)findViewById(R.id.slidingsq);
		mGoodsListDrawer.setOnDrawerOpenListener(slideOpenListener);
		mGoodsListDrawer.setOnDrawerCloseListener(slideCloseListener);
		// Lets taps on the clear button reach it even though it sits inside the drawer.
		mGoodsListDrawer.setOnTouchListener(slideTouchListener);
		
		
		goodsGridView = (GridView)findViewById(R.id.gv_list_one_id);
		goodsGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));		//so the grid item does not show a selection background
		mClearCartButton = (Button) findViewById(R.id.sqclearCart);
		mClearCartButton.setOnClickListener(clearCartListener);
		
		Log.i("TAG", "initLayout................................");
		
		mGoodsListView = (ListView)findViewById(R.id.goods_listview);
		// The drawer adapter is built over the list that exists at this point.
		mCartsListAdapter = new AquickorderAdapter(goodsCarData, this,goodsPriceListener,refreshHandler);
		mGoodsListView.setAdapter(mCartsListAdapter);
		// From here goodsCarData is a new list; the drawer adapter keeps the one it was given
		// until a later setData call passes it the current list.
		goodsCarData = new ArrayList<AquickorderInfo>();
		//初始化
		btn_back_menu = (Button)findViewById(R.id.goods_back_btn);
		btn_shopping_car = (Button)findViewById(R.id.goods_shoppingcart_btn);
		tv_the_price = (TextView)findViewById(R.id.goods_totlaprice_tv);
		
		topScrollViewCar = (HorizontalScrollView)findViewById(R.id.top_shopiing_car_id);
		btn_back_menu.setOnClickListener(this);
		btn_shopping_car.setOnClickListener(this);
		//初始化横行的顶部布局栏的购物车信息
		initShoppingCarDefaultUI(0);
		
		initcaqk();
		
	}

	private void initcaqk() {

		m_iv_caqk =(ImageView)findViewById(R.id.iv_caqk_id);
		// Stays hidden until the catalog arrives; caskVisible shows it then.
		m_iv_caqk.setVisibility(View.INVISIBLE);
	}

	//横行的顶部布局栏的购物车信息
	private void initShoppingCarDefaultUI(int index)
	{
		// Appends placeholders from slot index up to slot 4: an index of 2 adds three, and an
		// index above 4 adds none and skips all the setup below.
		if(index > 4)
			return;
		goodsCarGridView = (GridView) findViewById(R.id.grid_top_shopping_car);
		AquickorderInfo info = null;
		for(int i = index;i < MAX_ORDER_DEFAULT;++i)
		{
		   info = new AquickorderInfo();
		   info.setM_item_bg(R.drawable.tjgw);
		   goodsCarData.add(info);
		}
		// Each call creates a new adapter and a new long-press listener, replacing the previous
		// ones.
		shopping_car_adapter = new Grid_Shopping_CarAdapter(this,goodsCarData);
		goodsCarGridView.setAdapter(shopping_car_adapter);
		//长按移除购物车中的商品
		goodsCarGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// Placeholders have no name; a long press on one is consumed and changes nothing.
				if(goodsCarData.get(position).getM_name() == null){
					return true;
				}
				
				Vibrator vibra = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
				vibra.vibrate(50);
				// Removes the whole line at once: an entry priced 12 with a count of 3 takes 36
				// off the total.
				the_price = the_price - goodsCarData.get(position).getM_price()*goodsCarData.get(position).getM_count();
				goodsCarData.remove(goodsCarData.get(position));
				mCartsListAdapter.setData(goodsCarData);
				mCartsListAdapter.notifyDataSetChanged();
				tv_the_price.setText("￥" + (the_price + 0.0));
				//when an item in the middle is removed, the width changes
				if(shopping_car_adapter.getCount()>MAX_ORDER_DEFAULT)
				{
					ViewGroup.LayoutParams params = goodsCarGridView.getLayoutParams();
					goodsCarGridView.setNumColumns(shopping_car_adapter.getCount());
					params.width = itemWidthAndHeight * goodsCarData.size();
					goodsCarGridView.setLayoutParams(params);
				}
				shopping_car_adapter.notifyDataSetChanged();
				goodsCarGridView.invalidate();
				// Refills placeholders from the adapter's count: if it reports four items, one
				// placeholder is added, and above four none is.
				initShoppingCarDefaultUI(shopping_car_adapter.getCount());
				
				saveToPreferences(goodsCarData, "data");//改变购物车内商品数目存入SharedPreferences

				// Returning false reports this long press as not consumed, unlike the placeholder
				// case above.
				return false;
			}
			
		});
		
		//延时调整购物车Grid的列数和宽度
		new ForeBackTask(true)
		{
			@Override
			public void onFore() {
				// Resets the strip to full screen width, with one column per adapter item.
				ViewGroup.LayoutParams params = goodsCarGridView.getLayoutParams();
				goodsCarGridView.setNumColumns(shopping_car_adapter.getCount());
				params.width = App.SCREEN_WIDTH;
				goodsCarGridView.setLayoutParams(params);
				shopping_car_adapter.notifyDataSetChanged();
				goodsCarGridView.invalidate();
			}

			@Override
			public void onBack() {
				try {
						// The one-second sleep in onBack is the delay before onFore adjusts the
						// grid.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
			}
		};
	}
	
	public void onClick(View v)
	{    
		// The back button finishes the activity, and the cart button shows the drawer and opens it
		// if it is shut.
		switch(v.getId())
		{
			case R.id.goods_back_btn:
				AquickorderActivity.this.finish();
				break;
			case R.id.goods_shoppingcart_btn:
				mGoodsListDrawer.setVisibility(View.VISIBLE);
				if (!mGoodsListDrawer.isOpened())
				{
					mGoodsListDrawer.animateOpen();
				}
				break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Each tap adds one unit, so its price goes straight onto the total: 40 plus a product at
		// 18 shows ￥58.0.
		AquickorderInfo innerInfo = goodsData.get(position);
		the_price += innerInfo.getM_price();
		tv_the_price.setText("￥"+(the_price+0.0));
		addGoodsData(innerInfo);
	}
	

	
	@Override
	public void httpSuccess(String method, Object obj)
	{
		super.httpSuccess(method,obj);
		// The hint image is shown as soon as any catalog response arrives, before parsing.
		caskVisible();
		List<AquickorderInfo> aquickorInfo = new ArrayList<AquickorderInfo>();
		try {
			// Each array element becomes one AquickorderInfo; a JSONException stops the loop but
			// keeps the products parsed before it.
			JSONArray array = new JSONArray(obj.toString());
			for(int j=0,len = array.length();j < len;++j){
				AquickorderInfo innerInfo = new AquickorderInfo();
				JSONObject tmpInfo = array.getJSONObject(j);
				innerInfo.setM_id(tmpInfo.getInt("id"));
				innerInfo.setM_name(tmpInfo.getString("name"));
				innerInfo.setM_price(tmpInfo.getInt("sell_price"));
				innerInfo.setM_attribute(tmpInfo.getString("attribute"));
				// Only 0 and 1 set the hot flag; any other value leaves it as the model's default.
				if(Integer.parseInt(tmpInfo.get("is_hot").toString()) == 0)
				{
					innerInfo.setM_ishot(false);
				}
				else if(Integer.parseInt(tmpInfo.get("is_hot").toString()) == 1)
				{
					innerInfo.setM_ishot(true);
				}
				// The category id is kept as a string, and goods_classification parses it back to
				// an Integer.
				innerInfo.setM_category_id(tmpInfo.getInt("category_id")+"");
				
				aquickorInfo.add(innerInfo);
				
			}
			mCartsListAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		goods_classification(aquickorInfo);
	}
	
	//显示提示图片，3秒后淡出隐藏
	private void caskVisible() {

		 // Shows the hint image and, three seconds later, fades it out and hides it.
		 m_iv_caqk.setVisibility(View.VISIBLE);
		 // The Handler is bound to the thread that runs caskVisible, so the animation runs there
		 // and not on the sleeping thread.
		 final Handler myHandler = new Handler(){public void handleMessage(Message msg) {
			    super.handleMessage(msg);
	            final Animation anim = AnimationUtils.loadAnimation(AquickorderActivity.this, R.anim.bmap_icon_alapha);
	            AnimationSet set = new AnimationSet(true);
	            set.addAnimation(anim);
	            set.setAnimationListener(new Animation.AnimationListener() {
	                public void onAnimationStart(Animation animation) {
	                }
	 
	                public void onAnimationRepeat(Animation animation) {
	                }
	 
	                public void onAnimationEnd(Animation animation) {
							 m_iv_caqk.setVisibility(View.GONE);
	                }
	            });
	            m_iv_caqk.startAnimation(set);
	 
		  }
		 };
	 	 // The worker thread only waits; it hands control back through the Handler message.
	 	 new Thread( new Runnable(){public void run() {
	  		try {
	  			Thread.sleep(3000);
	  		} catch (InterruptedException e) {
	  		}
	            Message msg = new Message();
	            msg.what = 0;
	            myHandler.sendMessage(msg);//3秒后发送一个msg给myHandler
		 }
		 }).start();
		

	}
	@Override
	public void httpFailed(String method,String errorInfo)
	{
		 try{
			 // Any failure while showing the dialog is swallowed.
			 AndroidUtil.showAlertDialog(this, errorInfo + ",请检查您的网络是否连接..");
		 }catch (Exception e) {
			 
		 }
	}
	
	private void addGoodsData(AquickorderInfo info){
		int goods_id = info.getM_id();
		boolean flag = false;
		for(int i = 0;i < goodsCarData.size();++i)
		{
			 // A product already in the cart only has its count raised by one. Otherwise the first
			 // empty placeholder slot before any match is filled with a field-by-field copy of the
			 // product. Only when neither exists is a new copy appended (the catalog item itself
			 // never enters the cart, so cart counts leave it untouched).
			 if(goodsCarData.get(i).getM_id() == goods_id)
			 {
				 goodsCarData.get(i).setM_count(goodsCarData.get(i).getM_count()+1);
				 flag = true;
				 break;
			 }else if(goodsCarData.get(i).getM_name()  == null)
			 {
				 goodsCarData.get(i).setM_attribute(info.getM_attribute());
				 goodsCarData.get(i).setM_category_id(info.getM_category_id());
				 goodsCarData.get(i).setM_count(info.getM_count());
				 goodsCarData.get(i).setM_id(info.getM_id());
				 goodsCarData.get(i).setM_ishot(info.isM_ishot());
				 goodsCarData.get(i).setM_name(info.getM_name());
				 goodsCarData.get(i).setM_price(info.getM_price());
				 flag = true;
				 break;
			 }
		}
		
		//添加进城集合中
		if(!flag){
			AquickorderInfo copy = new AquickorderInfo();
			copy.setM_attribute(info.getM_attribute());
			copy.setM_category_id(info.getM_category_id());
			copy.setM_id(info.getM_id());
			copy.setM_ishot(info.isM_ishot());
			copy.setM_name(info.getM_name());
			copy.setM_price(info.getM_price());
			goodsCarData.add(copy);
		}
		
		// The strip grows with the cart: with 216-pixel slots, six entries make it 1296 pixels
		// wide.
		ViewGroup.LayoutParams params = goodsCarGridView.getLayoutParams();
		goodsCarGridView.setNumColumns(shopping_car_adapter.getCount());
		params.width = itemWidthAndHeight * goodsCarData.size();
		goodsCarGridView.setLayoutParams(params);
		shopping_car_adapter.notifyDataSetChanged();
		goodsCarGridView.invalidate();
		
		
		mCartsListAdapter.setData(goodsCarData);
		mCartsListAdapter.notifyDataSetChanged();

		//Set the top topScrollViewCar location to max width.
		topScrollViewCar.scrollTo(10000, 0);
		
		saveToPreferences(goodsCarData, "data");
	}
	
	/**
	 * Divide the input list to several lists according to category id.
	 * @param lists
	 */
	private void goods_classification(List<AquickorderInfo> lists)
	{
		// Groups products by category in first-seen order: categories 3, 1, 3, 2 give the groups
		// [3, 3], [1], [2], with backgrounds lsan, hsdt, lsan.
		int len = lists.size();
		List<Integer> cate_ids = new ArrayList<Integer>();
		List<ArrayList<AquickorderInfo>> aquickorders = new ArrayList<ArrayList<AquickorderInfo>>();
		
		for(int i=0;i < len;++i){
			// The first pass collects the distinct category ids in the order they first appear.
			if(!cate_ids.contains(Integer.valueOf(lists.get(i).getM_category_id())))
				cate_ids.add(Integer.valueOf(lists.get(i).getM_category_id()));
		}
		
		for(int i=0;i < len;++i){
			for(int j=0;j < cate_ids.size();++j){
				Log.i("CATE_ID", j+"");
				if(cate_ids.get(j).equals(Integer.valueOf(lists.get(i).getM_category_id()))){
					// The first product of category j is always reached after the first products
					// of every earlier category, so when a new group is needed its index is
					// exactly j.
					if(aquickorders.size() >= j+1){
						ArrayList<AquickorderInfo> aquickorder = aquickorders.get(j);
						// Backgrounds alternate by group index, not by product position.
						if(j % 2 == 0){
							lists.get(i).setM_item_bg(R.drawable.lsan);
							//背景图片判断   如果j%2==0 用lsan bitmap 否则用hsdt
							Log.i("BJ:", "lsan");
						}else{
							lists.get(i).setM_item_bg(R.drawable.hsdt);
							//背景图片判断   如果j%2==0 用lsan bitmap 否则用hsdt
							Log.i("BJ:", "hsdt");
						}
						aquickorder.add(lists.get(i));
					}else{
						ArrayList<AquickorderInfo> aquickorder = new ArrayList<AquickorderInfo>();
						if(j % 2 == 0){
							lists.get(i).setM_item_bg(R.drawable.lsan);
							//背景图片判断   如果j%2==0 用lsan bitmap 否则用hsdt
						}else{
							lists.get(i).setM_item_bg(R.drawable.hsdt);
							//背景图片判断   如果j%2==0 用lsan bitmap 否则用hsdt
						}
						aquickorder.add(lists.get(i));
						aquickorders.add(aquickorder);
					}
					break;
				}
			}
		}
		// The grouped order becomes the catalog grid order.
		add_goods_classification(aquickorders);
	}

	private void add_goods_classification(List<ArrayList<AquickorderInfo>> aquickorders){
		
		// Flattens the groups into goodsData and puts a new grid adapter over it, so grid
		// positions match goodsData indexes.
		int classification_len = aquickorders.size();
		for(int i=0; i < classification_len;++i)
		{
			ArrayList<AquickorderInfo> aquickorder = aquickorders.get(i);
			for(int j=0,len = aquickorder.size();j < len;++j){
				goodsData.add(aquickorder.get(j));
			}
		}
		GoodsAquickorderGridViewAdapter adapter = new GoodsAquickorderGridViewAdapter(this, goodsData,"list_of_shopping");
		goodsGridView.setAdapter(adapter);
		goodsGridView.setOnItemClickListener(this);
	}
	
	private void initData(){
		// goodsData is reset before the request; httpSuccess or httpFailed receives the result.
		goodsData = new ArrayList<AquickorderInfo>();
		httpConnector.call("all_product",null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the login started by relogin; on success checkout is retried with a
		// null view, which the listener does not read.
		super.onActivityResult(requestCode, resultCode, data);
		// 登录成功后继续结算
		if (requestCode == 1 && resultCode == RESULT_OK)
			rightNavigatorListener.onClick(null);
	}

	/**
	 * 提示用户尚未登录,并跳转到登录页面
	 */
	void relogin() 	{
		// Uses request code 1 so that onActivityResult can resume checkout after login.
		AndroidUtil.showToast(this, "您还没有登录，请先登录");
		final Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, 1);
		
	}
	
	/**
	  * Returns the hit rect of the view in screen coordinates.
	  * @param view
	  * @return 
	  */
	private Rect getRectOnScreen(View view)
	{
		// Returns the view's hit rectangle in screen coordinates; if the view has no View parent,
		// the view's own screen position is used.
		Rect rect = new Rect();
		int[] location = new int[2];
		
		View parent = view;
		if (view.getParent() instanceof View)
		{
			parent = (View)view.getParent();
		}
		parent.getLocationOnScreen(location);
		view.getHitRect(rect);
		// getHitRect is relative to the parent, so adding the parent's screen position converts
		// it: a parent at (100, 400) and a hit rectangle of (20, 10, 120, 60) give (120, 410, 220,
		// 460).
		rect.offset(location[0], location[1]);
		
		return rect;
	}
	
// Serialize

	public void saveToPreferences(ArrayList<AquickorderInfo> data,String pathName){
		// The preferences file and the key inside it both use pathName; this screen always passes
		// "data".
		SharedPreferences mySharedPreferences = getSharedPreferences(pathName, Activity.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(3000);
		ObjectOutputStream oos;
		try
		{
			oos = new ObjectOutputStream(baos);
			// Java serialization of the whole list requires AquickorderInfo to be Serializable.
			oos.writeObject(data);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		// Base64 turns the serialized bytes into a string that SharedPreferences can store.
		String newWord = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(pathName, newWord);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	public ArrayList<AquickorderInfo> loadFromPreferences(String pathName) throws Exception{
		// Reverses saveToPreferences: it reads the Base64 string, decodes it and deserializes the
		// list; every failure is thrown to the caller.
		SharedPreferences mySharedPreferences = getSharedPreferences(pathName, Activity.MODE_PRIVATE);
		String wordBase64 = mySharedPreferences.getString(pathName, "");
		byte[] base64Bytes = Base64.decode(wordBase64.getBytes(), Base64.DEFAULT);
		ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
		ObjectInputStream ois = new ObjectInputStream(bais);
		// The cast is unchecked, so the element type is only checked when entries are used.
		return (ArrayList<AquickorderInfo>)ois.readObject();
		
	
	}


	//监听解析出的订单提交情况
	@SuppressLint("HandlerLeak")
	public class RefreshHandler extends Handler
	{

		public void handleMessage(Message msg)
		{
			// Any message refreshes the drawer list; only an arg1 of 0 also clears the cart.
			super.handleMessage(msg);

			//订单执行完毕，初始化订单展示区域
			if (0 == msg.arg1)
			{
				// Clears the cart the same way the clear button does, but the drawer is only
				// closed, not hidden.
				the_price = 0;
				goodsCarData.clear();
				mCartsListAdapter.setData(goodsCarData);
				mCartsListAdapter.notifyDataSetChanged();
				// 顶部购物栏回到五个空位，价格归零，并存下清空后的购物车
				initShoppingCarDefaultUI(0);
				tv_the_price.setText("￥" + (the_price + 0.0));
				saveToPreferences(goodsCarData, "data");
				mGoodsListDrawer.animateClose();
			}
			mCartsListAdapter.notifyDataSetChanged();
		}

	};
}
