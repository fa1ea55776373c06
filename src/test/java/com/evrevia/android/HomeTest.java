/*
 * Drives the start of the app in Robolectric: the manifest's launcher intent opens HomeActivity,
 * and on a first run that activity starts the help pages. The tests then read the home slide
 * gallery and its strip of number buttons, and open the screens a slide tap starts. Each screen is
 * built from the intent the previous one started, so what a screen passes on is checked by the
 * screen that receives it. The first-run state and ProApplication.city carry over between launches
 * within a test, which is why the order of launches matters.
 */
package com.evrevia.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrevia.android.app.ProApplication;
import com.evrevia.android.model.Advertisement;
import com.evrevia.android.ui.ActivityAnnouncement;
import com.evrevia.android.ui.AdvertisementsInfoActivity;
import com.evrevia.android.ui.AnnouncementActivity;
import com.evrevia.android.ui.EvreviaHelp;
import com.evrevia.android.ui.HomeActivity;
import com.evrevia.android.ui.SGoodsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and first-run help, home slides, slide tap, activity announcement. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends ShopTest {

	/** Starts the launcher of the manifest as a user does. */
	private static HomeActivity launch() {
		// Resolves the launcher the way a device would and asserts it is HomeActivity, so a
		// manifest change fails here rather than in a later step; setup() then takes the activity
		// through create, start and resume.
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
	}

	/** A finger's tap in the middle of the view. */
	private static void tap(View view) {
		// The coordinates are relative to the view, so a 200×100 view is touched at (100, 50);
		// idling the main looper afterwards runs the click handlers the touch posted.
		touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Keeps only the file name after the last '/', so ".../slide_award.png" becomes
	 * "slide_award.png"; a URL with no '/' comes back whole because lastIndexOf returns -1.
	 */
	private static String slideImage(Gallery slides, int position) {
		String img = ((Advertisement) slides.getItemAtPosition(position)).getImg();
		return img.substring(img.lastIndexOf('/') + 1);
	}

	@Test
	public void firstRunShowsTheHelpWhoseLastPageLeadsToAUsableHome() {
		// Confirms that Robolectric created the manifest's application class, whose static state
		// the home screen reads.
		assertTrue(RuntimeEnvironment.getApplication() instanceof ProApplication);
		HomeActivity home = launch();
		// On a first run the home screen starts the help by itself, before anything is tapped.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(EvreviaHelp.class.getName(), next.getComponent().getClassName());

		EvreviaHelp help = Robolectric.buildActivity(EvreviaHelp.class, next).setup().get();
		Gallery pages = help.findViewById(R.id.help_gallery);
		// Four pages, so index 3 is the last; a tap on any earlier page must leave the help open.
		assertEquals(4, pages.getCount());
		tap(pages);
		assertFalse("a page before the last keeps the help", help.isFinishing());
		// Idling after setSelection lets the gallery lay out page 3 in the middle, so the next tap
		// lands on it.
		pages.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		tap(pages);
		assertTrue(help.isFinishing());

		// The home screen stays alive behind the help, so its buttons still work once the help
		// closes.
		assertFalse(home.isFinishing());
		home.findViewById(R.id.home_order).performClick();
		assertEquals(SGoodsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// A second launch in the same test finds the first-run flag already stored, so it starts
		// nothing.
		assertNull("later runs go straight home", shadowOf(launch()).getNextStartedActivity());
	}

	@Test
	public void homeShowsTheSlidesOfTheDevicesCitySortedWithNumbersAndImages() {
		// the device is in Shanghai: ProApplication reverse-geocodes its fix into the city
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.22);
		fix.setLongitude(121.48);
		Context app = RuntimeEnvironment.getApplication();
		// Robolectric's location manager hands back this fix as the last known GPS location; the
		// test waits for ProApplication.city to be set before it launches home, so the slide
		// request already carries the city.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		idleUntil(() -> "上海市".equals(ProApplication.city));

		HomeActivity home = launch();
		Gallery slides = home.findViewById(R.id.activity_home_adgallery);
		// The list arrives asynchronously. Without a fix the next test sees three slides; the city
		// adds a fourth, and here it sorts last.
		idleUntil(() -> slides.getCount() == 4);
		assertEquals("slide_award.png", slideImage(slides, 0));
		assertEquals("slide_newshop.png", slideImage(slides, 1));
		assertEquals("slide_points.png", slideImage(slides, 2));
		assertEquals("the Shanghai slide", "slide_shanghai.png", slideImage(slides, 3));

		LinearLayout numbers = home.findViewById(R.id.llayout);
		// There is one number button per slide, labelled from 1, so child index 2 reads "3".
		assertEquals(4, numbers.getChildCount());
		assertEquals("3", ((TextView) numbers.getChildAt(2)).getText().toString());
		// Clicking a number selects the slide at the same zero-based index, here position 2.
		numbers.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, slides.getSelectedItemPosition());
		ImageView shown = (ImageView) slides.getSelectedView();
		// The image loads asynchronously, so the test waits for a bitmap and then compares its
		// top-left pixel with the colour of the file the server sends.
		idleUntil(() -> shown.getDrawable() instanceof BitmapDrawable);
		assertEquals("the served slide_points.png", 0xFF1565C0, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0));

		// the next start shows the cached list before the server answers
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).create().get();
		assertEquals(4, ((Gallery) again.findViewById(R.id.activity_home_adgallery)).getCount());
	}

	@Test
	public void aSlideWithoutUrlOpensItsDetailAndTheFirstAlsoTheAnnouncementPage() throws Exception {
		HomeActivity home = launch();
		// Discards the help that the first run starts, so the later getNextStartedActivity calls
		// see only what the slide tap starts.
		shadowOf(home).getNextStartedActivity();
		Gallery slides = home.findViewById(R.id.activity_home_adgallery);
		idleUntil(() -> slides.getCount() == 3);

		// The tap hits the selected slide, position 0, which has no url.
		tap(slides);
		// the latest started comes first
		Intent announcement = shadowOf(home).getNextStartedActivity();
		assertEquals(AnnouncementActivity.class.getName(), announcement.getComponent().getClassName());
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(AdvertisementsInfoActivity.class.getName(), detail.getComponent().getClassName());

		AdvertisementsInfoActivity info = Robolectric.buildActivity(AdvertisementsInfoActivity.class, detail).setup().get();
		// The detail screen fills in the time and description from the slide data carried in the
		// intent.
		assertEquals("2024年6月1日至12月31日", ((TextView) info.findViewById(R.id.huodong_time_tview)).getText().toString());
		assertEquals("每天抽取全民晒单王，获百元抵用券，还有三亚旅游大奖。",
				((TextView) info.findViewById(R.id.huodong_jieshao_tview)).getText().toString());
		ImageView image = info.findViewById(R.id.adv_info_iview);
		idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals("the served slide_award.png", 0xFFC62828, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
		info.findViewById(R.id.back).performClick();
		assertTrue(info.isFinishing());

		AnnouncementActivity page = Robolectric.buildActivity(AnnouncementActivity.class, announcement).setup().get();
		// Reads the URL the WebView was asked to load, then fetches that same URL and checks the
		// status, the content type and the body, so the page is known to be the one the server
		// answers with.
		String url = shadowOf((WebView) page.findViewById(R.id.web_announcement_id)).getLastLoadedUrl();
		assertEquals("http://www.store.example/active/index", url);
		HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, served.getResponseCode());
		assertTrue(served.getContentType().startsWith("text/html"));
		InputStream in = served.getInputStream();
		assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("百元大奖天天送"));
		in.close();

		// the third slide has a url: a tap opens nothing
		((LinearLayout) home.findViewById(R.id.llayout)).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tap(slides);
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void activityAnnouncementShowsTheActivityRunningNow() {
		ActivityAnnouncement page = Robolectric.buildActivity(ActivityAnnouncement.class).setup().get();
		TextView name = page.findViewById(R.id.acitvity_name);
		// The fields are filled after an asynchronous answer, so the test waits for the name
		// before it reads any text.
		idleUntil(() -> name.getText().length() > 0);
		assertEquals("百元大奖天天送", name.getText().toString());
		assertEquals("下单后分享订单，每天抽取全民晒单王，获百元抵用券，还有三亚旅游大奖。",
				((TextView) page.findViewById(R.id.activity_content)).getText().toString());
		assertEquals("http://www.store.example/app", ((TextView) page.findViewById(R.id.app_down)).getText().toString());
		assertEquals("中奖用户的抵用券发到账户的券箱", ((TextView) page.findViewById(R.id.receive_award)).getText().toString());
		// The back button finishes the page.
		page.findViewById(R.id.tv_menu_back_id).performClick();
		assertTrue(page.isFinishing());
	}
}
