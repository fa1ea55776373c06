/*
 * The home screen: it opens a help screen on first run, wires five image buttons and a slide
 * gallery, then loads the slide list. Slides come first from locally cached JSON and then from the
 * "get_slide_list" network call, and both arrive in httpSuccess. httpSuccess parses the slides
 * into datas, sorts them, binds them to the gallery and rebuilds a row of numbered indicators.
 * Gallery selection and indicator clicks keep those indicators in step, and a slide click opens a
 * detail or announcement screen. onDestroy releases application-wide resources and ends the
 * process.
 */
package com.evrevia.android.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrevia.android.App;
import com.evrevia.android.R;
import com.evrevia.android.adapter.AdGalleryAdapter;
import com.evrevia.android.app.ProApplication;
import com.evrevia.android.comparator.Comparators;
import com.evrevia.android.imageUtil.ImageUtil;
import com.evrevia.android.json.JsonSaveApp;
import com.evrevia.android.model.Advertisement;
import com.evrevia.android.ui.view.SlowGallery;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.platformtools.Log;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the listener for gallery selection, gallery clicks and button clicks, so every
 * callback registered in initUI lands here.
 */
public class HomeActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener, View.OnClickListener {


    private ImageButton mOrderBtn, mSoundBtn;
    private ImageButton mAccountBtn, mQueryStoresBtn, mLuckyDrawBtn;

    private SlowGallery adGallery;
    private LinearLayout adButtonLl;
    private int mViewCount;
    private int mCurrentSelectedFrame;
    private Button[] mButtons;
    /**
     * Built on the first successful parse and reused after that; later parses only call
     * notifyDataSetChanged, because the adapter holds the same datas list.
     */
    private AdGalleryAdapter adGalleryAdapter = null;
    /**
     * Holds the most recently created instance, assigned in onCreate.
     */
    public static HomeActivity homeActivity=null;
    private IWXAPI api;

    /**
     * The list backing the gallery adapter; it is cleared and refilled in place, so the adapter
     * sees new slides through the same reference.
     */
    List<Advertisement> datas = new ArrayList<Advertisement>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        getWindow().getDecorView().postInvalidate();
        MobclickAgent. onError(this);

        //第一次运行app跳转到帮助页面代码
        SharedPreferences sp = getSharedPreferences("IsFirst",MODE_PRIVATE);
        // The flag defaults to true when it is absent, so the help screen opens unless false has
        // been stored.
        boolean isFirst = sp.getBoolean("IsFirst", true);
        homeActivity=this;
        if(isFirst){
            Intent intent=new Intent(this,EvreviaHelp.class);
            // Starting the help screen does not end onCreate; the home UI and data still load
            // behind it.
            startActivity(intent);
        }
        // initUI must run before initData, which can call httpSuccess at once with cached data,
        // and httpSuccess uses adGallery and adButtonLl.
        initUI();
        initData();
    }

    private void initUI() {
        mOrderBtn = (ImageButton) findViewById(R.id.home_order);
        mAccountBtn = (ImageButton) findViewById(R.id.home_account);
        mQueryStoresBtn = (ImageButton) findViewById(R.id.home_query_sotres);
        mLuckyDrawBtn = (ImageButton) findViewById(R.id.home_lucky_draw);
       mSoundBtn=(ImageButton) findViewById(R.id.home_sound);

        mOrderBtn.setOnClickListener(this);
        mSoundBtn.setOnClickListener(this);
        mAccountBtn.setOnClickListener(this);
        mQueryStoresBtn.setOnClickListener(this);
        mLuckyDrawBtn.setOnClickListener(this);


        adGallery = (SlowGallery) findViewById(R.id.activity_home_adgallery);
        // An alpha of 1 keeps the unselected neighbouring slides fully opaque.
        adGallery.setUnselectedAlpha(1f);
        adButtonLl = (LinearLayout) findViewById(R.id.llayout);

        adGallery.setOnItemSelectedListener(this);
        adGallery.setOnItemClickListener(this);
    }

    private void initData() {
        api = WXAPIFactory.createWXAPI(this, ProApplication.weixinAppId);
        api.registerApp(ProApplication.weixinAppId);
        //获取本地保存的用户信息
        SharedPreferences sp = getSharedPreferences("auth", MODE_PRIVATE);
        // This stays null when no login has been stored; the account button reads it again at
        // click time.
        App.AUTH = sp.getString("auth", null);
        // The update check is allowed over any network, and its prompt pops up automatically.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
        UmengUpdateAgent.setUpdateAutoPopup(true);


        //获取本地json
        String gallerData = JsonSaveApp.findAndSaveJsonApp(HomeActivity.class.getName(), "galler", null);
        // A missing or empty cache skips straight to the network request.
        if(gallerData!=null&&!gallerData.equals("")){
            //解析
            httpSuccess("get_slide_list",gallerData);
        }

        // The city goes out as a parameter only when it is known; otherwise the call is made with
        // no parameters.
        if (ProApplication.city != null && !ProApplication.city.equals("")) {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("city",ProApplication.city));
            httpConnector.call("get_slide_list",params);
        } else {
            httpConnector.call("get_slide_list", null);
        }
    }

    @Override
    public void httpFailed(String method, String errorInfo) {
        super.httpFailed(method, errorInfo);
    }

    @Override
    public void httpStart(String method) {

    }

    @Override
    public void httpSuccess(String method, Object obj) {
        super.httpSuccess(method, obj);
        // Both the cached copy from initData and the network reply arrive here. A reply whose
        // slides all parse is written back to the local cache, so the next launch can show the
        // last slide list before the network answers.
        String data = obj.toString();
        // Only the slide list is handled; any other method stops after the super call.
        if (method.equals("get_slide_list")) {
            try {
                // The reply must be a JSON array; a missing key makes getString throw, which jumps
                // to the catch and skips the cache write, sort and view rebuild.
                JSONArray jo = new JSONArray(data);
                Log.i("JSON", jo.toString());

                int len = jo.length();
                datas.clear();

                for (int i = 0; i < len; i++) {
                    JSONObject jot = jo.getJSONObject(i);
                    Advertisement ad = new Advertisement();
                    ad.setName(jot.getString("name"));
                    ad.setDesc(jot.getString("desc"));
                    // The img field is appended to a fixed base address to form the full image
                    // address.
                    ad.setImg("http://slides.example" + jot.getString("img"));
                    ad.setActivity_file(jot.getString("activity_file"));
                    ad.setActivity_time(jot.getString("activity_time"));
                    ad.setActivity_title(jot.getString("activity_title"));
                    ad.setActivity_rule(jot.getString("activity_rule"));
                    ad.setActivity_notes(jot.getString("activity_notes"));
                    ad.setUrl(jot.getString("url"));
                    ad.setArea_type(jot.getString("area_type"));
                    // show_order is kept as a string; onItemClick parses it as an integer.
                    ad.setOrder_list(jot.getString("show_order"));

                    datas.add(ad);
                }
                JsonSaveApp.findAndSaveJsonApp(HomeActivity.class.getName(), "galler", data);

                // Sorting happens after caching, so the cache keeps the reply order and only the
                // gallery shows the Comparators order.
                sort();

                if (adGalleryAdapter == null) {
                    adGalleryAdapter = new AdGalleryAdapter(this, R.layout.activity_home_gallery_item, datas);
                } else {
                    adGalleryAdapter.notifyDataSetChanged();
                }

                adGallery.setAdapter(adGalleryAdapter);
                adButtonLl = (LinearLayout) findViewById(R.id.llayout);
                adButtonLl.setOrientation(LinearLayout.HORIZONTAL);
                // The indicators are rebuilt from scratch: one TextView per slide, labelled 1..len
                // and tagged with its index 0..len-1.
                adButtonLl.removeAllViews();

                // A weight of 1 on each indicator spreads them evenly across the row.
                LinearLayout.LayoutParams menuLinearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                menuLinearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;


                for (int i = 0; i < len; i++) {
                    TextView tvMenu = new TextView(this);
                    tvMenu.setText(String.valueOf(i + 1));
                    tvMenu.setTag(i);
                    tvMenu.setTextSize(20);
                    tvMenu.setPadding(0, 3, 0, 3);
                    tvMenu.setTextColor(Color.WHITE);
                    tvMenu.setGravity(Gravity.CENTER);
                    tvMenu.setOnClickListener(new TitleClick());
                    adButtonLl.addView(tvMenu, menuLinearLayoutParams);
                }
                //记录第一张广告图片在缓存目录中的文件
                if(datas!=null&&datas.size()>0){
                    // Records the cache file for the first slide's image, named after the last
                    // path segment of its address under ImageUtil.ImageCachePath.
                    ProApplication.imgAdvertisement=new File(ImageUtil.ImageCachePath,getFileName(datas.get(0).getImg()));
                }
                if (adButtonLl.getChildCount() > 0) {
                    // The simulated click runs TitleClick on indicator "1", which selects slide 0
                    // and highlights its dot.
                    adButtonLl.getChildAt(0).performClick();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_order:
                Intent intent = new Intent(this,
                        SGoodsActivity.class);
                startActivity(intent);
                break;

            case R.id.home_query_sotres:
                Intent storesIntent = new Intent(this, BDMapViewActivity.class);
                startActivity(storesIntent);
                break;
            case R.id.home_account:

                // Auth is read again from preferences so that a login stored since onCreate is
                // seen here.
                App.AUTH = getSharedPreferences("auth", MODE_PRIVATE)
                        .getString("auth", null);

                if (App.AUTH != null) {
                    Intent accountIntent = new Intent(this,ProfileActivity.class);
                    startActivity(accountIntent);
                }else{
                    Intent accountIntent = new Intent(this,LoginActivity.class);
                    startActivity(accountIntent);
                }
                break;
            case R.id.home_sound:
            	Intent intentsound=new Intent(this,AquickorderActivity.class);
         		startActivity(intentsound);
                break;
            case R.id.home_lucky_draw:

                Intent brandStoryIntent = new Intent(this, BrandStoryActivity_Up.class);

                startActivity(brandStoryIntent);

                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent. onResume(this);
        System.out.println("HomeActivity:" + App.AUTH);

        if (App.AUTH != null && mAccountBtn != null) {
            mAccountBtn.setBackgroundResource(R.drawable.sdcj);
        } else {
            mAccountBtn.setBackgroundResource(R.drawable.sdcj);
        }
    }
    
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        ProApplication app = (ProApplication) this.getApplication();
        app.uninstallListener();

        // Nulling the static after destroy means the map manager is released only once.
        if (ProApplication.mBMapManager != null) {
            ProApplication.mBMapManager.destroy();
            ProApplication.mBMapManager = null;
        }

        activityTaskManager.closeAllActivity();
        // Ends the process, so closing the home screen shuts down the whole app.
        System.exit(0);

        App.AUTH = null;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Indicator i was built for slide i, so the dot at position gets the disable drawable that
        // marks the current slide, and every other dot is reset.
        for (int i = 0; i < adButtonLl.getChildCount(); i++) {
            TextView tv = (TextView) adButtonLl.getChildAt(i);
            if (i == position) {
                tv.setBackgroundResource(R.drawable.home_guide_dot_disable);
            } else {
                tv.setBackgroundResource(R.drawable.home_guide_dot_enable);
            }

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {


    }


    /**
     * 点击轮播
     */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Each gallery item is one of the Advertisement objects in datas.
        Advertisement ad = (Advertisement) parent.getItemAtPosition(position);
        // A slide with no URL opens the detail screen, with the ad passed as the serializable
        // extra "adverti".
        if (ad.getUrl() == null || ad.getUrl().equals("")) {
            //功能简介页面
            Intent intent = new Intent(this, AdvertisementsInfoActivity.class);
            Bundle l = new Bundle();
            l.putSerializable("adverti", ad);
            intent.putExtras(l);
            startActivity(intent);
        }
        
        // This check is separate from the one above, so the first slide can open both screens; the
        // && means parseInt runs only at position 0 and throws NumberFormatException if show_order
        // is not numeric.
        if (position == 0&&Integer.parseInt(datas.get(position).getOrder_list())==1) {
            Intent activityIntent = new Intent(this, AnnouncementActivity.class);
            startActivity(activityIntent);
        }
    }

    /**
     * @功能:设置排序
     */
    private void sort() {
        Comparators comparator = new Comparators();
        Collections.sort(datas, comparator);
    }

    /**
     * Click handler for a numbered indicator: it selects the matching slide and leaves only the
     * clicked dot highlighted.
     */
    class TitleClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            TextView t = (TextView) v;
            if (v.isClickable()) {

                v.setBackgroundResource(R.drawable.home_guide_dot_disable);
                // Labels are 1-based, so tapping "3" selects gallery position 2.
                adGallery
                        .setSelection(Integer.parseInt(String.valueOf(t.getText())) - 1);
            }
            for (int i = 0; i < adButtonLl.getChildCount(); i++) {
                TextView tv = (TextView) adButtonLl.getChildAt(i);
                // The tag is compared with the loop index as strings; tag 2 matches i = 2, so only
                // the clicked dot keeps its highlight.
                if (t.getTag().toString().equals(String.valueOf(i))) {

                } else {
                    tv.setBackgroundResource(R.drawable.home_guide_dot_enable);

                }

            }

        }

    }

    /**
     * Returns the text after the last File.separator, so "/cache/img/a1.png" gives "a1.png". With
     * no separator, lastIndexOf gives -1 and the whole string comes back; null or empty input
     * gives "".
     */
    public String getFileName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        return filePath.substring(filePath.lastIndexOf(File.separator) + 1);
    }
}
