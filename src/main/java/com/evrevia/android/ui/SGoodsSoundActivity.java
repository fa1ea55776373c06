/*
 * Runs a voice-ordering screen: a tap on the record button posts a message to myHandler, which
 * starts an AudioRecorder and a counting thread, and that thread posts one-second ticks to
 * imgHandle to draw a countdown. Stopping, either at the time limit or on a second tap, discards a
 * take that is too short or opens a dialog for playback, a phone number and an extra-price choice.
 * Submitting uploads the file with location, phone, the per-launch guid and the extra price, and
 * the server reply opens OrderResultActivity. Separately, a category menu comes from mMenus or a
 * "category" request, and each menu tap requests "product_list" to refill a looping goods gallery.
 * Recording state sits in static fields read by both the UI thread and the counting thread, so
 * RECORD_STATE decides which side acts next.
 */
package com.evrevia.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrevia.android.App;
import com.evrevia.android.R;
import com.evrevia.android.adapter.GalleryFlowSoundBaseAdapter;
import com.evrevia.android.app.ProApplication;
import com.evrevia.android.model.GoodsInfo;
import com.evrevia.android.model.GoodsInnerInfo;
import com.evrevia.android.ui.view.Circular;
import com.evrevia.android.ui.view.DialogView;
import com.evrevia.android.ui.view.GalleryFlow;
import com.evrevia.android.ui.view.TextProgressBar;
import com.evrevia.android.util.AndroidUtil;
import com.evrevia.android.util.AudioRecorder;
import com.evrevia.android.util.FileUtils;
import com.nineoldandroids.animation.RotateAnimation;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callbacks: radio checks pick the extra price, clicks drive recording, playback
 * and submit, and interpolated animation time lets the hint text change partway through its
 * rotation.
 */
public class SGoodsSoundActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener, RotateAnimation.InterpolatedTimeListener {
    public static final int REQUEST_CODE = 1;
    /**
     * The only what value myHandler acts on; it is 0, the same number the start_sound click sends
     * as a literal.
     */
    protected static final int START_SOUND = 0;
    /**
     * Holds one of RECORD_NO, RECORD_ING or RECORD_ED; being static, it is shared by the UI thread
     * and the counting thread, and its value outlives any single instance of this screen.
     */
    private static int RECORD_STATE = 0;
    /**
     * Seconds counted by the recording thread, reset to 0 at each thread start; afterwards it
     * doubles as the take's length for the dialog's end time and for playback progress.
     */
    private static int recordTime = 0;
    private static double voiceValue = 0.0;
    /**
     * Recording limit in seconds; the countdown shows MAX_TIME minus elapsed seconds, so 60 counts
     * down to 0.
     */
    private static int MAX_TIME = 60;
    /**
     * Minimum length checked only by stopPlay; the handler's stop path applies its own 5-second
     * rule.
     */
    private static int MIN_TIME = 1;
    private static int RECORD_NO = 0;
    private static int RECORD_ING = 1;
    private static int RECORD_ED = 2;
    private LinearLayout mMenuLinearLayout;
    private TextProgressBar mGoodsBrowserBar;

    /**
     * History of the last menu views tapped, at most two, oldest first; an empty product reply
     * uses index 0 to go back to the previous category.
     */
    private ArrayList<View> lastClickView = new ArrayList<View>();
    private GalleryFlow mGoodsGallery;
    /**
     * Backing list handed to the gallery adapter; a non-empty product reply clears and refills it
     * in place.
     */
    private List<GoodsInfo> goodsInfoList;
    private AudioRecorder recorder;
    private Thread recordThread;
    /**
     * Name handed to AudioRecorder for the current take; a non-null, non-empty value means a take
     * is recording or finished, which is what the start, submit and playback branches test.
     */
    private String temporaryPlayName;
    private GalleryFlowSoundBaseAdapter flowBaseAdapter;
    private MediaPlayer mediaPlayer;
    ImageView sound_success_huifang;// 播放/暂停录音
    private Circular circular;
    private ImageView startSound;
    private Button back;
    private TextView introduce;// 语音内容提示
    private ProgressBar sound_bar_ro;// 播放动画滑动条
    TextView startTime;
    TextView endTime;
    private ImageView reset;
    RelativeLayout start_sound_success_layout;
    RelativeLayout start_sound_layout;
    RelativeLayout slidingHandle;
    ImageView save;
    RadioGroup dollars;
    EditText editTelLayout;
    ImageView tel_submit;
    DialogView dialogView;
    /**
     * Item count used as the modulus in the gallery listener; an empty reply resets it to the list
     * size, so it stays above zero once an adapter exists.
     */
    private int len;
    private boolean enableRefresh;   //是否允许刷新introduce的显示
    private View recorderTimeLayout;
    /**
     * Regenerated in every onCreate as the 32 hex digits of a random UUID with dashes removed, and
     * sent with the order so the upload carries one id per launch.
     */
    public static String guid = "";
    /**
     * Rows of {id, name}; column 0 becomes a menu view's tag and column 1 its label.
     */
    private String[][] mMenus;
    /**
     * Playback seconds elapsed, written by the playback thread and pushed past recordTime by a
     * pause tap to end that thread.
     */
    double playedTime = 0;
    // 电话号码
    String tel = null;
    // 加价金额
    int dollar = 10;
    // 语音动画
    private AnimationDrawable rocketAnimation;
    /**
     * Lets the hint rotation start only on the first recording tap; it is never set back to true.
     */
    private Boolean isChangeTxt = true;    //是否需要切换提示文字
    ImageView sound_success_del;   // 删除录音按钮
    ImageView sound_success_ok;    // 确定录音按钮
    /**
     * gallery的选中元素变化之后同步顶部进度条
     */
    private AdapterView.OnItemSelectedListener goodSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            mGoodsBrowserBar.setProgress(position % len + 1);
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    // 声音处理
    Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case START_SOUND:
                    // Returns before enableRefresh is set, so with no SD card neither recording
                    // nor the hint change happens.
                    if (!FileUtils.hasSdcard()) {
                        Toast.makeText(SGoodsSoundActivity.this, "请插入SD卡...",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // This guard prevents a second AudioRecorder from starting while one is
                    // running. The state becomes RECORD_ING only if start() succeeds. If start()
                    // fails, the user is told, the name is cleared so the next tap starts again,
                    // and the counting thread that still starts exits its loop immediately.
                    if (RECORD_STATE != RECORD_ING) {
                        // Replaces the name the click handler just set with a new timestamp
                        // string; this is the name the recorder writes under and the later file
                        // lookups resolve.
                        temporaryPlayName = String.valueOf(System
                                .currentTimeMillis());
                        recorder = new AudioRecorder(temporaryPlayName);
                        try {
                            recorder.start();
                            SGoodsSoundActivity.RECORD_STATE = RECORD_ING;
                        } catch (IOException e) {
                            temporaryPlayName = null;
                            rocketAnimation.stop();
                            Toast.makeText(SGoodsSoundActivity.this, "录音失败，请稍后再试",
                                    Toast.LENGTH_SHORT).show();
                        }

                        startRecordThread();
                    }
                    // Arms interpolatedTime, which ignores animation callbacks until this flag is
                    // true.
                    enableRefresh = true;
                    if(isChangeTxt == true){
                    	isChangeTxt = false;
                    	// Rotates the hint about its own centre; this activity is the listener, so
                    	// interpolatedTime can swap the text once the rotation passes halfway.
                    	RotateAnimation rotateAnim = new RotateAnimation(introduce.getWidth()/2.0f,introduce.getHeight()/2.0f,true);
                    	rotateAnim.setInterpolatedTimeListener(SGoodsSoundActivity.this);
                    	rotateAnim.setFillAfter(true);                    
                    	introduce.startAnimation(rotateAnim);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Counting loop run on its own thread by startRecordThread; it talks to the UI only through
     * imgHandle messages.
     */
    private Runnable ImgThread = new Runnable() {
        public void run() {
            // Reset here, not at stop, so the length of a finished take stays readable until the
            // next recording starts.
            recordTime = 0;
            // Each pass of this loop counts one second. The loop ends only when another path moves
            // RECORD_STATE away from RECORD_ING, through message 0 or stopPlay.
            while (RECORD_STATE == RECORD_ING) {
                // At the limit it asks imgHandle to stop and keeps looping until that handler
                // moves the state to RECORD_ED; a MAX_TIME of 0 turns the automatic stop off.
                if (recordTime >= MAX_TIME && MAX_TIME != 0) {
                    imgHandle.sendEmptyMessage(0);
                    circular.setText(60);
                    circular.vInvalidate(60);
                } else {
                    try {
                        // Sleeps before counting, so the first tick is posted after one second
                        // with arg1 equal to 1.
                        Thread.sleep(1000);
                        recordTime += 1;
                        // Checked again after the sleep because a stop may have arrived meanwhile;
                        // this keeps the amplitude read and the tick away from a recorder that has
                        // already stopped.
                        if (RECORD_STATE == RECORD_ING) {
                            voiceValue = recorder.getAmplitude();
                            Message message = new Message();
                            message.what = 1;
                            message.arg1 = recordTime;
                            imgHandle.sendMessage(message);
                        }
                    } catch (InterruptedException e) {
                    }

                }
            }
        }
    };
    /**
     * Main-thread handler for three message kinds: 0 stops recording, 1 updates the countdown, and
     * 111 updates playback progress.
     */
    Handler imgHandle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // Only the first stop message after a start does anything, so repeated 0
                    // messages from the limit loop, or a tap on a finished take, are ignored.
                    if (RECORD_STATE == RECORD_ING) {
                        RECORD_STATE = RECORD_ED;
                        // 停止语音动画
                        rocketAnimation.stop();
                        // Clears and sets the background again after stopping the frame animation,
                        // so the button gets a fresh drawable instead of keeping the stopped one.
                        startSound.setBackgroundDrawable(null);
                        startSound.setBackgroundResource(R.drawable.sound_anima);
                        try {
                            recorder.stop();
                            voiceValue = 0.0;
                        } catch (IOException e) {
                            e.printStackTrace();

                        }
                        // Here a recording shorter than 5 seconds is discarded. stopPlay uses
                        // MIN_TIME (1 second) instead, so the minimum length depends on which path
                        // stops the recording.
                        if (recordTime < 5) {
                            showWarnToast();
                            RECORD_STATE = RECORD_NO;
                            temporaryPlayName = null;

                        } else {
                            // A take of 5 seconds or more leaves RECORD_STATE at RECORD_ED and
                            // keeps temporaryPlayName, which the dialog's playback and submit then
                            // use.
                            showSoundSuccess();
                        }
                    }
                    break;
                case 1:
                    // Converts elapsed seconds to remaining seconds; for example, arg1 15 gives
                    // 45, and a negative result is not drawn.
                    double soundSize = (MAX_TIME - msg.arg1);
                    if (!(soundSize < 0)) {
                        circular.setText((int) soundSize);
                        circular.vInvalidate(soundSize);
                    }
                    break;
                case 111:
                    int progress = msg.arg1;// 播放进度百分比
                    int s = msg.arg2;
                    // Formats elapsed playback seconds; 60 or more shows 01:00, and smaller values
                    // are zero-padded, so 7 becomes 00:07 and 23 becomes 00:23.
                    if (s >= 60) {
                        startTime.setText("01:00");
                    } else {
                        String minusString = s < 10 ? "0" + msg.arg2 : String
                                .valueOf(msg.arg2);
                        startTime.setText("00:" + minusString);
                    }
                    // 显示播放进度
                    sound_bar_ro.setProgress(progress);
            }
        }
    };
    /**
     * Text placed into the hint view by interpolatedTime once the first rotation passes its
     * midpoint.
     */
    String voiceHintText = "品名,辣度,数量,地址,语音速下单";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup must follow this order: setContentView before the lookups in initViews, and
        // initViews before loadAndInitGoodsCategory, which adds children to the menu layout found
        // there.
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        guid = String.valueOf(UUID.randomUUID()).replace("-", "");
        isShowDialog = false;
        setContentView(R.layout.activity_sound_goods);
        // Reuses the category rows already held statically by SGoodsActivity; a null value makes
        // loadAndInitGoodsCategory fetch them instead.
        mMenus = SGoodsActivity.mMenus;

        initViews();
        initListener();

        loadAndInitGoodsCategory();
    }

    @Override
    public void onResume(){
   	 // Pairs with onPause so the analytics agent sees when this screen is in the foreground.
   	 super.onResume();
   	 MobclickAgent.onResume(this);
    }
    public void onPause(){
   	 super.onPause();
   	 MobclickAgent.onPause(this);
    }

    /**
     * Builds a full-screen, untitled dialog from the tel_sound layout, placed above centre; a
     * touch outside or Back closes it.
     */
    public void showVoiceDialog() {
        final Dialog refreshDialog = new Dialog(this, R.style.DialogStyle);
        refreshDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        refreshDialog.setCanceledOnTouchOutside(true);
        refreshDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        refreshDialog.setContentView(R.layout.tel_sound);
        Window mWindow = refreshDialog.getWindow();

        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.x = 0;
        // Shifts the dialog up by an eighth of the screen height; for example, 800 pixels gives
        // -100.
        lp.y = -App.SCREEN_HEIGHT / 8;
        refreshDialog.onWindowAttributesChanged(lp);

        refreshDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    refreshDialog.dismiss();
                }
                // Returning false leaves the key unconsumed, so the dialog's own key handling
                // still runs after the dismiss.
                return false;
            }
        });
        refreshDialog.show();

    }

    /**
     * Builds a new DialogView on every call and points the dialog fields at its views; from then
     * on editTelLayout is non-null, and the submit branch relies on that.
     */
    public void showSoundSuccess() {

        dialogView = new DialogView(SGoodsSoundActivity.this);
        final Dialog dialog = dialogView.getDialog();
        // Back discards the recording name, resets the counter and hides the dialog. Other keys go
        // on to the dialog's fields.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                temporaryPlayName = null;
                circular.setText(60);
                dialogView.hide();
                return true;
            }
        });
        sound_success_huifang = (ImageView) dialog.findViewById(R.id.sound_success_huifang);// 播放
        sound_bar_ro = (ProgressBar) dialog.findViewById(R.id.sound_bar_ro);
        startTime = (TextView) dialog.findViewById(R.id.start_time);
        endTime = (TextView) dialog.findViewById(R.id.end_time);
        reset = (ImageView) dialog.findViewById(R.id.reset);// 重新录取
        dollars = (RadioGroup) dialog.findViewById(R.id.dollars);
        editTelLayout = (EditText) dialog.findViewById(R.id.edit_tel_number);
        tel_submit = (ImageView) dialog.findViewById(R.id.tel_submit);
        tel_submit.setOnClickListener(this);
        dollars.setOnCheckedChangeListener(this);
        // Shows the take's length in the dialog as mm:ss, capped at one minute; for example,
        // recordTime 8 gives 00:08.
        String m = recordTime >= 60 ? "01:00" : "00:"
                + (recordTime < 10 ? ("0" + recordTime) : recordTime);
        endTime.setText(m);
        sound_success_huifang.setOnClickListener(this);
        reset.setOnClickListener(this);
        dialogView.show();
    }

    /**
     * Builds a new adapter over goodsInfoList, attaches the selection listener, and starts at
     * position 2000, which the listener reduces modulo len to a real item.
     */
    private void initGallery() {
        flowBaseAdapter = new GalleryFlowSoundBaseAdapter(
                SGoodsSoundActivity.this, R.layout.gallery_item_goods, goodsInfoList,true);

        mGoodsGallery.setAdapter(flowBaseAdapter);
        mGoodsGallery.setOnItemSelectedListener(goodSelectedListener);
        mGoodsGallery.setSelection(2000);

        Animation ani1 = AnimationUtils.loadAnimation(this.getApplicationContext(),
                R.anim.sound_anim);
        mGoodsGallery.startAnimation(ani1);
    }

    private void initViews() {
        circular = (Circular) findViewById(R.id.circular);
        introduce = (TextView) findViewById(R.id.introduce);
        startSound = (ImageView) findViewById(R.id.start_sound);
        back = (Button) findViewById(R.id.back);
        mMenuLinearLayout = (LinearLayout) findViewById(R.id.linearsoundLayoutMenu);
        mMenuLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mGoodsBrowserBar = (TextProgressBar) findViewById(R.id.goods_sound_progressbar);

        // 设置滚动条的宽度为屏幕宽度的60%
        ViewGroup.LayoutParams lp = mGoodsBrowserBar.getLayoutParams();
        // The browse bar takes 60 percent of the screen width; for example, 1080 pixels gives 648.
        lp.width = (int) (App.SCREEN_WIDTH * 0.6f);
        mGoodsBrowserBar.setLayoutParams(lp);

        mGoodsGallery = (GalleryFlow) findViewById(R.id.goods_sound_gallery_flow);

        goodsInfoList = new ArrayList<GoodsInfo>();
        // 语音提示框
        circular.setText(60);
        slidingHandle = (RelativeLayout) findViewById(R.id.slidingHandle);

        start_sound_success_layout = (RelativeLayout) findViewById(R.id.start_sound_success_layout);
        start_sound_layout = (RelativeLayout) findViewById(R.id.start_sound_layout);

        save = (ImageView) findViewById(R.id.up_save);
        circular.setVisibility(View.GONE);
    }

    private void initListener() {
        startSound.setOnClickListener(this);
        back.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    /**
     * Either path ends in setSlideMenu: directly when rows are already known, or from httpSuccess
     * after the "category" reply.
     */
    private void loadAndInitGoodsCategory() {
        if (mMenus == null) {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("categoryid", "0"));
            params.add(new BasicNameValuePair("visible", "0"));
            // 异步载入数据成功之后回调任务调用setSlideMenu初始化巡航控件
            httpConnector.call("category", params);
        } else {// 如果mMenus不为空 直接使用mMenus初始化
            setSlideMenu();
        }
    }

    /**
     * Adds one white, centred label per menu row, tagged with its id, then taps the first one to
     * load its goods; at least one row is needed, since child 0 is clicked.
     */
    private void setSlideMenu() {
        LinearLayout.LayoutParams menuLinearLayoutParams = new LinearLayout.LayoutParams(
                App.SCREEN_WIDTH / 5, App.SCREEN_WIDTH / 10, 1);
        menuLinearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        for (int i = 0; i < mMenus.length; i++) {
            TextView tvMenu = new TextView(this);
            tvMenu.setText(mMenus[i][1]);
            tvMenu.setTag(mMenus[i][0]);
            tvMenu.setTextColor(Color.WHITE);
            tvMenu.setGravity(Gravity.CENTER_HORIZONTAL);
            tvMenu.setOnClickListener(new TitleClick());

            mMenuLinearLayout.addView(tvMenu, menuLinearLayoutParams);
        }

        // 触发第一次点击事件。让商品gallery初始化数据
        mMenuLinearLayout.getChildAt(0).performClick();// 点击第一个TextView，异步加载GoodsData
    }

    /**
     * Re-enables save so a failed upload can be retried; an exception from the alert is swallowed
     * so the base class still gets the failure.
     */
    @Override
    public void httpFailed(String method, String errorInfo) {
        save.setEnabled(true);
        try {
            AndroidUtil.showAlertDialog(this, "请检查您的网络是否连接..");
        } catch (Exception e) {

        }
        isShowDialog = true;
        super.httpFailed(method, errorInfo);

    }

    /**
     * Dispatches on the request name passed to httpConnector: "category", "product_list",
     * "voice_order_make" or "voice_order_is_exist".
     */
    @Override
    public void httpSuccess(String method, Object obj) {
        super.httpSuccess(method, obj);

        if (method.equals("category")) {

            try {
                // The reply must be a JSON array of objects with "id" and "name"; a JSONException
                // partway through leaves mMenus partly filled and the menu unbuilt.
                JSONArray array = new JSONArray(obj.toString());
                int len = array.length();

                mMenus = new String[len][2];
                for (int i = 0; i < len; i++) {
                    mMenus[i][0] = array.getJSONObject(i).getString("id");
                    mMenus[i][1] = array.getJSONObject(i).getString("name");
                }

                setSlideMenu();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (method.equals("product_list")) {
            try {
                JSONObject object = new JSONObject(obj.toString());
                JSONArray array = object.getJSONArray("data");
                // 记录当前总数量
                len = array.length();
                // The gallery is rebuilt only when the reply is non-empty; an empty reply leaves
                // its goods, and len is set back to their count below.
                if (len != 0) {
                    mGoodsBrowserBar.setMax(len);
                    mGoodsGallery.setSelection(len / 2);
                    goodsInfoList.clear();
                    // Each product becomes a GoodsInfo whose count starts at "1", with one
                    // GoodsInnerInfo for each entry of its "attr" array.
                    for (int i = 0; i < len; i++) {
                        GoodsInfo dataItem = new GoodsInfo();

                        JSONObject tmp = array.getJSONObject(i);
                        JSONArray innerArray = tmp.getJSONArray("attr");// 获取内部规格数组
                        int innerLen = innerArray.length();
                        System.out.println("innerArrayLen:" + innerLen);

                        dataItem.setmName(tmp.getString("name"));
                        dataItem.setmSellPrice(tmp.getString("sell_price"));
                        dataItem.setmLargeImagUrl(tmp.getString("app_img"));
                        dataItem.setmHot(tmp.getString("is_hot"));
                        dataItem.setmCount("1");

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

                        dataItem.setmInnerInfo(innerList);
                        goodsInfoList.add(dataItem);
                        initGallery();
                    }
                    // Tells the adapter that the list it holds was refilled in place.
                    flowBaseAdapter.notifyDataSetChanged();
                } else {
                    AndroidUtil.showToast(this, "Sorry,该类目下暂时没有商品");
                    len = goodsInfoList.size();
                    // 历史中的上一个类目就是这个空类目时不再重复请求
                    if (lastClickView.get(0) != lastClickView.get(lastClickView.size() - 1)) {
                        // Tapping the older view reloads that category and highlights it again, so
                        // an empty category falls back to the one shown before.
                        lastClickView.get(0).performClick();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else if (method.equals("voice_order_make")) {
            // The reply text becomes the order number passed to OrderResultActivity, and this
            // screen is then removed through the task manager.
            save.setEnabled(true);
            isShowDialog = false;
            AndroidUtil.showToast(this, "下单成功");
            Intent intent = new Intent(this, OrderResultActivity.class).putExtra("isSoundeSelector",
                    1);
            intent.putExtra("money", "");
            intent.putExtra("orderno", obj.toString());
            intent.putExtra("orderid", "a32424234234");
            intent.putExtra("dealer", "");
            intent.putExtra("txt", "");
            intent.putExtra("is_argot", "0");
            startActivity(intent);
            activityTaskManager.removeActivity(this);
        } else if (method.equals("voice_order_is_exist")) {
            save.setEnabled(true);
            String status = obj + "";
            try {
                // A reply of "0" counts as failure; any other value is treated as the order number
                // and follows the same path as a successful order.
                if (status.equals("0")) {
                    AndroidUtil.showToast(this, "网络不给力，下单失败");
                } else {
                    isShowDialog = false;
                    Intent intent = new Intent(this, OrderResultActivity.class).putExtra(
                            "isSoundeSelector", 1);
                    intent.putExtra("money", "");
                    intent.putExtra("orderno", obj.toString());
                    intent.putExtra("orderid", "a32424234234");
                    intent.putExtra("dealer", "");
                    intent.putExtra("txt", "");
                    intent.putExtra("is_argot", "0");
                    startActivity(intent);
                    AndroidUtil.showToast(this, "下单成功");
                    activityTaskManager.removeActivity(this);
                }
            } catch (Exception e) {
                AndroidUtil.showToast(this, "网络不给力，下单失败");
            }
        }

    }

    /**
     * Ignores the request and result codes; without a stored AUTH value it only shows a login
     * prompt, otherwise it opens PayCenterActivity with the app-wide ordered list and leaves this
     * screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("onActivityResult");

        if (App.AUTH == null || App.AUTH.equals("")) {
            AndroidUtil.showToast(this, "您还没有登录，请先登录");
        } else {
            Intent intent = new Intent(this, PayCenterActivity.class);
            intent.putExtra("orderlist", ProApplication.getInstance().mOrderedList);
            startActivity(intent);
            activityTaskManager.removeActivity(this);
        }

    }

    @Override
    protected void onDestroy() {
        // 录音中离开：停下录音机，计数线程随状态退出
        if (RECORD_STATE == RECORD_ING && recorder != null) {
            RECORD_STATE = RECORD_NO;
            try {
                recorder.stop();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        lastClickView.clear();
        isShowDialog = false;
        // Nulling the history makes TitleClick ignore any tap that arrives after destruction,
        // because it checks for null first.
        lastClickView = null;
        super.onDestroy();
    }

    /**
     * Handles menu taps: it records a two-entry history, highlights the tapped label, requests
     * that category's goods by the id in its tag, and resets the other labels.
     */
    class TitleClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            TextView t = (TextView) v;

            if (v != null && lastClickView != null) {

                lastClickView.add(v);

                // Keeps only the last two taps; for example, taps on A, B and C leave [B, C], so
                // index 0 is the category before the current one.
                if (lastClickView.size() > 2) {
                    lastClickView.remove(0);
                }

                // 设置选中样式
                if (v.isClickable()) {
                    v.setBackgroundResource(R.drawable.slide_item_checked);

                    // 重新加载新的产品数据
                    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                    params.add(new BasicNameValuePair("categroyid", v.getTag().toString()));
                    params.add(new BasicNameValuePair("count", "5000"));
                    params.add(new BasicNameValuePair("attmerge", "1"));

                    httpConnector.call("product_list", params);

                }

                // 设置非选中样式
                for (int i = 0; i < mMenuLinearLayout.getChildCount(); i++) {

                    TextView tv = (TextView) mMenuLinearLayout.getChildAt(i);
                    // Matches each child to mMenus by index, which holds because setSlideMenu adds
                    // children in mMenus order; only the label with the tapped text keeps the
                    // checked background.
                    if (!t.getText().equals(mMenus[i][1])) {
                        tv.setBackgroundResource(R.drawable.slide_item_unchecked);
                    }

                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                activityTaskManager.removeActivity(SGoodsSoundActivity.this);
                break;
            case R.id.start_sound:

               // The frame animation restarts on every tap, whether the tap starts or stops a
               // take.
               startSound.setBackgroundResource(R.drawable.sound_anima);
                rocketAnimation = (AnimationDrawable) startSound.getBackground();
                rocketAnimation.start();

                // A non-empty name means a take is running or done, so message 0 asks imgHandle to
                // stop, which acts only while recording; otherwise message 0 goes to myHandler,
                // where it is START_SOUND and begins a new take.
                if (temporaryPlayName != null && !"".equals(temporaryPlayName)) {
                    imgHandle.sendEmptyMessage(0);
                    circular.setText(60);
                    circular.vInvalidate(60);
                } else {
                    temporaryPlayName = String.valueOf(System.currentTimeMillis());
                    myHandler.sendEmptyMessage(0);
                    circular.setVisibility(View.VISIBLE);
                    circular.setText(60);
                    circular.vInvalidate(60);
                }

                break;
            case R.id.up_save:
            case R.id.tel_submit:
                // 还没弹出过录音对话框时没有电话输入框，也没有可提交的录音
                if (editTelLayout == null) {
                    break;
                }
                tel = editTelLayout.getText().toString();
                // Only the length is checked, which must be exactly 11 characters; the content is
                // not checked for digits.
                if (tel.length() != 11) {
                    editTelLayout.setError("电话号码不足11位,重新输入。");
                } else if (temporaryPlayName == null || "".equals(temporaryPlayName)) {
                } else {
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTelLayout.getWindowToken(), 0);
                    // Resolves the take's name to a file through AudioRecorder.sanitizePath; if no
                    // such file exists, the user is asked to record again and nothing is sent.
                    File audioFile = new File(AudioRecorder.sanitizePath(temporaryPlayName));
                    if (!audioFile.exists()) {
                        Toast.makeText(this, "请从新录音", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Save stays disabled until httpSuccess or httpFailed enables it again, which
                    // blocks double submission while the upload runs.
                    save.setEnabled(false);
                    isShowDialog = true;
                    // The multipart body carries coordinates, phone, guid, a 1 or 0 flag from
                    // ProApplication.isNowLoc, the extra price of 10, 20 or 30, and the audio
                    // file.
                    MultipartEntity msg = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                    if (ProApplication.getInstance().getLocation() == null) {
                        AndroidUtil.showToastAtCenter(this, "定位失败，请检查gps是否打开");
                    } else {
                        double latitude = ProApplication.getInstance().getLocation().latitude;
                        double longitude = ProApplication.getInstance().getLocation().longitude;

                        try {
                            msg.addPart("lng", new StringBody("" + longitude));
                            msg.addPart("lat", new StringBody("" + latitude));
                            msg.addPart("telphone", new StringBody(tel));
                            msg.addPart("guid", new StringBody(guid));
                            msg.addPart("isNew", new StringBody(String.valueOf((ProApplication.isNowLoc ? 1 : 0))));
                            msg.addPart("extraPrice", new StringBody(""+dollar));
                            msg.addPart("voice", (new FileBody(audioFile)));

                            httpConnector.callImg("voice_order_make", msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                break;
            case R.id.sound_success_huifang:// 回放语音
                // A tap during playback acts as stop: it resets the button, bar and time, and
                // returns before a new player is created.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // Setting the counter past recordTime makes the progress thread's while
                    // condition false, so that thread stops after its current sleep.
                    playedTime = recordTime + 1;
                    mediaPlayer.stop();
                    sound_success_huifang.setBackgroundResource(R.drawable.bfan);
                    sound_bar_ro.setProgress(0);
                    startTime.setText("00:00");
                    return;
                }
                sound_success_huifang.setBackgroundResource(R.drawable.ztan);
                // Each play makes a new MediaPlayer and prepares it synchronously on the main
                // thread; a failure from the data source or prepare is swallowed, so the button
                // keeps the pause image.
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(AudioRecorder.sanitizePath(temporaryPlayName));
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            sound_success_huifang.setBackgroundResource(R.drawable.bfan);
                        }
                    });
                    // The progress thread sends one message per second until playedTime reaches
                    // recordTime; for example, a 12-second take gives 12 updates, the last at 100.
                    new Thread(new Runnable() {
                        public void run() {
                            playedTime = 0;
                            while (playedTime < recordTime) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                playedTime++;
                                // playedTime is a double, so this is floating-point division.
                                // For example, 3 / 12 = 0.25 gives progress 25. Integer division
                                // would give 0 until the last second.
                                double fraction = (playedTime / recordTime);
                                int progress = (int) (100 * fraction);
                                Message message = new Message();
                                message.what = 111;
                                // Elapsed seconds are clamped to recordTime so the shown time
                                // never exceeds the recording length.
                                message.arg2 = playedTime > recordTime ? recordTime
                                        : (int) playedTime;
                                message.arg1 = progress;
                                imgHandle.sendMessage(message);
                            }
                        }

                    }).start();
                } catch (Exception e) {
                }
                break;
            // Clears the name so the next record tap starts a new take, and hides the dialog; the
            // old file is left in place.
            case R.id.reset:
                // 重新录音
                if (dialogView != null) {
                    temporaryPlayName = null;
                    circular.setText(60);
                    dialogView.hide();
                }
                break;
            case R.id.sound_success_del:
                // The file is resolved before the confirmation; if it is missing, no dialog
                // appears.
                final File delFile = new File(AudioRecorder.sanitizePath(temporaryPlayName));

            if (delFile.exists()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("确认删除吗？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            try {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                            } catch (Exception e) {
                            }
                        }
                        delFile.delete();
                        // An empty string counts as no take, the same as null, in the start and
                        // submit checks.
                        temporaryPlayName = "";
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
            }
            break;
            // Swaps the recording layout for the success layout and stops any playback still
            // running.
            case R.id.sound_success_ok: //点击录音的确定按钮
                slidingHandle.setBackgroundResource(R.drawable.xiadan_bg_sound);
                start_sound_success_layout.setVisibility(View.VISIBLE);
                start_sound_layout.setVisibility(View.GONE);

                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    try {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    } catch (Exception e) {
                    }
                }

                break;
        }

    }

    /**
     * Another way to stop recording, using MIN_TIME as the lower bound; a take that is too short
     * is also deleted from disk, and showWarnToast has already cleared its name.
     */
    private void stopPlay() {
        if (RECORD_STATE == RECORD_ING) {
            RECORD_STATE = RECORD_ED;
            try {
                recorder.stop();
                voiceValue = 0.0;
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (recordTime < MIN_TIME) {
                showWarnToast();
                if (new File(AudioRecorder.sanitizePath(temporaryPlayName)).exists()) {
                    new File(AudioRecorder.sanitizePath(temporaryPlayName)).delete();
                }
                RECORD_STATE = RECORD_NO;
            } else {
                showSoundSuccess();
            }
        }

    }

    /**
     * Starts a new counting thread on each call and keeps only the latest in recordThread; the
     * thread ends by itself once RECORD_STATE leaves RECORD_ING.
     */
    void startRecordThread() {
        recordThread = new Thread(ImgThread);
        recordThread.start();
    }

    /**
     * Clears temporaryPlayName first so the next record tap starts a new take, then shows a
     * centred toast built from an image and the short-recording text.
     */
    void showWarnToast() {
        temporaryPlayName = null;
        Toast toast = new Toast(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(20, 20, 20, 20);

        // 定义一个ImageView显示在Toast中
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.voice_to_short);

        TextView mTv = new TextView(this);
        mTv.setText(getString(R.string.voice_time_small));
        mTv.setTextSize(14);
        mTv.setTextColor(Color.WHITE);

        linearLayout.addView(imageView);
        linearLayout.addView(mTv);

        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setBackgroundResource(R.drawable.record_bg);
        toast.setView(linearLayout);// 显示自定义布局
        toast.setGravity(Gravity.CENTER, 0, 0);// 让Toast显示在布局的中央
        toast.show();

    }

    /**
     * Maps the three radio ids to 10, 20 or 30; any other id leaves the current amount unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.ten_dollars) {
            dollar = 10;
        }
        if (checkedId == R.id.twenty_dollars) {
            dollar = 20;
        }
        if (checkedId == R.id.thirty_dollars) {
            dollar = 30;
        }
    }

	/**
	 * Once the rotation passes its midpoint, the hint text is swapped and the animation cleared,
	 * so the rotation stops there and further callbacks end.
	 */
	@Override
	public void interpolatedTime(float interpolatedTime) {
		if(enableRefresh == true){
			if(interpolatedTime > 0.5f){
				introduce.setText(voiceHintText);
				introduce.clearAnimation();
			}
		}
	}



}
