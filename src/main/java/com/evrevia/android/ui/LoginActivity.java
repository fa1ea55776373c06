/*
 * Runs the login screen. It supports phone-number and password login, Sina Weibo and Tencent QQ
 * third-party login, SMS registration and a forgot-password dialog. Requests go through the
 * inherited httpConnector under a method name such as "mlogin", "msnslogin", "mreg",
 * "getpasswordcode" or "updatepassword", and httpSuccess branches on that same name when a reply
 * arrives. Third-party flows first get a token from the SDK, then post it to the server as
 * "msnslogin", and the server's auth string is kept in App.AUTH and in the "auth" preferences
 * file. The get-code countdown is driven by a Timer thread that talks to the UI through
 * buttonControlHandler and the shared state field.
 */
package com.evrevia.android.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements OnClickListener,
		TextWatcher {

	/**
	 * Created during construction on the main thread; the "msnslogin" failure paths post their
	 * toasts through it so the toast runs on that thread.
	 */
	private final Handler handler = new Handler();
	private Tencent mTencent;
	private EditText mAccountET;
	private EditText mPasswordET;
	private Button mForgetPswBtn;
	private Button mRegUserBtn;
	private TextView mSinaBlogTV;
	private TextView login_bindtqq_tv;
	/**
	 * Static and shared by both the Sina and QQ flows, so each successful third-party
	 * authorization overwrites the token left by the other and it outlives this activity instance.
	 */
	public static Oauth2AccessToken accessToken;
	private Button mLoginBtn, mBackBtn;

	private CheckBox mRemAccountCB;
	private SharedPreferences userSetting;
	private String username, password;

	/**
	 * Comma-separated permission list passed to mTencent.login when the QQ login page is opened.
	 */
	private static final String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";

	private static final String CALLBACK = "auth://tauth.qq.com/";
	public String mOpenId;
	public String mAccessToken;
	private Oauth2AccessToken mToken;
	private Weibo mWeibo;
	private static final String SINA_WEIBO_APP_KEY = "YOUR_SINA_WEIBO_APP_KEY";
	private static final String SINA_WEIBO_REDIRECT_URL = "http://sns.whalecloud.com";
	private TextView telephoneNumber = null;
	private TextView yzm = null;
	/**
	 * Static, so it can outlive the dialog and the activity; onDestroy sets it back to null so
	 * buttonControlHandler's null check skips any countdown ticks that arrive later.
	 */
	private static Button getYzm = null;
	private EditText newPassword = null;
	private Dialog forgetPasswordDialog = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);// 代码加在最开头
		init();
	}

	public void onResume() {
		super.onResume();
		// onResume and onPause are paired MobclickAgent calls so the analytics session for this
		// screen starts and stops with its visibility.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化界面和相关控件
	 */
	private void init() {
		setContentView(R.layout.activity_login);
		// mAppid is an instance field initializer, so it is already assigned when onCreate reaches
		// this call even though it is declared further down.
		mTencent = Tencent.createInstance(mAppid, this);

		 mWeibo = Weibo.getInstance(SINA_WEIBO_APP_KEY, SINA_WEIBO_REDIRECT_URL);
			 
		mAccountET = (EditText) findViewById(R.id.login_account_et);
		mAccountET.setTextColor(getResources().getColor(R.color.black));

		mPasswordET = (EditText) findViewById(R.id.login_psw_et);
		mPasswordET.setTextColor(getResources().getColor(R.color.black));
		mRemAccountCB = (CheckBox) findViewById(R.id.login_rempsw_chkbx);
		mRemAccountCB.setOnClickListener(this);

		mLoginBtn = (Button) findViewById(R.id.login_submit_btn);
		mLoginBtn.setOnClickListener(this);

		mForgetPswBtn = (Button) findViewById(R.id.login_forgetpsw_btn);
		mForgetPswBtn.setOnClickListener(this);

		mRegUserBtn = (Button) findViewById(R.id.login_reg_btn);
		mRegUserBtn.setOnClickListener(this);

		mSinaBlogTV = (TextView) findViewById(R.id.login_bindsina_tv);
		
		login_bindtqq_tv=(TextView)findViewById(R.id.login_bindtqq_tv);
		login_bindtqq_tv.setOnClickListener(this);
		
		mSinaBlogTV.setOnClickListener(this);
		mBackBtn = (Button) findViewById(R.id.login_back_btn);
		mBackBtn.setOnClickListener(this);
		
		// "hhjLogion" holds the remembered account; on each creation both fields are prefilled
		// from it, and missing keys fall back to "" so the fields stay blank.
		userSetting = getSharedPreferences("hhjLogion",
				MODE_PRIVATE);
		mAccountET.setText(userSetting.getString(
				"username", ""));
		mPasswordET.setText(userSetting.getString(
				"password", ""));

	}

	void initListener() {
		mAccountET.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// 登录
		case R.id.login_submit_btn:
			// Both values are trimmed before validation, so surrounding spaces neither count
			// toward the length nor get sent.
			username = mAccountET.getText().toString().trim();
			password = mPasswordET.getText().toString().trim();
			// Only the length is checked: exactly 11 characters passes, so "13800000000" and
			// "abcdefghijk" both pass while 10 or 12 characters are rejected.
			if (username.length() != 11) {
				mAccountET.setError("手机号格式输入错误");
				return;
			}
			// Accepts lengths 4 through 31 inclusive; for example "abc" (3) and a 32-character
			// password are both rejected.
			if (password.length() < 4 || password.length() >= 32) {
				mPasswordET.setError("请输入4-32字符");
				return;
			}

			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("login_info", username));
			params.add(new BasicNameValuePair("password", password));
			// The reply is handled asynchronously in httpSuccess under "mlogin"; username stays in
			// the field so that branch can save it.
			httpConnector.call("mlogin", params);
			break;

		// 忘记密码
		case R.id.login_forgetpsw_btn:
			showForgetDialog();
			break;

		// 注册
		case R.id.login_reg_btn:
			showRegDialog();
			break;

		// 绑定新浪微博
		case R.id.login_bindsina_tv:
			// The Sina SDK shows its authorization page and reports the outcome to
			// AuthDialogListener.
			mWeibo.authorize(LoginActivity.this, new AuthDialogListener());
			break;

		// 绑定腾讯微博
		case R.id.login_bindtqq_tv:
			onClickLogin();
			break;
		case R.id.login_back_btn:
			// Back does not just finish this screen; it closes every tracked activity other than
			// HomeActivity.
			activityTaskManager.closeAllActivityExceptOne("HomeActivity");
			break;
		default:
			break;
		}
	}

	/**
	 * Turns a Sina Weibo authorization result into a server-side "msnslogin" request; error,
	 * cancel and SDK exception all show the same bind-failed toast.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String uid = values.getString("uid");
			// If the token built here is not session-valid, the server call is skipped and no
			// message is shown.
			accessToken = new Oauth2AccessToken(token, expires_in);

			if (accessToken.isSessionValid()) {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("stype", "connectsina"));
				params.add(new BasicNameValuePair("svalue", uid));
				params.add(new BasicNameValuePair("token", token));
				// The server receives "0" as the expiry; expires_in is used only to build the
				// local token.
				params.add(new BasicNameValuePair("expires", "0"));
				final String nickName = values.getString("userName");
				// The nickname is written into App before the server has answered, so it is set
				// even if "msnslogin" later fails.
				App.getApp().setmNickName(nickName);
				App.getApp().setmUserName(nickName);
				params.add(new BasicNameValuePair("nickname", nickName));
				params.add(new BasicNameValuePair("auth", App.AUTH));
				httpConnector.call("msnslogin", params);
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			makeToast(R.string.error_bind_sina_weibo);
		}

		@Override
		public void onCancel() {
			makeToast(R.string.error_bind_sina_weibo);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			makeToast(R.string.error_bind_sina_weibo);
		}

	}

	private TencentLoginData tqqLoginData;

	/**
	 * Acts as a toggle: with no valid QQ session it starts login, and with a valid session a tap
	 * logs out instead.
	 */
	private void onClickLogin() {
		if (!mTencent.isSessionValid()) {

			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					if (ready()) {
						// Stored in a field because BaseApiListener later reads the access token
						// and openid from it; it must be set before requestAsync is issued.
						tqqLoginData = JsonAnalytic.getTqqJson(values);
						mTencent.requestAsync("user/get_simple_userinfo",
								null, "GET",
								new BaseApiListener("get_simple_userinfo", false),
								null);
					}
				}
			};
			mTencent.login(this, SCOPE, listener);/*
												 * Only listener will get login result
												 */
		} else {
			mTencent.logout(this);
		}
	}

	/**
	 * Both a valid session and a non-null openId are required; otherwise a toast is shown and
	 * false is returned.
	 */
	private boolean ready() {
		boolean ready = mTencent.isSessionValid()
				&& mTencent.getOpenId() != null;
		if (!ready)
			Toast.makeText(this, "login and get openId first, please!",
					Toast.LENGTH_SHORT).show();
		return ready;
	}

	@Override
	public void httpSuccess(String method, Object obj) {
		super.httpSuccess(method, obj);

		String json = obj.toString();
		// Separate from "hhjLogion": "auth" keeps only the server auth string, while "hhjLogion"
		// keeps the remembered account.
		final SharedPreferences userInfo = getSharedPreferences(
				"auth", MODE_PRIVATE);
		if ("mlogin".equals(method)) {
			// When checked, only the username is kept and any stored password is removed. When
			// unchecked, the file is cleared, so the next launch shows empty fields.
			if (mRemAccountCB.isChecked()) {
				SharedPreferences.Editor editor = userSetting.edit();
				editor.putString("username",
						username);
				// 密码不保存在本地，登录状态由 auth 保持
				editor.remove("password");
				editor.commit();
			} else {
				userSetting.edit().clear().commit();
			}
			try {
				JSONObject jobj = new JSONObject(json);
				// getString throws if "auth" is missing, which lands in the catch below and
				// returns before the success toast and navigation.
				App.AUTH = jobj.getString("auth");
				userInfo.edit().putString("auth", App.AUTH).commit();
			} catch (JSONException e) {
				Toast.makeText(LoginActivity.this, "解析数据有误！", Toast.LENGTH_LONG)
						.show();
				return;
			}
			AndroidUtil.showToast(LoginActivity.this, "登录成功");

			// When either of these activities is in the task list, the result goes back to the
			// caller as RESULT_OK; otherwise ProfileActivity is opened. Both paths then remove
			// this activity.
			if (activityTaskManager.containsName("SGoodsActivity") || activityTaskManager.containsName("AquickorderActivity")) {
				setResult(RESULT_OK, new Intent());
				activityTaskManager.removeActivity(LoginActivity.this);
			} else {
				startActivity(new Intent(LoginActivity.this,
						ProfileActivity.class));
				activityTaskManager.removeActivity(LoginActivity.this);
			}

		} else if ("msnslogin".equals(method)) {
			try {
				JSONObject jobj = new JSONObject(obj.toString());
				String t = jobj.getString("auth");
				// An empty auth value and a missing "auth" key (caught below) both end in the same
				// bind-failed toast, and this activity stays open.
				if (!TextUtils.isEmpty(t)) {
					App.AUTH = t;
					userInfo.edit().putString("auth", App.AUTH).commit();
					activityTaskManager.removeActivity(LoginActivity.this);
				} else {
					handler.post(new Runnable() {

						@Override
						public void run() {
							makeToast(R.string.error_bind_sina_weibo);
						}
					});
				}
			} catch (JSONException e) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						makeToast(R.string.error_bind_sina_weibo);
					}
				});
				e.printStackTrace();
			}

		} else if (method.equals("mreg")) {
			// The server's reply text is shown in front of the notice that the password was sent
			// to the phone by SMS.
			AndroidUtil.showToast(this, json + ",密码已以短信方式发送至您的手机,请注意查收");

		} else if (method.equals("updatepassword")) {
			// After a successful reset, the phone number and new password from the dialog are
			// copied into username and password.
			username = telephoneNumber.getText().toString().trim();
			password = newPassword.getText().toString().trim();
			AndroidUtil.showToast(this, "修改成功");
			// hide() keeps the dialog object, so forgetPasswordDialog still refers to it until the
			// next showForgetDialog or onDestroy.
			if (forgetPasswordDialog != null && forgetPasswordDialog.isShowing())
				forgetPasswordDialog.hide();

		}
	}

	/**
	 * Each call inflates a new layout and rebinds the dialog fields, so later callbacks and
	 * httpSuccess read from the most recently opened dialog.
	 */
	private void showForgetDialog() {
		View layoutView = LayoutInflater.from(this).inflate(
				R.layout.dialog_forgetpassword, null);
		telephoneNumber = (TextView) layoutView
				.findViewById(R.id.dialog_forgetpassword_edittext_user);
		yzm = (TextView) layoutView
				.findViewById(R.id.dialog_forgetpassword_edittext_code);
		getYzm = (Button) layoutView
				.findViewById(R.id.dialog_forgetpassword_button_getcode);
		newPassword = (EditText) layoutView
				.findViewById(R.id.dialog_forgetpassword_edittext_password);
		Button submit = (Button) layoutView
				.findViewById(R.id.dialog_forgetpassword_button_submit);

		getYzm.setOnClickListener(new OnClickListener() {
			// Per-listener countdown value; each showForgetDialog creates a new listener and
			// therefore a new counter.
			private short unclickTime;

			@Override
			public void onClick(View arg0) {
				// state is an activity field shared with the TimerTask, so an active countdown
				// blocks requests from any instance of this dialog.
				if (state == SCHEDULED) {
					getYzm.setEnabled(false);
					AndroidUtil.showToast(LoginActivity.this, "操作太过频繁..稍等下.");
				} else {
					// The length check uses the untrimmed text, but the value sent is trimmed.
					if (telephoneNumber.getText().toString().length() != 11) {
						AndroidUtil.showToast(LoginActivity.this,
								":( 请正确输入您的手机号后再获取验证码");
						return;
					}
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("username",
							telephoneNumber.getText().toString().trim()));
					httpConnector.call("getpasswordcode", params);
					getYzm.setEnabled(false);
					// Trace: unclickTime starts at 30, the first tick sends 30 and later ticks
					// send 29 down to 0. At 0 the button is re-enabled. On the next tick
					// unclickTime is -1, so the timer is cancelled and state returns to VIRGIN,
					// about 32 seconds after the tap.
					unclickTime = UNCLICKTIME;
					final Timer timer = new Timer();
					TimerTask timertask = new TimerTask() {
						@Override
						public void run() {
							// Runs on the Timer's own thread, so the button is changed only
							// through buttonControlHandler messages, never directly.
							if (unclickTime != -1) {
								Message message = new Message();
								message.what = unclickTime;
								buttonControlHandler.sendMessage(message);
								unclickTime--;
								// state becomes SCHEDULED on the first tick, one second after the
								// tap, not at the moment the request is sent.
								state = SCHEDULED;
							} else {
								timer.cancel();
								state = VIRGIN;
							}
						}
					};
					// The first run comes after a 1000 ms delay, then one run every 1000 ms.
					timer.schedule(timertask, 1 * 1000, 1 * 1000);// 1秒中更新一次
				}
			}
		});
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order (phone length, empty code, empty password, password under 6
				// characters), and the first failure shows its toast and stops.
				if (telephoneNumber.getText().toString().length() != 11) {
					AndroidUtil.showToast(LoginActivity.this, "请正确输入您的手机号");
					return;
				}
				if (yzm.getText().toString().equals("")) {
					AndroidUtil.showToast(LoginActivity.this, ":( 亲，验证码不能为空哦.");
					return;
				}
				if (newPassword.getText().toString().equals("")) {
					AndroidUtil.showToast(LoginActivity.this, ":( 亲，请输入您的新密码.");
					return;
				}
				// Length is measured before trimming, so "12345 " passes this check but sends the
				// 5-character "12345".
				if (newPassword.getText().toString().length() < 6) {
					AndroidUtil.showToast(LoginActivity.this, ":( 亲，新密码不能小于6位.");
					return;
				}
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("username",
						telephoneNumber.getText().toString().trim()));
				params.add(new BasicNameValuePair("code", yzm.getText()
						.toString().trim()));
				params.add(new BasicNameValuePair("password",
						newPassword.getText().toString().trim()));
				httpConnector.call("updatepassword", params);

			}
		});
		// Any exception while building or showing the dialog is caught and ignored, so in that
		// case nothing appears.
		try {
			forgetPasswordDialog = new Dialog(LoginActivity.this,
					R.style.reg_dialog);
			forgetPasswordDialog.setContentView(layoutView);
			forgetPasswordDialog.setCanceledOnTouchOutside(true);
			if (!forgetPasswordDialog.isShowing()) {
				forgetPasswordDialog.show();
			}
		}
		catch (Exception e) {
		}

	}

	private void showRegDialog() {
		final Dialog dialog = new Dialog(LoginActivity.this, R.style.reg_dialog);
		dialog.setContentView(R.layout.reg_dialog);
		ImageView cancel = (ImageView) dialog.findViewById(R.id.reg_dialog_cancel);
		ImageView ok = (ImageView) dialog.findViewById(R.id.reg_dialog_ok);
		final EditText et = (EditText) dialog.findViewById(R.id.reg_dialog_et);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a minimum is enforced: under 11 characters is rejected, and longer or
				// untrimmed input is sent as typed.
				if (et.getText().toString().length() < 11) {
					AndroidUtil.showToast(LoginActivity.this, ":( 亲，手机号码格式不对哦.");
				} else {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("username", et.getText()
							.toString()));
					params.add(new BasicNameValuePair("ismobile", "1"));
					httpConnector.call("mreg", params);
					// The dialog closes as soon as the request is queued, before any server reply.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}

			}
		});
		dialog.setCanceledOnTouchOutside(true);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	private void makeToast(int resId) {
		Toast.makeText(LoginActivity.this, resId, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result to the Tencent SDK so the QQ login page can report to the
		// IUiListener passed to mTencent.login.
		mTencent.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Countdown states for the get-code button: VIRGIN allows a request, SCHEDULED means a
	 * countdown is running.
	 */
	static final int VIRGIN = 0;
	static final int SCHEDULED = 1;
	int state = VIRGIN;
	/**
	 * Length of the get-code countdown in seconds; the handler receives values from this down to
	 * 0.
	 */
	private final short UNCLICKTIME = 30;
	public String mAppid = "YOUR_QQ_APP_ID";

	/**
	 * Created on the main thread, so handleMessage runs there and may change the button; msg.what
	 * carries the remaining seconds.
	 */
	Handler buttonControlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 如果控件还存在,则执行操作
			if (getYzm != null) {
				// 0 is the last tick: the button is enabled again and its original label restored.
				// Any other value shows the remaining seconds.
				if (msg.what == 0) {
					getYzm.setEnabled(true);
					getYzm.setText(R.string.getcode);
				} else {
					getYzm.setText(String.valueOf(msg.what) + "秒后可用");
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Clearing these, especially the static getYzm, stops later timer ticks from touching
		// views of the destroyed dialog.
		getYzm = null;
		telephoneNumber = null;
		yzm = null;
		newPassword = null;
		forgetPasswordDialog = null;
		super.onDestroy();
	}

	/**
	 * Remaining byte budget of the account field out of 12, recomputed by changeText on each edit.
	 */
	int txtsize = 12;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		changeText(s.toString());
	}

	/**
	 * Counts the account text in gb2312 bytes, where ASCII digits take 1 byte and Chinese
	 * characters take 2. Eleven digits leave 1, so no error. Twelve digits or six Chinese
	 * characters reach 0, set the error and clamp txtsize at 0.
	 */
	private void changeText(String intros) {
		byte[] by = null;
		try {
			by = intros.getBytes("gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		txtsize = 12 - by.length;
		if (txtsize <= 0) {
			txtsize = 0;
			// Clearing first and then setting the error again makes the message be applied anew
			// even when one is already shown.
			mAccountET.setError(null);
			mAccountET.setError("手机号格式输入错误");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * onComplete only forwards to the doComplete hook; onClickLogin overrides that hook to
	 * continue after login, and errors or cancel show a toast.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			doComplete(response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(LoginActivity.this,
					"onError: code:" + e.errorCode + ", msg:" + e.errorMessage
							+ ", detail:" + e.errorDetail, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this, "onCancel", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Handles the reply to the get_simple_userinfo request: it reads the nickname, then posts a
	 * "msnslogin" built from tqqLoginData.
	 */
	private class BaseApiListener implements IRequestListener {

		private String mScope = "all";
		private Boolean mNeedReAuth = false;

		public BaseApiListener(String scope, boolean needReAuth) {
			mScope = scope;
			mNeedReAuth = needReAuth;
		}

		@Override
		public void onComplete(final JSONObject response, Object state) {
			try {
				// A missing "nickname" throws here, so no server call is made and the reply is
				// logged; doComplete below still runs.
				final String nickName = response.getString("nickname");
				// Moves token building and the server call onto the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						accessToken = new Oauth2AccessToken(
								tqqLoginData.getAccess_token(),
								tqqLoginData.getExpires_in());

						// If the token from tqqLoginData is not session-valid, nothing is sent and
						// no message appears.
						if (accessToken.isSessionValid()) {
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
							httpConnector.call("msnslogin", params);
						}

					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("devtest", response.toString());
			}

			// Hook called after each reply, whether or not parsing succeeded; the posted runnable
			// may not have run yet at this point.
			doComplete(response, state);
		}

		protected void doComplete(JSONObject response, Object state) {

		}

		@Override
		public void onIOException(final IOException e, final Object state) {
			// Every failure callback below shows a short toast with the callback name and the
			// exception message, and nothing else.
			Toast.makeText(LoginActivity.this,
					"IRequestListener.onIOException:" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onMalformedURLException(final MalformedURLException e,
				final Object state) {
			Toast.makeText(
					LoginActivity.this,
					"IRequestListener.onMalformedURLException" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onJSONException(final JSONException e, final Object state) {
			Toast.makeText(LoginActivity.this,
					"IRequestListener.onJSONException:" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onConnectTimeoutException(
				final ConnectTimeoutException e, final Object state) {
			Toast.makeText(
					LoginActivity.this,
					"IRequestListener.onConnectTimeoutException:"
							+ e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSocketTimeoutException(final SocketTimeoutException e,
				final Object state) {
			Toast.makeText(
					LoginActivity.this,
					"IRequestListener.SocketTimeoutException:" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onUnknowException(final Exception e, final Object state) {
			Toast.makeText(
					LoginActivity.this,
					"IRequestListener.onUnknowException:" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onHttpStatusException(final HttpStatusException e,
				final Object state) {
			Toast.makeText(
					LoginActivity.this,
					"IRequestListener.HttpStatusException:" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onNetworkUnavailableException(
				final NetworkUnavailableException e, final Object state) {
			Toast.makeText(
					LoginActivity.this,
					"IRequestListener.onNetworkUnavailableException:"
							+ e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

}
