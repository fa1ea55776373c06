/*
 * Confirmation screen shown after an order: init reads the order number, id, money, points and
 * several flags from the launching intent, fills the summary and notice texts, and requests
 * "get_activity_img". httpSuccess stores the reply's related content as shareContent, or closes
 * the screen if parsing yields null. Tapping orderraffled builds the share popup and then calls
 * startshare, which configures a Umeng social service and wires the popup's four share buttons.
 * The back key and the back button both close every activity except HomeActivity, and the details
 * button opens OrderDetailsActivity with the stored order id.
 */
package com.evrevia.android.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrevia.android.R;
import com.evrevia.android.app.ProApplication;
import com.evrevia.android.imageUtil.ImageUtil;
import com.evrevia.android.json.JsonAnalytic;
import com.evrevia.android.model.ActivityAnnouncementModel;
import com.evrevia.android.util.AndroidUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

public class OrderResultActivity extends BaseActivity
{
	/** 返回主菜单按钮 */
	private Button backBtn;
	/** 没有金牌数据提示语句 */
	private TextView nodatajinpai;
	/** 查看详情 按钮 */
	private Button order_modifyinfo_btn;
	/** 订单号 */
	private TextView orderNo;

	private TextView tv_order_argot;
	/** 订单信息摘要 */
	private TextView orderSummery;
	private TextView orderraffled, tv_select_announ;
	/**
	 * Read from the "isSoundeSelector" extra with default 0; 0 shows the spend and points summary,
	 * and any other value hides it.
	 */
	private int isSoundeSelector = 0;
	/**
	 * Taken from the "orderid" extra and passed on to OrderDetailsActivity under the key
	 * "order_id".
	 */
	private String str_order_id;
	private PopupWindow popupWindow;
	/**
	 * Assigned by initPopupWindow; share_click looks up the share buttons in it, so
	 * initPopupWindow must run first.
	 */
	private View share_view;
	private LayoutInflater inflate;
	/**
	 * Stays empty until the "get_activity_img" reply arrives, so a share made earlier posts empty
	 * text.
	 */
	private String shareContent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registers with Umeng analytics for error reports; the onResume and onPause calls below
		// pair up for session tracking.
		MobclickAgent.onError(this);
		init();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 监控/拦截/屏蔽返回键
		boolean flag = false;
		// Returning true consumes the back key, so the default finish never runs and the activity
		// stack is cut back to HomeActivity instead.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			activityTaskManager.closeAllActivityExceptOne("HomeActivity");
			flag = true;
		}
		else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void init()
	{
		setContentView(R.layout.activity_order);
		inflate = LayoutInflater.from(this);
		isSoundeSelector = this.getIntent().getIntExtra("isSoundeSelector", 0);
		nodatajinpai = (TextView) this.findViewById(R.id.no_jinpai_data_tview);
		orderNo = (TextView) this.findViewById(R.id.order_result_dorerNo);
		orderSummery = (TextView) this.findViewById(R.id.order_result_dorerSummery);
		orderraffled = (TextView) this.findViewById(R.id.order_result_raffled);
		backBtn = (Button) this.findViewById(R.id.myinfo_back_btn);
		tv_select_announ = (TextView) this.findViewById(R.id.tv_order_select_announ);
		order_modifyinfo_btn = (Button) this.findViewById(R.id.order_modifyinfo_btn);
		tv_order_argot = (TextView) this.findViewById(R.id.order_argot);
		// The call carries no parameters; the reply is handled in httpSuccess.
		httpConnector.call("get_activity_img", null);
		order_modifyinfo_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(OrderResultActivity.this, OrderDetailsActivity.class);
				intent.putExtra("order_id", str_order_id);
				startActivity(intent);
			}
		});
		tv_select_announ.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(OrderResultActivity.this, AnnouncementActivity.class);
				startActivity(intent);
			}
		});
		orderraffled.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A new popup and share_view are built on every tap, and this must happen before
				// startshare, which reads share_view.
				initPopupWindow();
				if(popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}
				else
				{
					popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				startshare();
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activityTaskManager.closeAllActivityExceptOne("HomeActivity");
			}
		});
		Intent intent = getIntent();

		orderNo.setText(intent.getStringExtra("orderno"));
		str_order_id = intent.getStringExtra("orderid");

		// money and point are read as string extras and inserted as they are, e.g. "30" and "3"
		// give "…￥30元，同时获得积分 3分。".
		if(isSoundeSelector == 0)
		{
			orderSummery.setText("此次订餐您消费了 ￥" + intent.getStringExtra("money") + "元，同时获得积分 " + intent.getStringExtra("point") + "分。");
		}
		else
		{
			orderSummery.setVisibility(View.GONE);
		}
		// The "state" key in the application's shared map acts as a flag: its presence shows the
		// warning, and it is removed at the end of init so later screens do not see it.
		if(ProApplication.getInstance().getObjectMap().containsKey("state"))
		{
			((TextView) findViewById(R.id.activity_order_textview_warning)).setText("“您的收货地址附近没有哈哈镜金牌配送点，可能无法送达，哈哈镜工作人员将尽力为您安排”");
		}
		nodatajinpai.setVisibility(View.GONE);
		String txt = intent.getStringExtra("txt");
		String dealer = intent.getStringExtra("dealer");
		// "1" shows the is_right_ticket text; "0" hides the view; any other value leaves the
		// layout's default visibility.
		if(intent.getStringExtra("is_argot").equals("1"))
		{
			String is_right_ticket = intent.getStringExtra("is_right_ticket");
			tv_order_argot.setVisibility(View.VISIBLE);
			tv_order_argot.setText(is_right_ticket);
		}
		else if(intent.getStringExtra("is_argot").equals("0"))
		{
			tv_order_argot.setVisibility(View.GONE);
		}
		// The notice appears only when dealer is "0" and txt is non-empty; otherwise it stays
		// hidden as set just above.
		if(dealer != null && dealer.equals("0") && txt != null && !txt.equals(""))
		{
			nodatajinpai.setText(txt);
			nodatajinpai.setVisibility(View.VISIBLE);
		}
		ProApplication.getInstance().getObjectMap().remove("state");
	}

	/**
	 * 开启友盟Android自带分享功能
	 */
	public void startshare()
	{
		// The service is looked up by the descriptor "com.umeng.share", and the same appID and
		// contentUrl are given to both WX platform configs.
		final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		// 设置分享内容
		String appID = "YOUR_WEIXIN_APP_ID";
		String contentUrl = "http://www.shop.example";
		mController.getConfig().supportWXPlatform(this, appID, contentUrl);
		mController.getConfig().supportWXCirclePlatform(this, appID, contentUrl);
		// Set before share_click so that every post made through this controller carries the
		// announcement text.
		mController.setShareContent(shareContent);

		share_click(mController);
	}

	@Override
	public void httpSuccess(String method, Object obj)
	{
		super.httpSuccess(method, obj);
		if(method.equals("get_activity_img"))
		{
			ActivityAnnouncementModel model = JsonAnalytic.getActivityAnnouncement(obj.toString());
			// A null model means the reply could not be parsed, so the screen shows a toast and
			// closes.
			if(model == null)
			{
				AndroidUtil.showToast(OrderResultActivity.this, "网络加载失败....");
				finish();
				return;
			}
			this.shareContent = model.getRelateContent();

		}
	}

	/**
	 * 分享
	 * 
	 * @param mController
	 */
	private void share_click(final UMSocialService mController)
	{

		// Takes a screenshot of this activity and saves it as a.jpg under
		// ImageUtil.ImageCachePath, overwriting it on each call; the SINA and TENCENT buttons post
		// this file.
		final String picPath = ImageUtil.savePic(ImageUtil.takeScreenShot(OrderResultActivity.this), ImageUtil.ImageCachePath + "/a.jpg");
		// The listener has no behaviour, so share results are neither reported nor acted on.
		final SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener()
		{

			@Override
			public void onStart()
			{
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity)
			{
			}
		};
		ImageView share_sina = (ImageView) share_view.findViewById(R.id.btn_share_sina_id);
		ImageView share_tencent = (ImageView) share_view.findViewById(R.id.btn_share_tencent_id);
		ImageView share_weixin = (ImageView) share_view.findViewById(R.id.btn_share_weixin_id);
		ImageView share_circle = (ImageView) share_view.findViewById(R.id.btn_share_circle_id);

		// 设置新浪微博的分享内容
		share_sina.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 设置分享图片
				mController.setShareMedia(new UMImage(OrderResultActivity.this, BitmapFactory.decodeFile(picPath)));
				mController.postShare(OrderResultActivity.this, SHARE_MEDIA.SINA, mSnsPostListener);
				popupWindow.dismiss();
			}
		});
		// 设置腾讯微博的分享内容
		share_tencent.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 设置分享图片
				mController.setShareMedia(new UMImage(OrderResultActivity.this, BitmapFactory.decodeFile(picPath)));
				mController.postShare(OrderResultActivity.this, SHARE_MEDIA.TENCENT, mSnsPostListener);
				popupWindow.dismiss();
			}
		});
		// 设置微信好友的分享内容
		share_weixin.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// WEIXIN posts the advertisement image only when ProApplication.imgAdvertisement
				// is non-null and the file exists; otherwise no media is set here.
				if(ProApplication.imgAdvertisement != null)
				{
					if(ProApplication.imgAdvertisement.exists())
					{
						// 设置分享图片
						mController.setShareMedia(new UMImage(OrderResultActivity.this, BitmapFactory.decodeFile(ProApplication.imgAdvertisement.getPath())));
					}
				}
				mController.postShare(OrderResultActivity.this, SHARE_MEDIA.WEIXIN, mSnsPostListener);
				popupWindow.dismiss();
			}
		});
		// 设置朋友圈的分享内容
		share_circle.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// WEIXIN_CIRCLE applies the same rule as WEIXIN: the advertisement image only if
				// it exists.
				if(ProApplication.imgAdvertisement != null)
				{
					if(ProApplication.imgAdvertisement.exists())
					{
						// 设置分享图片
						mController.setShareMedia(new UMImage(OrderResultActivity.this, BitmapFactory.decodeFile(ProApplication.imgAdvertisement.getPath())));
					}
				}
				mController.postShare(OrderResultActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE, mSnsPostListener);
				popupWindow.dismiss();
			}
		});
	}

	private void initPopupWindow()
	{
		share_view = inflate.inflate(R.layout.share_style, null);
		// Full-width popup sized to its content; it is made focusable below, after the window is
		// created.
		popupWindow = new PopupWindow(share_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// A background drawable is set so that touches outside the popup can dismiss it, together
		// with setOutsideTouchable.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
	}
}
