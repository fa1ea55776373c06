/*
 * Help screen that pages a HelpAdapter through a SlowGallery and records in the "IsFirst"
 * preferences that help has been seen. Pressing back shuts the app down: it stores that flag,
 * releases the application listener and the map manager, finishes the home activity and exits the
 * process.
 */
package com.evrevia.android.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import com.evrevia.android.App;
import com.evrevia.android.R;
import com.evrevia.android.adapter.HelpAdapter;
import com.evrevia.android.app.ProApplication;
import com.evrevia.android.ui.view.SlowGallery;
import com.umeng.analytics.MobclickAgent;

public class EvreviaHelp extends Activity {
	SlowGallery g;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_usinghelp);
		MobclickAgent.onError(this);
		g = (SlowGallery) findViewById(R.id.help_gallery);
		g.setAdapter(new HelpAdapter(this));
		g.setUnselectedAlpha(1.0f);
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

	public void firstClick() {
		SharedPreferences sp = this.getSharedPreferences("IsFirst", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// commit writes synchronously, so the flag is stored before the process exit that follows
		// on back.
		editor.putBoolean("IsFirst", false);
		editor.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			firstClick();
			ProApplication app = (ProApplication)this.getApplication();
			app.uninstallListener();

			// Nulled after destroy so a later check sees no manager.
			if (ProApplication.mBMapManager != null) {
				ProApplication.mBMapManager.destroy();
				ProApplication.mBMapManager = null;
			}
			if(HomeActivity.homeActivity!=null)
				HomeActivity.homeActivity.finish();
			System.exit(0);
			App.AUTH=null;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Touching marks help as seen and closes only this screen; the process keeps running.
	 */
	public class EndTouchlistnter implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			firstClick();
			finish();
			return true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu.
		return false;
	}

}
