/*
 * Shows one dealer's details from a Store passed as the "store" serializable extra. onCreate reads
 * the Store before building views, initUI looks the views up, and addUI fills them, so the Store
 * must be set before addUI runs. addUI writes the name, address and phone, picks a time text and
 * formats the finished-order count. It then chooses the badge and which time row to hide from the
 * join flag and gold value, and feeds up to three shop images to the SlowGallery. The back button
 * finishes the activity.
 */
package com.evrevia.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrevia.android.R;
import com.evrevia.android.adapter.ImageGoodsAdapter;
import com.evrevia.android.model.Advertisement;
import com.evrevia.android.model.Store;
import com.evrevia.android.ui.view.SlowGallery;
import com.umeng.common.Log;

import java.util.ArrayList;

public class DealerDetailActivity extends BaseActivity implements
View.OnClickListener{
	Button back;
	TextView dealerName;
	SlowGallery logoIview;
	TextView dealerAddress;
	TextView dealerTel;
	TextView dealerworkbegin;
	TextView dealerdeliver;
	LinearLayout dealerworkbeginLayout;
	LinearLayout dealerdeliverLayout;
	ImageView dealerIcon;//加盟图标已经皇冠图标
	ImageGoodsAdapter imageGoodsAdapter;
	TextView dealerfinishednum;
   private Store store;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dealerdetail);
		Bundle bundle = this.getIntent().getExtras();
		store = (Store) bundle.getSerializable("store");
		initUI();
		initListener();
		addUI();
	}
	
	private void initUI(){
		dealerName = (TextView)findViewById(R.id.dealer_name_tview);
		logoIview = (SlowGallery)findViewById(R.id.dealer_logo_iv);
		logoIview.setUnselectedAlpha(1.0f);
		logoIview.setSpacing(20);
		dealerIcon = (ImageView)findViewById(R.id.dealer_icon_iview);
		dealerAddress = (TextView)findViewById(R.id.dealer_address_tview);
		dealerTel = (TextView)findViewById(R.id.dealer_tell_tview);
		dealerworkbegin = (TextView)findViewById(R.id.dealer_workbegin_tview);
		dealerdeliver = (TextView)findViewById(R.id.dealer_deliver_goods_tview);
		dealerfinishednum = (TextView) findViewById(R.id.dealer_finishednum_tview);
		back = (Button)findViewById(R.id.back);
		dealerworkbeginLayout = (LinearLayout)findViewById(R.id.dealer_workbegin_layout);
		dealerdeliverLayout = (LinearLayout)findViewById(R.id.dealer_deliver_goods_layout);
	}
	
	private void initListener(){
		back.setOnClickListener(this);
	}
	
	private void initData(){
	
	}
	

	private void addUI() {
	dealerName.setText(store.getDealerName());
	dealerAddress.setText(store.getAddress());
	dealerTel.setText(store.getTellPhone());
	// Missing times concatenate as "null", so a range holding "null" falls back to "未知", as do
	// short results such as "~".
	String workTime=store.getWorkBegin()+"~"+store.getWorkEnd();
	Log.e("",workTime+"/////////////");
	if(workTime.length()<5 || workTime.contains("null")){
		dealerworkbegin.setText("未知");
		dealerdeliver.setText("未知");
	}else{
		// Both rows get the same text; the branches below hide one of the two rows, so the range
		// appears once.
		dealerworkbegin.setText(workTime);
		dealerdeliver.setText(workTime);
	}
	
	String num = store.getFinishedNum();
	// A missing or empty count shows as 0; e.g. "12" renders as a big tinted 12 followed by 单.
	if(num == null || num.equals("")) {
		num = "0";
	}
	dealerfinishednum.setText(Html.fromHtml(" <big><font color=\"#AF7464\">"+num+"</font></big> 单"));
	
	
	// A non-empty join flag always shows the join badge, and gold then only decides which row is
	// hidden.
	if(store.getJoin_flag() != null && !store.getJoin_flag().equals("")) {//加盟店
		dealerIcon.setImageResource(R.drawable.icon_jiameng);
		// Gold "1" or "2" hides the work-time row and keeps the delivery row; any other value
		// hides the delivery row instead. For example, a plain store with gold "2" shows the
		// zongdian icon and the delivery row.
		if(store.getGold().equals("1")) {
			dealerworkbeginLayout.setVisibility(View.GONE);
		} else if(store.getGold().equals("2")) {
			dealerworkbeginLayout.setVisibility(View.GONE);
		} else {
			dealerdeliverLayout.setVisibility(View.GONE);
		}
		
	} else {//普通店
			if(store.getGold().equals("1")) {
				dealerIcon.setImageResource(R.drawable.jp_new);
				dealerworkbeginLayout.setVisibility(View.GONE);
			} else if(store.getGold().equals("2")) {
				dealerIcon.setImageResource(R.drawable.zongdian_icon_list);
				dealerworkbeginLayout.setVisibility(View.GONE);
			} else {
				dealerIcon.setImageResource(R.drawable.pt_new);
				dealerdeliverLayout.setVisibility(View.GONE);
			}
	}
	
		String img1=store.getShopImg();
		String img2=store.getShopImg1();
		String img3=store.getShopImg2();
		ArrayList<Advertisement> shopimg=new ArrayList<Advertisement>();
		// Each of the three image fields becomes an Advertisement only when it is non-empty,
		// prefixed with the shop host. For example, img1 and img3 set with img2 empty gives a
		// two-item list in the same order.
		for(int x=0;x<3;x++){
			Advertisement a=new Advertisement();
			if(x==0){
				if(img1!=null && !img1.equals("")){
					a.setImg("http://shop.example"+img1);
					shopimg.add(a);
				}
			}else if(x==1){
				if(img2!=null && !img2.equals("")){
					a.setImg("http://shop.example"+img2);
					shopimg.add(a);
				}
			}else if(x==2){
				if(img3!=null && !img3.equals("")){
					a.setImg("http://shop.example"+img3);
					shopimg.add(a);
				}
			}
		}
		// The list may be empty when no image is set; the adapter is still attached.
		imageGoodsAdapter = new ImageGoodsAdapter(DealerDetailActivity.this,R.layout.activity_home_gallery_item, shopimg);
		logoIview.setAdapter(imageGoodsAdapter);
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.dealer_logo_iv:
			 intent=new Intent(this,ImageZoomActivity.class);
			 startActivity(intent);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
}
