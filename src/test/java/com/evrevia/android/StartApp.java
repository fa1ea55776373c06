package com.evrevia.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrevia.android.ui.EvreviaHelp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (the README's start command, not a test; it asserts nothing): the replacement
 * server, then the launcher activity of the manifest as a user opens it (ProApplication first). On
 * a first run the help pages come on top; they are left from their last page. It runs until home
 * has loaded its slides, saves a screenshot to target/start.png and prints the texts on screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ShopTest {

	@Test
	public void start() throws Exception {
		System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		System.out.println("launcher: " + launch.getComponent().getClassName());
		Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();

		Intent next = shadowOf(home).getNextStartedActivity();
		if (next != null && next.getComponent().getClassName().equals(EvreviaHelp.class.getName())) {
			Activity help = Robolectric.buildActivity(EvreviaHelp.class, next).setup().get();
			Gallery pages = help.findViewById(R.id.help_gallery);
			pages.setSelection(pages.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idle();
			View last = pages.getSelectedView();
			last.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			System.out.println("first run: the help pages (" + pages.getCount() + ") were shown and left from the last one");
		}

		Gallery slides = home.findViewById(R.id.activity_home_adgallery);
		idleUntil(() -> slides.getCount() > 0 && slides.getSelectedView() != null
				&& ((ImageView) slides.getSelectedView()).getDrawable() != null);
		System.out.println("slides: " + slides.getCount());

		View screen = home.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File file = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file.getAbsolutePath());
		System.out.println("texts on screen:");
		printTexts(screen);
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
