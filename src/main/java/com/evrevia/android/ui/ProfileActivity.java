/*
 * Shows the logged-in user's account summary and lets the user sign in daily, change the password,
 * replace the avatar and bind a QQ or Sina Weibo account. Every server request goes through the
 * inherited httpConnector, and each reply comes back to httpSuccess keyed by its method name,
 * which then updates the views. For the avatar, an options dialog starts the camera or the
 * gallery, onActivityResult passes the picked image to a crop activity, and setPicToView posts the
 * cropped image as Base64 PNG through "muserinfoupdate". The password dialog posts the same
 * method, so the mModifyingPassword flag, set just before each call, decides whether a successful
 * reply forces a new login. Binding flows post "msnsbind", and a successful bind triggers a fresh
 * "muserinfo" request.
 */
package com.evrevia.android.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrevia.android.App;
import com.evrevia.android.R;
import com.evrevia.android.json.JsonAnalytic;
import com.evrevia.android.model.TencentLoginData;
import com.evrevia.android.util.AndroidUtil;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.keep.AccessTokenKeeper;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {

	private static final String TAG = "ProfileActivity";

	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell the
	 * camera, gallery and crop results apart.
	 */
	private final static int GET_IMAGE_FROM_CAMERA = 1;
	private final static int GET_IMAGE_FROM_LOCATION = 2;
	private final static int GET_IMAGE_FROM_CUT = 3;
	private TextView mPhoneNumber;
	private TextView mBalance;
	private TextView mIntegral;
	private TextView mCoupons;
	private TextView mTotalSpending;
	private TextView mCarteTimes;
	private TextView mUserName;
	private TextView mTotalIntegral;
	private TextView msinaShowtext;
	private TextView mtencentShowtext;
	private ImageView mSinaWeibo;
	private ImageView mTencentWeibo;
	/**
	 * Shared by the picker dialog, startPhotoZoom, onActivityResult and setPicToView. It first
	 * holds the camera's output file, and startPhotoZoom then replaces it with the crop output
	 * file. It stays null until either path runs.
	 */
	private String mImageFilePath;
	private TextView tv_ranking;
	/**
	 * Reassigned every time showModifyDialog inflates a new layout, so leftButton always reads the
	 * fields of the most recently opened dialog.
	 */
	private EditText oldPassword = null;
	private EditText newPassword = null;
	/** 当前的 muserinfoupdate 是否为修改密码（头像上传为 false） */
	private boolean mModifyingPassword;

	private LinearLayout mTencentWeiboLay;
	private LinearLayout mSinaWeibolay;
	/**
	 * Built once in onCreate with the three avatar-source items. Each tap on profile_view calls
	 * show(), which creates a new dialog from this builder.
	 */
	private AlertDialog.Builder mBuilder;
	private TextView announcement;
	/**
	 * Dispatches clicks by view id for the views registered in onCreate. An id with no matching
	 * case falls through and does nothing.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {

			case R.id.profile_history_orders:
				startActivity(new Intent(ProfileActivity.this,HistoryBillActivity.class));
				break;
			case R.id.profile_sign:
				// Only the session token is sent. httpSuccess reads the reply under "usersign".
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("auth", App.AUTH));
				httpConnector.call("usersign", params);

				break;
			case R.id.profile_redeem:
				startActivity(new Intent(ProfileActivity.this,
						LuckyDrawActivity.class));
				break;
			case R.id.profile_history_address:
				startActivity(new Intent(ProfileActivity.this,
					HistoryAddressActivity.class));
				break;
			case R.id.profile_modify:
				showModifyDialog();
				break;
			case R.id.sina_weibo_layout:
				// Creates a new SSO handler on every tap. mWeibo is set at the end of onCreate, so
				// it already exists by the time a click can arrive. The token comes back through
				// AuthDialogListener.
				mSsoHandler = new SsoHandler(ProfileActivity.this, mWeibo);
				mSsoHandler.authorize(new AuthDialogListener());
				break;
			case R.id.tencent_weibo_layout:
				// onClickLogin works as a toggle: it logs in when the QQ session is not valid and
				// logs out when it is.
				onClickLogin();
				break;
			case R.id.announcement:
			     Intent activityIntent = new Intent(ProfileActivity.this,AnnouncementActivity.class);
			     startActivity(activityIntent);
			     break;
			case R.id.tv_ranking_id:
				Intent intent = new Intent(ProfileActivity.this,RanKingActivity.class);
				startActivity(intent);
				break;
			case R.id.profile_back:
				activityTaskManager.closeAllActivityExceptOne("HomeActivity");
				break;
			case R.id.profile_retry:
				reLogin();
				break;
			case R.id.profile_view:
				mBuilder.show();
				break;
			}

		}

		// Inflates a new password layout for each call and stores its two EditTexts in the
		// activity fields before the dialog is shown. leftButton validates those fields and posts
		// the change.
		private void showModifyDialog() {

			LayoutInflater inflater = LayoutInflater.from(ProfileActivity.this);
			View layout = inflater.inflate(R.layout.popup_refreshpasswrod,
					null);

			ProfileActivity.this.oldPassword = (EditText) layout
					.findViewById(R.id.popup_refreshpassword_edittext_oldPassword);
			ProfileActivity.this.newPassword = (EditText) layout
					.findViewById(R.id.popup_refreshpassword_edittext_newPassword);

			AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
			builder.setView(layout).setTitle("修改密码")
					.setPositiveButton("确定", new leftButton())
					.setNegativeButton("取消", new rightButton()).create()
					.show();

		}
	};

	private Tencent mTencent;
	private TencentLoginData tqqLoginData;
	public String mAccessToken;
	public String mOpenId;
	/**
	 * mAppid is used to create the Tencent instance in onCreate. SCOPE lists the permissions
	 * requested by mTencent.login.
	 */
	public String mAppid = "YOUR_QQ_APP_ID";
	static final private String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";
	private static final String CALLBACK = "auth://tauth.qq.com/";

	SsoHandler mSsoHandler = null;
	private Oauth2AccessToken mToken;
	private Weibo mWeibo;

	private static final String SINA_WEIBO_APP_KEY = "YOUR_SINA_WEIBO_APP_KEY";
	/**
	 * Passed together with the app key to Weibo.getInstance in onCreate.
	 */
	private static final String SINA_WEIBO_REDIRECT_URL = "http://sns.whalecloud.com";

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_profile);
		// Created before any click can reach onClickLogin, and before any result can be forwarded
		// in onActivityResult.
		this.mTencent = Tencent.createInstance(mAppid, this);
		this.mBuilder = new AlertDialog.Builder(this);
		String[] s = { "相机", "相册", "取消" };
		// The which index follows the array order: 0 starts the camera, 1 opens the gallery and 2
		// cancels.
		mBuilder.setItems(s, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:

					String sdStatus = Environment.getExternalStorageState();
					// The camera path runs only when external storage is mounted; otherwise the
					// user sees a toast.
					if (sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
						Intent intentCamera = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);

						// This is set first to the cache folder so the folder can be created.
						// Later it is replaced by the full file path, which onActivityResult reads
						// when the camera returns.
						mImageFilePath = "/mnt/sdcard/hhj/ImageCache/";
						File file = new File(mImageFilePath);
						if (!file.exists()) {
							// mkdirs creates the missing parent folders as well.
							file.mkdirs();
						}

						// File names are a 14-digit yyyyMMddHHmmss timestamp plus ".png", so two
						// photos taken within the same second get the same file.
						SimpleDateFormat mDatePicker = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						String mDataTime = mDatePicker.format(new java.util.Date());
						File mOutPhotoFile = new File(mImageFilePath,
								mDataTime + ".png");
						Uri uri = Uri.fromFile(mOutPhotoFile);
						intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						intentCamera.putExtra(
								MediaStore.EXTRA_VIDEO_QUALITY, 1);
						mImageFilePath = mOutPhotoFile.getAbsolutePath();

						startActivityForResult(intentCamera,
								GET_IMAGE_FROM_CAMERA);

					} else {
						makeToast("对不起，请先插入SD卡!");
					}

					break;
				case 1:
					Intent photoBrowseIntent = new Intent(
							Intent.ACTION_GET_CONTENT);
					photoBrowseIntent.addCategory(Intent.CATEGORY_OPENABLE);
					// The gallery picker is limited to JPEG images.
					photoBrowseIntent.setType("image/jpeg");
					startActivityForResult(photoBrowseIntent,
							GET_IMAGE_FROM_LOCATION);

					break;
				case 2:
					dialog.cancel();
					break;
				}
			}
		});
		// Back and outside taps do not close the options dialog, so the "取消" item (index 2) is the
		// way out without choosing.
		mBuilder.setCancelable(false);
		// The dialog created here is discarded. Later calls to mBuilder.show() each create their
		// own dialog.
		mBuilder.create();

		findViewById(R.id.profile_history_address).setOnClickListener(mListener);
		findViewById(R.id.profile_history_orders).setOnClickListener(mListener);
		findViewById(R.id.profile_sign).setOnClickListener(mListener);
		findViewById(R.id.profile_modify).setOnClickListener(mListener);
		findViewById(R.id.profile_recharge).setOnClickListener(mListener);
		findViewById(R.id.profile_redeem).setOnClickListener(mListener);
		findViewById(R.id.profile_view).setOnClickListener(mListener);
		findViewById(R.id.profile_back).setOnClickListener(mListener);
		findViewById(R.id.profile_retry).setOnClickListener(mListener);
		findViewById(R.id.announcement).setOnClickListener(mListener);
		tv_ranking = (TextView) findViewById(R.id.tv_ranking_id);
		tv_ranking.setOnClickListener(mListener);
		mSinaWeibo = (ImageView) findViewById(R.id.profile_sina_weibo);
		mTencentWeibo = (ImageView) findViewById(R.id.profile_tencent_weibo);

		mTencentWeiboLay = (LinearLayout) findViewById(R.id.tencent_weibo_layout);
		mTencentWeiboLay.setOnClickListener(mListener);

		mSinaWeibolay = (LinearLayout) findViewById(R.id.sina_weibo_layout);
		mSinaWeibolay.setOnClickListener(mListener);

		mUserName = (TextView) findViewById(R.id.profile_user_name);
		mPhoneNumber = (TextView) findViewById(R.id.profile_phone_number);
		mBalance = (TextView) findViewById(R.id.profile_balance);
		mIntegral = (TextView) findViewById(R.id.profile_integral);
		mCoupons = (TextView) findViewById(R.id.profile_coupons);
		mTotalSpending = (TextView) findViewById(R.id.profile_total_spending);
		mCarteTimes = (TextView) findViewById(R.id.profile_carte_times);
		mTotalIntegral = (TextView) findViewById(R.id.profile_total_integral);

		mtencentShowtext = (TextView) findViewById(R.id.tencent_weibo_Showtext);
		msinaShowtext = (TextView) findViewById(R.id.sina_weibo_Showtext);

		// Requests the user info at once, so the views are filled when the first reply arrives.
		init();
		mWeibo = Weibo.getInstance(SINA_WEIBO_APP_KEY, SINA_WEIBO_REDIRECT_URL);

	}

	/**
	 * Sends only the session token. The reply fills the screen through the "muserinfo" branch of
	 * httpSuccess.
	 */
	private void init() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("auth", App.AUTH));
		httpConnector.call("muserinfo", params);
	}

	@Override
	public void httpFailed(String method, String errorInfo) {
		// Every failed request shows the server's error text first, then defers to the base
		// handling.
		makeToast(errorInfo);
		super.httpFailed(method, errorInfo);
	}

	@Override
	public void httpSuccess(String method, Object obj) {
		// The base class handles the reply first; the per-method work below runs after it.
		super.httpSuccess(method, obj);
		// Password change and avatar upload both post muserinfoupdate, and its reply carries the
		// same user fields as muserinfo, so one branch refreshes the screen for all three;
		// mModifyingPassword tells the two updates apart.
		if (method.equals("muserinfo") || method.equals("muserinfoupdate")) {
			try {
				JSONObject json = new JSONObject(obj.toString());
				mUserName.setText("用户名:" + json.getString("username"));
				// When the mobile number is empty, both the phone row and the password-change
				// entry are hidden, so the modify dialog cannot be opened for such an account.
				if (json.getString("mobile") == null
						|| json.getString("mobile").equals("")) {
					mPhoneNumber.setVisibility(View.GONE);
					findViewById(R.id.profile_modify).setVisibility(View.GONE);
				} else {
					mPhoneNumber.setVisibility(View.VISIBLE);
					findViewById(R.id.profile_modify)
							.setVisibility(View.VISIBLE);
					mPhoneNumber.setText("手机号:" + json.getString("mobile"));
				}

				// Balance, points, total spending, order count and total points are shown exactly
				// as the server's strings.
				mBalance.setText(json.getString("balance") + "");
				mIntegral.setText(json.getString("point") + "");
				mTotalSpending.setText(json.getString("tmoney") + "");
				mCarteTimes.setText(json.getString("torder") + "");
				mTotalIntegral.setText(json.getString("tpoint") + "");
				int isBindSinaWeibo = json.getInt("isbindsina");

				// A non-zero flag means the account is bound. A zero flag only swaps the icon, and
				// the label text and colour keep whatever was set before.
				if (isBindSinaWeibo != 0) {
					mSinaWeibo.setImageResource(R.drawable.sina);
					msinaShowtext.setTextColor(this.getResources().getColor(
							R.color.white));
					msinaShowtext.setText("已授权(新浪微博)");
				} else {
					mSinaWeibo.setImageResource(R.drawable.ic_sina_2);
				}

				int isBindTencentWeibo = json.getInt("isbindtencent");

				if (isBindTencentWeibo != 0) {
					mTencentWeibo.setImageResource(R.drawable.tencent);
					mtencentShowtext.setTextColor(this.getResources().getColor(
							R.color.white));
					mtencentShowtext.setText("已授权(腾讯微博)");
				} else {
					mTencentWeibo.setImageResource(R.drawable.ic_tencent_1);
				}

				json.getString("header");
			} catch (JSONException e1) {
				// A missing key or a non-integer flag jumps here. Views already updated above keep
				// their new values.
				makeToast("加载失败，重新登陆！");
			}
			// This runs after the refresh even when parsing failed, so every successful password
			// change clears the session and returns to login; an avatar upload stays here.
			if (method.equals("muserinfoupdate") && mModifyingPassword) {
				AndroidUtil.showToast(ProfileActivity.this, "你的密码已修改，请重新登录...");
				reLogin();
			}
		} else if (method.equals("usersign")) {
			JSONObject json;
			try {
				json = new JSONObject(obj.toString());
				// Sign-in counts as a success only when the reply's point equals exactly 10. Any
				// other number shows the failure toast.
				if (json.getInt("point") == 10) {
					makeToast("签到成功！");
				} else {
					makeToast("签到失败！");
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON, or has no integer "point", is only logged, and
				// the user sees no toast.
				e.printStackTrace();
			}

		} else if (method.equals("msnsbind")) {
			// After a bind succeeds, the user info is fetched again so the Weibo and QQ icons and
			// labels reflect the new binding.
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("auth", App.AUTH));
			httpConnector.call("muserinfo", params);
		}
	}

	private void onClickLogin() {
		if (!mTencent.isSessionValid()) {
			// On login success, the session and openId are checked. The login result is then
			// stored, and the QQ user profile is requested; BaseApiListener completes the binding.
			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					if (!ready()) {
						return;
					} else {

						// Kept in a field so BaseApiListener can read the access token, expiry and
						// openid when the profile reply arrives.
						tqqLoginData = JsonAnalytic.getTqqJson(values);

						mTencent.requestAsync("user/get_simple_userinfo",
								null, "GET",
								new BaseApiListener("get_simple_userinfo",
										false), null);

					}

				}
			};
			mTencent.login(this, SCOPE, listener);
		} else {
			mTencent.logout(this);
		}
	}

	/**
	 * The QQ login callback. onComplete only forwards to doComplete, which onClickLogin overrides;
	 * errors and cancellation just show a toast.
	 */
	private class BaseUiListener implements com.tencent.tauth.IUiListener {

		public void onComplete(JSONObject response) {
			doComplete(response);
		}

		protected void doComplete(JSONObject values) {

		}

		public void onError(UiError e) {

			Toast.makeText(
					ProfileActivity.this,
					"onError: " + "code:" + e.errorCode + ", msg:"
							+ e.errorMessage + ", detail:" + e.errorDetail,
					Toast.LENGTH_SHORT).show();

		}

		public void onCancel() {
			Toast.makeText(ProfileActivity.this, "onCancel", Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * The callback for the QQ profile request. On success it binds the QQ account to the user on
	 * the server; each failure callback shows the exception type and message in a toast.
	 */
	private class BaseApiListener implements IRequestListener {
		private String mScope = "all";
		private Boolean mNeedReAuth = false;

		public BaseApiListener(String scope, boolean needReAuth) {
			mScope = scope;
			mNeedReAuth = needReAuth;
		}

		@Override
		public void onComplete(JSONObject response, Object state) {
			try {
				// A reply without "nickname" throws here, so no bind request is sent; the reply is
				// logged instead.
				String nickName = response.getString("nickname");
				// Written into LoginActivity's static token, using the token and expiry kept from
				// the QQ login. The bind request is posted only if that token is still valid.
				LoginActivity.accessToken = new Oauth2AccessToken(
						tqqLoginData.getAccess_token(),
						tqqLoginData.getExpires_in());
				if (LoginActivity.accessToken.isSessionValid()) {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("stype", "connecttqq"));
					params.add(new BasicNameValuePair("svalue", tqqLoginData
							.getOpenid()));
					params.add(new BasicNameValuePair("token", tqqLoginData
							.getAccess_token()));
					params.add(new BasicNameValuePair("expires", "0"));
					App.getApp().setmNickName(nickName);
					App.getApp().setmUserName(nickName);
					params.add(new BasicNameValuePair("nickname", nickName));
					params.add(new BasicNameValuePair("auth", App.AUTH));

					httpConnector.call("msnsbind", params);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("sdktest", response.toString());

			}
			// Runs after the bind attempt, including when the reply could not be parsed.
			doComplete(response, state);
		}

		protected void doComplete(JSONObject response, Object state) {
		}

		@Override
		public void onIOException(final IOException e, final Object state) {
			Toast.makeText(ProfileActivity.this,
					"IRequestListener.onIOException:" + e.getMessage(), Toast.LENGTH_SHORT)
					.show();

		}

		@Override
		public void onMalformedURLException(final MalformedURLException e,
				final Object state) {
			Toast.makeText(
					ProfileActivity.this,
					"IRequestListener.onMalformedURLException" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onJSONException(final JSONException e, final Object state) {
			Toast.makeText(ProfileActivity.this,
					"IRequestListener.onJSONException:" + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onConnectTimeoutException(
				final ConnectTimeoutException e, final Object state) {
			Toast.makeText(
					ProfileActivity.this,
					"IRequestListener.onConnectTimeoutException:"
							+ e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSocketTimeoutException(
				final SocketTimeoutException e, final Object state) {
			Toast.makeText(
					ProfileActivity.this,
					"IRequestListener.SocketTimeoutException:" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onUnknowException(final Exception e, final Object state) {
			Toast.makeText(ProfileActivity.this,
					"IRequestListener.onUnknowException:" + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onHttpStatusException(
				final HttpStatusException e, final Object state) {
			Toast.makeText(ProfileActivity.this,
					"IRequestListener.HttpStatusException:" + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onNetworkUnavailableException(
				final NetworkUnavailableException e, final Object state) {
			Toast.makeText(
					ProfileActivity.this,
					"IRequestListener.onNetworkUnavailableException:"
							+ e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Login counts as ready only when the QQ session is valid and an openId is available;
	 * otherwise a toast asks the user to log in first.
	 */
	private boolean ready() {
		boolean ready = mTencent.isSessionValid()
				&& mTencent.getOpenId() != null;
		if (!ready)
			Toast.makeText(this, "login and get openId first, please!",
					Toast.LENGTH_SHORT).show();
		return ready;
	}

	/**
	 * 清除登录信息并返回登录页
	 */
	public void reLogin() {
		// LoginActivity is started first. The in-memory token, the stored "auth" preference and
		// the saved Weibo token are then cleared, and finish() closes this screen last.
		Intent intent = new Intent(ProfileActivity.this, LoginActivity.class);
		startActivity(intent);
		App.AUTH = null;
		SharedPreferences userInfo = getSharedPreferences("auth", MODE_PRIVATE);
		userInfo.edit().putString("auth", null).commit();
		AccessTokenKeeper.clear(ProfileActivity.this);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to the Tencent SDK before the request-code checks, so its own
		// login flow receives its result even when it is not an image request.
		mTencent.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results from the camera, gallery or crop are ignored without any
		// message.
		if (resultCode == RESULT_OK) {
			if (requestCode == GET_IMAGE_FROM_CAMERA) {
				// 相机拍摄的照片保存在 mImageFilePath
				Uri uri = mImageFilePath != null ? Uri.fromFile(new File(mImageFilePath)) : null;
				if (uri != null) {
					startPhotoZoom(uri);
				} else {
					makeToast("照片没找到！");
				}

			} else if (requestCode == GET_IMAGE_FROM_LOCATION) {
				try {
					// If the gallery returns no Intent, the resulting exception is caught below
					// and shows the file-format toast.
					Uri uri = data.getData();
					if (uri != null) {
						startPhotoZoom(uri);
					} else {
						makeToast("照片没找到！");
					}

				} catch (Exception e) {
					makeToast("对不起，您选择的文件格式有误！");
					return;

				}

			} else if (requestCode == GET_IMAGE_FROM_CUT) {
				// The crop result arrives as a bitmap in the extras because startPhotoZoom asks
				// for return-data, or only in the output file, which setPicToView then reads.
				if (data != null) {
					setPicToView(data);
				} else {
					makeToast("照片没找到");
				}

			}
		}

	}

	/**
	 * Starts the system crop activity for the given image with a 1:1 aspect ratio. It asks for the
	 * result both as returned data and as a file, and onActivityResult receives it under
	 * GET_IMAGE_FROM_CUT.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true); // no face detection
		// The second setDataAndType replaces the first, so the crop activity receives the type
		// "image/jpg".
		intent.setDataAndType(uri, "image/jpg");
		SimpleDateFormat mDatePicker = new SimpleDateFormat("yyyyMMddHHmmss");
		String mDataTime = mDatePicker.format(new java.util.Date());
		// Both the folder and the file take the same 14-digit timestamp, so each crop gets its own
		// folder under the cache directory.
		File cropFile = new File("/mnt/sdcard/hhj/ImageCache/" + mDataTime, mDataTime + ".jpg");
		cropFile.getParentFile().mkdirs(); // 裁剪输出的文件夹须先建好
		// setPicToView reads the crop output from here when no data bitmap comes back.
		mImageFilePath = cropFile.getAbsolutePath();
		intent.putExtra(
				MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(cropFile));
		startActivityForResult(intent, GET_IMAGE_FROM_CUT);

	}

	@TargetApi(8)
	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			// The bitmap returned in "data" is used first. The file written by the crop activity
			// at mImageFilePath is decoded only when no such bitmap was returned.
			Bitmap photo = bundle.getParcelable("data");
			if (photo == null) // 裁剪程序只写了输出文件
				photo = BitmapFactory.decodeFile(mImageFilePath);
			if (photo == null) {
				makeToast("照片没找到");
				return;
			}
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.PNG, 100, stream); // 把bitmap100%高质量压缩
																	// 到output对应的suteram里
																	// 也就是到了本地内存
			byte[] bitData = stream.toByteArray(); // 把图片从内存中读出来
			final String s = android.util.Base64.encodeToString(bitData, android.util.Base64.DEFAULT); // 把字节数据转为base64编码的字符串数据

			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("auth", App.AUTH));
			params.add(new BasicNameValuePair("header", s));
			// Cleared before the upload so a successful "muserinfoupdate" refreshes the profile
			// without forcing a new login.
			mModifyingPassword = false;
			httpConnector.call("muserinfoupdate", params);
		}
	}

	private void makeToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The Sina Weibo SSO callback. On success it builds the token from the returned bundle and, if
	 * the token is valid, binds the Weibo uid to the user through "msnsbind" with stype
	 * "connectsina".
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			final String uid = values.getString("uid");
			LoginActivity.accessToken = new Oauth2AccessToken(token,
					expires_in);
			if (LoginActivity.accessToken.isSessionValid()) {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("stype", "connectsina"));
				params.add(new BasicNameValuePair("svalue", uid));
				params.add(new BasicNameValuePair("token", token));
				params.add(new BasicNameValuePair("expires", "0"));
				// The nickname comes from the bundle's "userName" key and is stored in App as both
				// the nickname and the user name before the bind request is sent.
				final String nickName = values.getString("userName");
				App.getApp().setmNickName(nickName);
				App.getApp().setmUserName(nickName);
				params.add(new BasicNameValuePair("nickname", nickName));
				params.add(new BasicNameValuePair("auth", App.AUTH));

				httpConnector.call("msnsbind", params);
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			AndroidUtil.showToast(ProfileActivity.this, "授权失败！");
		}

		@Override
		public void onCancel() {
			AndroidUtil.showToast(ProfileActivity.this, "授权取消！");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			AndroidUtil.showToast(ProfileActivity.this, "授权失败！");
		}
	}

	/**
	 * The OK button of the password dialog. Checks run in order: old password empty, new password
	 * empty, new password shorter than 6 characters, then old and new the same. The first failing
	 * check shows its toast. For example, old "abc123" and new "abc12" stop at the length check,
	 * since 5 is less than 6.
	 */
	private class leftButton implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (oldPassword.getText().toString().equals("")) {
				AndroidUtil.showToast(ProfileActivity.this, "请输入旧密码");
			} else if (newPassword.getText().toString().equals("")) {
				AndroidUtil.showToast(ProfileActivity.this, "请输入新密码");
			} else if (newPassword.getText().toString().length() < 6) {
				AndroidUtil.showToast(ProfileActivity.this, "密码长度少于6位");
			} else if (oldPassword.getText().toString()
					.equals(newPassword.getText().toString())) {
				AndroidUtil.showToast(ProfileActivity.this, "新密码和旧密码相同，请重新填写新密码");
			} else {
				ArrayList<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
				valuePairs.add(new BasicNameValuePair("curpasswrod",
						oldPassword.getText().toString().trim()));
				valuePairs.add(new BasicNameValuePair("password", newPassword
						.getText().toString().trim()));
				valuePairs.add(new BasicNameValuePair("auth", App.AUTH));
				// Set just before the request, so httpSuccess treats this "muserinfoupdate" reply
				// as a password change and sends the user back to login.
				mModifyingPassword = true;
				httpConnector.call("muserinfoupdate", valuePairs);
			}
		}

	}

	/**
	 * The cancel button only closes the dialog. The typed passwords stay in the old EditTexts
	 * until the next dialog replaces them.
	 */
	private class rightButton implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}

	}

}
