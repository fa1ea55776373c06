/*
 * Runs a scratch-card lottery screen: one server call fetches the draw rules and shows them in a
 * dialog, and another performs a single draw. The draw reply's message and prize flag are loaded
 * into the LotteryView, which reports back through mLotteryResult once the card has been
 * scratched. The start button is disabled while a draw is outstanding and re-enabled only by that
 * callback or by httpFailed. The ticket-box button is refused while the start button is disabled.
 * Every reply passes through parseJson, which returns null on malformed JSON so that each branch
 * can fall back.
 */
package com.evrevia.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrevia.android.App;
import com.evrevia.android.R;
import com.evrevia.android.model.LotteryConfigInfo;
import com.evrevia.android.model.Ticket;
import com.evrevia.android.ui.view.LotteryView;
import com.evrevia.android.ui.view.TicketsBoxDialog;
import com.evrevia.android.util.AndroidUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuckyDrawActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LuckyDrawActivity";
    private Button mAboutLotteryBtn, mStartLotteryBtn, mTicketBoxBtn;
    private Button mBackToHome;
    private LotteryView mLotteryView;

    /**
     * Called by LotteryView when the card has been scratched. It shows the text that httpSuccess
     * put into the view, then re-enables the start button that onClick disabled for this draw.
     */
    private LotteryView.OnLotteryResult mLotteryResult = new LotteryView.OnLotteryResult() {
        @Override
        public void onResult(boolean prized) {
            showToast(prized, mLotteryView.getText());
            mStartLotteryBtn.setEnabled(true);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        setContentView(R.layout.activity_lucky_draw);
        init();

    }

    private void init() {
        mLotteryView = (LotteryView) findViewById(R.id.lotteryview);
        ViewGroup.LayoutParams lp = mLotteryView.getLayoutParams();
        // The card takes 30% of the screen height; for example, App.SCREEN_HEIGHT 1920 gives (int)
        // 576.0 = 576 pixels.
        lp.height = (int) (App.SCREEN_HEIGHT * 0.3);
        mLotteryView.setLayoutParams(lp);
        // The same call is made in onClick before every new draw, so the view starts in the state
        // each draw expects.
        mLotteryView.beginRubbler(false);
        mLotteryView.setLotteryResultListener(mLotteryResult);

        mAboutLotteryBtn = (Button) findViewById(R.id.about_lottery_btn);
        mStartLotteryBtn = (Button) findViewById(R.id.start_lottery_btn);
        mTicketBoxBtn = (Button) findViewById(R.id.luckydraw_leftcard_btn);
        mBackToHome = (Button) findViewById(R.id.luckydraw_back_btn);

        mAboutLotteryBtn.setOnClickListener(this);
        mBackToHome.setOnClickListener(this);
        mStartLotteryBtn.setOnClickListener(this);
        mTicketBoxBtn.setOnClickListener(this);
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

    @Override
    public void httpSuccess(String method, Object obj) {
        super.httpSuccess(method, obj);
        // obj is turned into a string and parsed once here; each branch below casts the result to
        // the type that parseJson builds for that method.
        String jsonData = obj.toString();
        Object result = parseJson(method, jsonData);
        Log.d(TAG, jsonData);
        if ("guagua_config".equals(method)) {
            LotteryConfigInfo lottery = (LotteryConfigInfo) result;
            // 回复缺字段或不是JSON时，parseJson 返回 null
            if (lottery == null) {
                AndroidUtil.showToast(this, "获取抽奖说明失败");
                return;
            }
            // 获取抽奖说明
            String prizes = "";
            // Each prize name goes on its own line, so prizes A and B give "A\nB\n". An empty
            // prize array leaves the reward section blank.
            List<LotteryConfigInfo.PrizeInfo> prizeList = lottery.getPrizeInfos();
            for (LotteryConfigInfo.PrizeInfo prizeInfo : prizeList) {
                prizes += prizeInfo.getName() + "\n";
            }
            String guaguaInfo = "宝箱最多券数：" + lottery.getBoxNum() + "\n"
                    + "抽奖消耗的积分：" + lottery.getSpendOnce() + "\n" + "可获得的奖励：\n"
                    + prizes;
            // 关于抽奖，Dialog内容
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle("关于抽奖").setMessage(guaguaInfo)
                    .setCancelable(true)
                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertBuilder.create().show();
        } else if ("guagua_once".equals(method)) {
            JSONObject json = (JSONObject) result;
            // 回复不是JSON时按抽奖失败处理，抽奖按钮重新可用
            if (json == null) {
                httpFailed(method, "抽奖失败，请稍后再试");
                return;
            }
            try {
                mLotteryView.setText(json.getString("msg"));
                // Only a reward of exactly 1 counts as a prize; any other integer shows the sad
                // face when the card is scratched.
                mLotteryView.setPrized(json.getInt("reward") == 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void httpFailed(String method, String errorInfo) {
        super.httpFailed(method, errorInfo);
        // Only a failed draw needs local handling, because it is the only call that disables a
        // button; other methods get just the base class behaviour.
        if ("guagua_once".equals(method)) {
            Toast.makeText(getApplicationContext(), errorInfo,
                    Toast.LENGTH_LONG).show();
            mStartLotteryBtn.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.about_lottery_btn:
            //关于抽奖…
            httpConnector.call("guagua_config", null);
            break;
        case R.id.luckydraw_back_btn:
            activityTaskManager.closeAllActivityExceptOne("HomeActivity");
            break;
        // A draw needs the login token in App.AUTH. The button stays disabled from here until
        // mLotteryResult or httpFailed re-enables it, so a second draw cannot start while one is
        // pending.
        case R.id.start_lottery_btn:
            if (TextUtils.isEmpty(App.AUTH)) {
                AndroidUtil.showToast(this, "请确保您已经登录帐号！");
            } else {
                List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
                pairs.add(new BasicNameValuePair("auth", App.AUTH));
                httpConnector.call("guagua_once", pairs);
                mLotteryView.beginRubbler(false);
                mStartLotteryBtn.setEnabled(false);
            }

            break;
        // A disabled start button means a draw has been sent but its card has not been scratched
        // yet, so the ticket box is refused until then.
        case R.id.luckydraw_leftcard_btn:
            if (TextUtils.isEmpty(App.AUTH)) {
                AndroidUtil.showToast(this, "请确保您已经登录帐号！");
            } else if (!mStartLotteryBtn.isEnabled()) {
                Toast.makeText(getBaseContext(), "请您先刮开已经抽取的奖券！",
                        Toast.LENGTH_LONG).show();
            } else {
                new TicketsBoxDialog.TicketsBox(this).startGetTickets();
            }
            break;
        default:
            break;
        }

    }

    /**
     * Returns a LotteryConfigInfo for guagua_config, a List of Ticket for guagua_box, a JSONObject
     * for guagua_once, and null for any other method. Any JSONException, such as non-JSON text, a
     * missing key or a wrong type, also yields null.
     */
    private Object parseJson(String method, String jsonData) {
        Object o = null;
        try {
            if ("guagua_config".equals(method)) {
                JSONObject jsonObject = new JSONObject(jsonData);
                LotteryConfigInfo info = new LotteryConfigInfo();
                // info is assigned before its fields are filled, but the catch block resets o to
                // null, so a partly filled config is never returned.
                o = info;
                info.setBoxNum(jsonObject.getInt("boxnum"));
                info.setSpendOnce(jsonObject.getLong("spendonce"));
                JSONArray prizesArray = jsonObject.getJSONArray("prize");
                List<LotteryConfigInfo.PrizeInfo> prizeInfos = new ArrayList<LotteryConfigInfo.PrizeInfo>();
                for (int i = 0; i < prizesArray.length(); i++) {
                    JSONObject jObject = prizesArray.getJSONObject(i);
                    prizeInfos
                            .add(new LotteryConfigInfo.PrizeInfo(jObject.getString("name"),
                            jObject.getInt("value")));
                }
                info.setPrizeInfos(prizeInfos);
            } else if ("guagua_box".equals(method)) {
                JSONArray ticketsArray = new JSONArray(jsonData);
                List<Ticket> tickets = new ArrayList<Ticket>();
                for (int i = 0; i < ticketsArray.length(); i++) {
                    JSONObject jObject = ticketsArray.getJSONObject(i);
                    // Each ticket object must contain id, img, value, name and end_time; one bad
                    // element makes the whole list null.
                    tickets.add(new Ticket(jObject.getInt("id"), jObject
                            .getString("img"), jObject.getDouble("value"),
                            jObject.getString("name"), jObject
                            .getString("end_time")));
                }
                o = tickets;
            } else if ("guagua_once".equals(method)) {
                o = new JSONObject(jsonData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            o = null;
        }
        return o;
    }

    /**
     * Builds a custom toast from R.layout.toast_lottery, with a smiling or sad face chosen by
     * prized and the result text below it.
     */
    private void showToast(boolean prized, CharSequence charSequence) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_lottery,
                (ViewGroup) findViewById(R.id.toast_layout_root));
        // An alpha of 120 out of 255 makes the background about 47% opaque.
        layout.getBackground().setAlpha(120);
        ImageView imageView = (ImageView) layout.findViewById(R.id.toast_img);
        if (prized) {
            imageView.setImageResource(R.drawable.face_smile);
        } else {
            imageView.setImageResource(R.drawable.face_sad);
        }
        TextView msgTextView = (TextView) layout.findViewById(R.id.toast_msg);
        msgTextView.setText(charSequence);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

}
