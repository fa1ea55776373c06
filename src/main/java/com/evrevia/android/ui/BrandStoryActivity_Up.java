/*
 * Shows a menu of image buttons, each of which opens a goods screen and passes it an integer under
 * the goodsId key. onClick maps the clicked view's id to a goodsId value, then either calls
 * forwardActivity to open GoodsClassActivity or builds its own intent for ChgsGoodsActivity or
 * ExpressionActivity. goodsId is a field set just before forwarding, so forwardActivity sends
 * whatever value the last click stored. initUI must run before initListener, because the listeners
 * are attached to the views it finds.
 */
package com.evrevia.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrevia.android.R;
import com.evrevia.android.adapter.GoodsClassAdapter;
import com.umeng.analytics.MobclickAgent;

/**
 * 品牌故事与最新活动界面
 * 
 * 
 */
public class BrandStoryActivity_Up extends BaseActivity implements
		View.OnClickListener {
	private ImageView chgsGoods;
	private ImageView goodsYa;
	private ImageView goodsHaixian;
	private ImageView goodsSushi;
	private ImageView goodsPaocai;
	private ImageView goodsSoushi;
	private ImageView expression;
	private TextView back;
	private ImageView hhbdMap;
	private ImageView jkshIviw;
	/**
	 * Stays 0 until a click sets it; forwardActivity reads it, so it must be set before that call.
	 */
	private int goodsId = 0;
	private GoodsClassAdapter goodsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brandstory_up);
		MobclickAgent.onError(this);
		// Order matters: initListener uses the fields that initUI fills.
		initUI();
		initListener();
	}

	private void initUI() {
		back = (TextView) findViewById(R.id.menu_back);
		chgsGoods = (ImageView) findViewById(R.id.chgs_image_iview);
		hhbdMap = (ImageView) findViewById(R.id.hhbd_image_iview);
		goodsYa = (ImageView) findViewById(R.id.goods_ya_iview);
		goodsHaixian = (ImageView) findViewById(R.id.goods_haixian_iview);
		goodsSushi = (ImageView) findViewById(R.id.goods_sushi_iview);
		goodsPaocai = (ImageView) findViewById(R.id.goods_paocai_iview);
		goodsSoushi = (ImageView) findViewById(R.id.goods_shoushi_iview);
		expression = (ImageView) findViewById(R.id.expressionIview);
		jkshIviw = (ImageView) findViewById(R.id.jksh_iview);
	}

	private void initListener() {
		// Every button sends its clicks to this activity's onClick.
		back.setOnClickListener(this);
		chgsGoods.setOnClickListener(this);
		goodsYa.setOnClickListener(this);
		goodsHaixian.setOnClickListener(this);
		goodsSushi.setOnClickListener(this);
		goodsSushi.setOnClickListener(this);
		goodsPaocai.setOnClickListener(this);
		goodsSoushi.setOnClickListener(this);
		goodsSoushi.setOnClickListener(this);
		expression.setOnClickListener(this);
		hhbdMap.setOnClickListener(this);
		jkshIviw.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void httpSuccess(String method, Object obj) {
		// Only delegates to the base class.
		super.httpSuccess(method, obj);
	}

	@Override
	public void onClick(View v) {
		back = (TextView) findViewById(R.id.menu_back);
		chgsGoods = (ImageView) findViewById(R.id.chgs_image_iview);
		hhbdMap = (ImageView) findViewById(R.id.hhbd_image_iview);
		goodsYa = (ImageView) findViewById(R.id.goods_ya_iview);
		goodsHaixian = (ImageView) findViewById(R.id.goods_haixian_iview);
		goodsSushi = (ImageView) findViewById(R.id.goods_sushi_iview);
		goodsPaocai = (ImageView) findViewById(R.id.goods_paocai_iview);
		goodsSoushi = (ImageView) findViewById(R.id.goods_shoushi_iview);
		expression = (ImageView) findViewById(R.id.expressionIview);
		// The branch depends only on the clicked view's id, so the lookups above do not change
		// which case runs.
		switch (v.getId()) {
		case R.id.menu_back:
			finish();
			break;
		case R.id.hhbd_image_iview:
			// Values 1 and 7 to 11 go to GoodsClassActivity, 3 and 4 to ChgsGoodsActivity, and 5
			// to ExpressionActivity.
			goodsId = 1;
		
			forwardActivity();
			break;
		case R.id.goods_ya_iview:
			goodsId = 7;
			forwardActivity();
			break;
		case R.id.goods_haixian_iview:
			goodsId = 8;
			forwardActivity();
			break;
		case R.id.goods_sushi_iview:
			goodsId = 9;
			forwardActivity();
			break;
		case R.id.goods_paocai_iview:
			goodsId = 10;
			forwardActivity();
			break;
		case R.id.goods_shoushi_iview:
			goodsId = 11;
			forwardActivity();
			break;
		case R.id.jksh_iview:
			goodsId = 3;
			// This and the next case open the same screen and differ only in goodsId, 3 here
			// against 4.
			Intent jkshIntent = new Intent(this, ChgsGoodsActivity.class);
			Bundle ll = new Bundle();
			ll.putInt("goodsId", goodsId);
			jkshIntent.putExtras(ll);
			startActivity(jkshIntent);
			break;
		case R.id.chgs_image_iview:
			goodsId = 4;
			Intent chgsIntent = new Intent(this, ChgsGoodsActivity.class);
			Bundle l = new Bundle();
			l.putInt("goodsId", goodsId);
			chgsIntent.putExtras(l);
			startActivity(chgsIntent);
			break;
		case R.id.expressionIview:
			goodsId = 5;
			Intent expressionIntent = new Intent(this, ExpressionActivity.class);
			Bundle lexpression = new Bundle();
			lexpression.putInt("goodsId", goodsId);
			expressionIntent.putExtras(lexpression);
			startActivity(expressionIntent);
			break;
		// Clicks from any other view are ignored.
		default:
			break;
		}
	}

	/**
	 * Sends the current goodsId field; for example, a tap on the goods_ya button stores 7, and
	 * GoodsClassActivity receives goodsId 7.
	 */
	public void forwardActivity() {
		Intent chgsIntent = new Intent(this, GoodsClassActivity.class);
		Bundle l = new Bundle();
		l.putInt("goodsId", goodsId);
		chgsIntent.putExtras(l);
		startActivity(chgsIntent);
	}
}
