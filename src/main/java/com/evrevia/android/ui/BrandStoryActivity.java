/*
 * Shows a screen where tapping one of two icons slides a panel up from the bottom menu and fills
 * it with either a single image or a list of stories fetched as JSON. One shared click listener
 * swaps the visibility of the title buttons, panel, image and list, and starts slide animations
 * whose distances come from the display height minus the bottom menu's height. Switching between
 * the two views runs a two-part flip: the first half ends by queueing SwapViews for the second
 * half and calling UIchange, which swaps image and list. Stories are fetched and parsed on a
 * background task, then handed to the main thread through myhandler, first as a posted runnable
 * that replaces the list and then as a message that refreshes the adapter.
 */
package com.evrevia.android.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrevia.android.R;
import com.evrevia.android.http.AsyncImageLoader;
import com.evrevia.android.model.FoodieStory;
import com.evrevia.android.model.NetTools;
import com.evrevia.android.model.Rotate3d;
import com.evrevia.android.util.AndroidUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 品牌故事与最新活动界面
 * 
 */
public class BrandStoryActivity extends BaseActivity {
	private TextView btnGoBack;// 品牌故事与最新活动界面返回按钮
	private TextView closeMenu;// 最新活动与品牌故事切换界面收缩按钮
	private TextView foodieStory;// 舌尖上的故事
	private TextView newMenu;// 原味故事
	private TextView menunull;// 底部空菜单
	private ImageView img;
	private ImageView title_img;
	private ImageView foodie_img;// 点击品牌故事图标事件
	private ImageView newmenue_img;// 点击最新活动图标事件
	private LinearLayout menu_layout;
	private LinearLayout foodieandnewmenulayout;
	private LinearLayout showlayout;
	private LinearLayout showlistlayou;
	private ListView showstorylist;
	/**
	 * Only its height is used, as the full slide distance for the panel.
	 */
	public Display My_Display = null;
	/**
	 * Created in FindAllView; loadImage uses it, so FindAllView must run before any list row is
	 * drawn.
	 */
	AsyncImageLoader syncImageLoader;
	private FoodieAdapter mFoodieAdapter;
	/**
	 * Backing list of FoodieAdapter; new stories are copied into it only inside a runnable posted
	 * to myhandler, so reads and writes happen on the same thread.
	 */
	private ArrayList<FoodieStory> mfoodiestorys = new ArrayList<FoodieStory>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brandstory);
		MobclickAgent.onError(this);
		// Must come after setContentView, because every lookup in FindAllView searches the layout
		// set there.
		FindAllView();
	}

	public void FindAllView() {
		syncImageLoader = new AsyncImageLoader();
		My_Display = getWindow().getWindowManager().getDefaultDisplay();
		title_img = (ImageView) findViewById(R.id.activity_brandstory_title);
		menu_layout = (LinearLayout) findViewById(R.id.menu_layout);
		showlayout = (LinearLayout) findViewById(R.id.showlayout);
		foodieandnewmenulayout = (LinearLayout) findViewById(R.id.foodieandnewmenulayout);
		showlistlayou = (LinearLayout) findViewById(R.id.showlistlayou);
		img = (ImageView) findViewById(R.id.img);
		// 设置listview
		showstorylist = (ListView) findViewById(R.id.showlist);
		// The adapter starts with zero rows; rows appear only after a load succeeds and the type 1
		// refresh message arrives.
		mFoodieAdapter = new FoodieAdapter();
		showstorylist.setAdapter(mFoodieAdapter);
		btnGoBack = (TextView) findViewById(R.id.menu_back);
		closeMenu = (TextView) findViewById(R.id.close_menu);
		foodieStory = (TextView) findViewById(R.id.foodie_story);
		newMenu = (TextView) findViewById(R.id.new_menu);
		menunull = (TextView) findViewById(R.id.menunull);
		foodie_img = (ImageView) findViewById(R.id.foodie_image);
		newmenue_img = (ImageView) findViewById(R.id.newmenu_image);
		btnGoBack.setOnClickListener(butlistener);
		closeMenu.setOnClickListener(butlistener);
		foodieStory.setOnClickListener(butlistener);
		newMenu.setOnClickListener(butlistener);
		foodie_img.setOnClickListener(butlistener);
		newmenue_img.setOnClickListener(butlistener);
		// Setting any click listener makes the image clickable, so taps on it are taken here and
		// do nothing.
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
	}

	/**
	 * Shared by six views; the branch is chosen by the clicked view's id.
	 */
	View.OnClickListener butlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menu_back:
				finish();
				break;
			case R.id.close_menu:// 切换界面收起并回复状态
				// Closing acts only while the panel is shown; a tap while it is hidden does
				// nothing.
				if (foodieandnewmenulayout.getVisibility() == View.VISIBLE) {
					foodieandnewmenulayout.setVisibility(View.GONE);
					// Slides from the title's height down to the bottom menu's top; for example,
					// title 100, display 1280 and menu 120 give a move from y 100 to y 1160.
					Animation animation = new TranslateAnimation(0, 0,
							title_img.getHeight(), My_Display.getHeight()
									- menu_layout.getHeight());
					animation.setDuration(500);
					animation.setFillAfter(true);
					animation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							// Image and list are hidden only once the slide ends, so they stay in
							// place while the panel moves away.
							if (img.getVisibility() == View.VISIBLE) {
								img.setVisibility(View.GONE);
							}
							if (showlistlayou.getVisibility() == View.VISIBLE) {
								showlistlayou.setVisibility(View.GONE);
							}
						}
					});

					// Restores the bottom bar: both title switch buttons go away and the empty
					// menu and back button come back.
					if (closeMenu.getVisibility() == View.VISIBLE) {
						closeMenu.setVisibility(View.GONE);
						if (foodieStory.getVisibility() == View.VISIBLE) {
							foodieStory.setVisibility(View.GONE);
						}
						if (newMenu.getVisibility() == View.VISIBLE) {
							newMenu.setVisibility(View.GONE);
						}
						menunull.setVisibility(View.VISIBLE);
						btnGoBack.setVisibility(View.VISIBLE);

					}

					foodieandnewmenulayout.startAnimation(animation);

				}
				break;
			case R.id.foodie_story:// 加载舌尖上的故事
				// Only the first half of the flip starts here; the title buttons swap at once,
				// while the content swaps later, in UIchange, when this half ends.
				applyRotation(0, 90);
				foodieStory.setVisibility(View.GONE);
				newMenu.setVisibility(View.VISIBLE);

				break;
			case R.id.new_menu:// 加载原味故事
				applyRotation(0, 90);
				newMenu.setVisibility(View.GONE);
				foodieStory.setVisibility(View.VISIBLE);
				break;
			case R.id.foodie_image:// 点击品牌故事图标事件，加载界面

				// The icon is ignored while the panel is already open.
				if (foodieandnewmenulayout.getVisibility() == View.VISIBLE) {
					break;
				} else {
					if (foodieandnewmenulayout.getVisibility() == View.GONE) {
						foodieandnewmenulayout.setVisibility(View.VISIBLE);
						if (showlistlayou.getVisibility() == View.GONE) {
							showlistlayou.setVisibility(View.VISIBLE);
						}
						menunull.setVisibility(View.GONE);
						btnGoBack.setVisibility(View.GONE);
						closeMenu.setVisibility(View.VISIBLE);
						newMenu.setVisibility(View.VISIBLE);
						// If the image view was left showing, the list takes its place so this
						// icon always opens on the story list.
						if (img.getVisibility() == View.VISIBLE) {
							img.setVisibility(View.GONE);
							showlistlayou.setVisibility(View.VISIBLE);
						}
						// The fetch starts before the slide; rows fill in whenever the refresh
						// message arrives.
						LoadFoodieData();
						Animation foodie = new TranslateAnimation(0, 0,
								My_Display.getHeight() - menu_layout.getHeight(), 0);
						foodie.setDuration(500);
						foodie.setFillAfter(true);
						foodieandnewmenulayout.startAnimation(foodie);
					}
				}

				break;
			case R.id.newmenu_image:// 点击最新活动图标事件，加载界面

				if (foodieandnewmenulayout.getVisibility() == View.VISIBLE) {
					break;
				} else {
					if (foodieandnewmenulayout.getVisibility() == View.GONE) {
						foodieandnewmenulayout.setVisibility(View.VISIBLE);
						// After this block and the next, the list is visible, so the check below
						// always runs; the net result is the image shown and the list hidden.
						if (img.getVisibility() == View.GONE) {
							img.setVisibility(View.VISIBLE);
						}
						if (showlistlayou.getVisibility() == View.GONE) {
							showlistlayou.setVisibility(View.VISIBLE);
						}
						menunull.setVisibility(View.GONE);
						closeMenu.setVisibility(View.VISIBLE);
						btnGoBack.setVisibility(View.GONE);
						foodieStory.setVisibility(View.VISIBLE);
						if (showlistlayou.getVisibility() == View.VISIBLE) {
							showlistlayou.setVisibility(View.GONE);
							img.setVisibility(View.VISIBLE);
						}
						Animation newmenue = new TranslateAnimation(0, 0,
								My_Display.getHeight() - menu_layout.getHeight(), 0);
						newmenue.setDuration(500);
						newmenue.setFillAfter(true);
						foodieandnewmenulayout.startAnimation(newmenue);
					}
				}

				break;
			}
		}
	};

	/**
	 * 加载图片动画效果方法
	 * 
	 * @param fromDegree
	 * @param toDegree
	 */
	private void applyRotation(float fromDegree, float toDegree) {
		// The flip pivots on the panel's centre; a 720 by 1000 layout gives a centre of (360,
		// 500).
		float centerX = showlayout.getWidth() / 2.0f;
		float centerY = showlayout.getHeight() / 2.0f;

		Rotate3d rotation = new Rotate3d(fromDegree, toDegree, centerX, centerY,
				310.0f, true);
		// 300 ms with acceleration; the second half in SwapViews takes 500 ms and decelerates.
		rotation.setDuration(300);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 当Rotate3d动画结束后，立刻提交一个SwapViews动画，显示后半图片

				showlayout.post(new SwapViews());
				// Content swaps between the two halves, when the first rotation has just ended and
				// the second has only been queued.
				UIchange();
				// Drops the first half's held end state so the queued second half starts from a
				// cleared view.
				showlayout.clearAnimation();
			}
		});

		showlayout.startAnimation(rotation);

	}

	/**
	 * 界面动画开始结束后改变UI组件显示状态方法
	 */
	public void UIchange() {
		// 每次执行到这里都只进入一个判断条件
		if (img.getVisibility() == View.VISIBLE) {
			img.setVisibility(View.GONE);
			// 如果旧的界面隐藏，就显示新的界面
			if (showlistlayou.getVisibility() == View.GONE) {
				showlistlayou.setVisibility(View.VISIBLE);
			}
			// Each time the list comes back into view the stories are fetched again.
			LoadFoodieData();
			AlphaAnimation newerallApha = new AlphaAnimation(0, 1);
			newerallApha.setDuration(500);
			// The 500 ms delay lines the fade up with the 500 ms second half of the flip: the list
			// fades in from 500 to 1000 ms.
			newerallApha.setStartOffset(500);
			showlistlayou.startAnimation(newerallApha);
		} else {
			if (showlistlayou.getVisibility() == View.VISIBLE) {
				showlistlayou.setVisibility(View.GONE);
				if (img.getVisibility() == View.GONE) {
					img.setVisibility(View.VISIBLE);
				}
				AlphaAnimation foodieallApha = new AlphaAnimation(0, 1);
				foodieallApha.setDuration(500);
				foodieallApha.setStartOffset(500);
				// Same timing as the list fade, applied to the image instead.
				img.startAnimation(foodieallApha);
			}
		}
		showlayout.clearAnimation();
	}

	/**
	 * 旋转动画的后半段，从90度转到180度
	 */
	private final class SwapViews implements Runnable {
		@Override
		public void run() {
			// The centre is read again when the runnable runs, using the size the panel has at
			// that moment.
			float centerX = showlayout.getWidth() / 2.0f;
			float centerY = showlayout.getHeight() / 2.0f;
			Rotate3d rotation = new Rotate3d(90, 180, centerX, centerY, 310.0f,
					false);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			rotation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					showlayout.clearAnimation();
				}
			});
			showlayout.startAnimation(rotation);
		}
	}

	/**
	 * 
	 * 最新活动故事listview实例化
	 * 
	 */
	private class FoodieAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// An empty list gives zero rows, which is the state until the first refresh.
			return mfoodiestorys.size();
		}

		@Override
		public Object getItem(int position) {

			return mfoodiestorys.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Row ids are just positions, so they change if the list order changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflating with the parent but without attaching gives the row the parent's
				// layout parameters; recycled rows skip this.
				convertView = getLayoutInflater().inflate(
						R.layout.list_foodie_story, parent, false);

			}
			ViewHolder mHolder = null;
			// The holder is kept in the view's tag so each row view looks up its children only
			// once.
			ViewHolder temp = (ViewHolder) convertView.getTag();
			if (temp != null) {
				mHolder = temp;
			} else {
				mHolder = new ViewHolder();
				convertView.setTag(mHolder);
				mHolder.mfoodiestorytext = (TextView) convertView
						.findViewById(R.id.foodielist_item_text);
				mHolder.mImgUri = (ImageView) convertView
						.findViewById(R.id.foodielist_item_img);

			}
			FoodieStory Fs = mfoodiestorys.get(position);
			mHolder.mfoodiestorytext.setText(Fs.getFoodieStr());
			// The image is set now if cached, otherwise later by the callback for this view.
			loadImage(Fs.getImgUri(), mHolder.mImgUri);

			return convertView;
		}

	}

	/**
	 * Holds one row's text and image views so getView need not search for them again.
	 */
	private static class ViewHolder {
		private TextView mfoodiestorytext;
		private ImageView mImgUri;
	}

	/**
	 * 加载listview图片
	 * 
	 * @param url
	 * @param imageView
	 */
	public void loadImage(String url, ImageView imageView) {
		// 下载过的图片会被缓存，不需要再次下载
		CallbackImpl callbackImpl = new CallbackImpl(imageView);
		// Returns a cached bitmap at once, or null while the download goes on and CallbackImpl
		// sets the image later.
		Bitmap cacheImage = syncImageLoader.loadBitmap(url, callbackImpl);
		// 如果缓存已经保存了，就直接显示该图片，否则等待异步回调
		if (cacheImage != null) {
			imageView.setImageBitmap(cacheImage);
		}
	}

	// 图片异步下载
	public class CallbackImpl implements AsyncImageLoader.ImageCallback {

		/**
		 * The view that receives the image once loading ends.
		 */
		private ImageView imageView;

		public CallbackImpl(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void imageLoaded(Drawable imageDrawable) {
			imageView.setImageDrawable(imageDrawable);

		}

		@Override
		public void imageBitmapLoaded(Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);

		}
	}

	/**
	 * 
	 * 异步json操作获取
	 * 
	 */
	private class DoAsyncfoodielist extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// params[0] is the URL string; the response body must parse as a JSON object, and
				// any failure here or in parsing is only printed, leaving the list unchanged and
				// sending no message.
				JSONObject jsb = new JSONObject(NetTools.doGet(params[0]
						.toString()));
				ondealdata(jsb);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Nothing reaches onPostExecute; results reach the UI only through myhandler.
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {

		}
	}

	/**
	 * Called on the background thread. Each item needs text, img, id and food_name; a missing key
	 * throws and ends the loop, and the stories shown stay as they were.
	 */
	public void ondealdata(JSONObject json) {
		try {
			// A missing or non-array data key throws, which the catch below prints, so no message
			// is sent.
			JSONArray array = json.getJSONArray("data");
			int len = array.length();
			if (len == 0 || array.equals("")) {
				// An empty array sends type 0, which shows the no-new-data toast and leaves the
				// list as it is.
				RefreshUI(0);
				System.out.println("\u6211\u505a\u5230\u8fd9\u91cc\u4e86\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7");
			}
			else {
				// A fresh list is built off the main thread so the shown list is not touched while
				// parsing.
				final ArrayList<FoodieStory> stories = new ArrayList<FoodieStory>();
				for (int i = 0; i < len; i++) {
					FoodieStory foodiesto = new FoodieStory();
					JSONObject temp = array.getJSONObject(i);
					foodiesto.setFoodieStr(temp.getString("text"));
					foodiesto.setImgUri(temp.getString("img"));
					foodiesto.setId(temp.getString("id"));
					foodiesto.setFood_name(temp.getString("food_name"));
					stories.add(foodiesto);
				}
				// 列表只在主线程换成新读到的故事，随后的刷新消息排在它之后
				myhandler.post(new Runnable() {
					public void run() {
						mfoodiestorys.clear();
						mfoodiestorys.addAll(stories);
					}
				});
				// Sent from a new thread, but after the runnable is already queued, so the adapter
				// refresh sees the new stories.
				RefreshUI(1);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so it handles messages and
	 * runnables there.
	 */
	MyHandler myhandler = new MyHandler();

	/**
	 * Message arg1 carries the result: 0 means no data, 1 means the list changed.
	 */
	private void RefreshUI(final int msgtype) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.arg1 = msgtype;
				myhandler.sendMessage(msg);
			};
		}.start();
	}

	private class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			// Other arg1 values are ignored.
			switch (msg.arg1) {
			case 0:
				AndroidUtil.showToast(BrandStoryActivity.this,
						"哦，没有新的数据.O(∩_∩)O~~.");
				break;
			case 1:
				mFoodieAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		};
	}

	/**
	 * 调用新的获取最新故事的方法
	 * 
	 */
	public void LoadFoodieData() {
		String Foodiestory = "http://store.example/mobileapi/getlist?cid=4";
		// A new task runs on every call, so repeated taps can overlap; whichever fetch finishes
		// last leaves its stories in the list.
		DoAsyncfoodielist mDoAsyncfoodielist = new DoAsyncfoodielist();
		mDoAsyncfoodielist.execute(Foodiestory);

	}

	// 当用户按键的时候
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only delegates; keys keep their default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Analytics is paused before the superclass call and resumed before it in onResume.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
