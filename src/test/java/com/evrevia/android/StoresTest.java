/*
 * Drives the store screens end to end under Robolectric. Each test sets the device's fix, builds
 * the map, list or detail activity, acts on its views and waits with idleUntil until the server's
 * reply has been drawn. The map's state is read back from its overlays: shown copies the store
 * overlay's private item list by reflection, and titles, clusters, item and markerRes all work on
 * that copy. A marker's title is its store id, and a null title marks a city cluster. The fix must
 * be set before the map is built, because loaded waits for the map to centre on LAT.
 */
package com.evrevia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.evrevia.android.app.ProApplication;
import com.evrevia.android.model.Store;
import com.evrevia.android.ui.BDMapViewActivity;
import com.evrevia.android.ui.DealerDetailActivity;
import com.evrevia.android.ui.HomeActivity;
import com.evrevia.android.ui.ImageZoomActivity;
import com.evrevia.android.ui.SearchStoreActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store map, routes, region jump, franchise mode, the store list and a dealer's detail. */
public class StoresTest extends ShopTest {

	/** The device's fix: Beijing's centre, where stores 1 (head office) and 2 (gold) are in view at zoom 15. */
	static final double LAT = 39.9042, LNG = 116.4074;

	@Test
	public void storeMapShowsStoresClustersAndPopup() {
		// The fix is set before home is built, so the map that home opens centres on Beijing.
		fix(LAT, LNG);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_query_sotres).performClick();
		// started takes the map's intent from home's started list, so the map is built with
		// whatever extras the button put on it.
		BDMapViewActivity map = loaded(Robolectric.buildActivity(BDMapViewActivity.class, started(home, BDMapViewActivity.class))
				.setup().get());
		MapView mapView = map.findViewById(R.id.bmapView);
		// Markers are told apart by the drawable resource they were created from, so head office
		// and gold stores must have different icons.
		assertEquals(R.drawable.headoffice_icon, markerRes(mapView, "1"));
		assertEquals(R.drawable.ico_gold, markerRes(mapView, "2"));

		// zoomed out (the stand-in has no pinch): the next touch-up reloads the national clusters
		mapView.getController().setZoom(9);
		// A touch at (5, 300), near the left edge, gives the touch-up that makes the map reload
		// for the new zoom.
		touch(mapView, 5, 300);
		// clusters returns 0 while any store marker is shown, so this also waits for the store
		// markers to be replaced.
		idleUntil(() -> clusters(mapView) == 5);
		OverlayItem beijing = null;
		for (OverlayItem cluster : shown(mapView)) {
			// Latitudes are in millionths of a degree: 39.9042 * 1E6 = 39904200, and a gap under
			// 10 allows for rounding.
			if (Math.abs(cluster.getPoint().getLatitudeE6() - 39904200) < 10) {
				beijing = cluster;
			}
		}
		assertNotNull(beijing);
		tapItem(mapView, beijing);
		// Tapping a cluster zooms to 13 and loads that city's stores, which here must be exactly 1
		// and 2.
		idleUntil(() -> mapView.getZoomLevel() == 13 && titles(mapView).equals(set("1", "2")));

		tapItem(mapView, item(mapView, "1"));
		View pop = map.findViewById(R.id.showtext);
		// The popup is the parent of the showtext view, and it becomes visible once the store's
		// data has been handled.
		idleUntil(() -> ((View) pop.getParent()).getVisibility() == View.VISIBLE);
		assertEquals("王府井总店", text(map, R.id.mapview_popup_textview_title));
		assertEquals("01065120018", text(map, R.id.mapview_popup_textview_phone));
		// The call button starts an ACTION_CALL intent whose tel: URI is built from the store's
		// phone.
		map.findViewById(R.id.mapview_popup_call_phone).performClick();
		Intent call = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01065120018", call.getDataString());
		// A tap on the popup opens the dealer detail, with the Store passed as a serializable
		// extra.
		pop.performClick();
		Store store = (Store) started(map, DealerDetailActivity.class).getSerializableExtra("store");
		assertEquals("王府井总店", store.getDealerName());
	}

	@Test
	public void routeToAStoreIsDrawn() {
		BDMapViewActivity map = openMap();
		MapView mapView = map.findViewById(R.id.bmapView);
		// The point is kept before the search, so the route's end marker can be compared with it.
		GeoPoint storePoint = item(mapView, "2").getPoint();
		tapItem(mapView, item(mapView, "2"));
		idleUntil(() -> "东单店".equals(text(map, R.id.mapview_popup_textview_title)));

		// The path button opens the search panel with the store's address already filled in as the
		// end point.
		map.findViewById(R.id.mapview_popup_sreach_path).performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.search_layout).getVisibility());
		assertEquals("北京市东城区东单北大街6号", text(map, R.id.end));
		map.findViewById(R.id.drive).performClick();
		map.findViewById(R.id.imagebtn_roadsearch_search).performClick();
		idleUntil(() -> has(mapView, RouteOverlay.class));
		// The end marker is the last item in the store overlay's list, drawn with icon_end at the
		// store's exact point.
		OverlayItem end = shown(mapView).get(shown(mapView).size() - 1);
		assertEquals(R.drawable.icon_end, markerRes(end));
		assertEquals(storePoint.getLatitudeE6(), end.getPoint().getLatitudeE6());
		assertEquals(storePoint.getLongitudeE6(), end.getPoint().getLongitudeE6());

		// A second search, by transit, has to replace the drive route rather than draw beside it.
		map.findViewById(R.id.mapview_popup_sreach_path).performClick();
		map.findViewById(R.id.transit).performClick();
		map.findViewById(R.id.imagebtn_roadsearch_search).performClick();
		idleUntil(() -> has(mapView, TransitOverlay.class));
		// the new route alone is drawn
		assertFalse(has(mapView, RouteOverlay.class));
	}

	@Test
	public void regionJumpCentresTheChosenPlaceAndItsStores() {
		BDMapViewActivity map = openMap();
		MapView mapView = map.findViewById(R.id.bmapView);
		map.findViewById(R.id.my_search).performClick();

		// Each field opens a picker dialog. A province zooms to 8 with clusters, a city to 12 and
		// a district to 15, and each step narrows the stores shown.
		pick(map, R.id.spinner1, "广东省");
		idleUntil(() -> mapView.getZoomLevel() == 8 && clusters(mapView) == 5);
		pick(map, R.id.spinner2, "深圳市");
		idleUntil(() -> mapView.getZoomLevel() == 12 && titles(mapView).equals(set("12")));
		// The centre is checked to within 0.001 degree.
		assertCentre(mapView, 22.5431, 114.0579);
		pick(map, R.id.spinner3, "罗湖区");
		idleUntil(() -> mapView.getZoomLevel() == 15 && titles(mapView).equals(set("11")));
		assertCentre(mapView, 22.5484, 114.1315);
	}

	@Test
	public void franchiseOnlyMyPositionAndSatellite() {
		BDMapViewActivity map = openMap();
		MapView mapView = map.findViewById(R.id.bmapView);
		// The store ids that franchise mode may show; any marker outside this set fails the wait.
		Set<String> franchise = set("3", "4", "7", "10", "12", "14");

		map.findViewById(R.id.my_zs).performClick();
		// The non-empty check comes first, because containsAll would pass on an empty map.
		idleUntil(() -> mapView.getZoomLevel() == 4 && !titles(mapView).isEmpty() && franchise.containsAll(titles(mapView)));
		assertTrue(titles(mapView).containsAll(set("3", "4")));
		for (OverlayItem item : shown(mapView)) {
			assertEquals(R.drawable.icon_map_jiameng, markerRes(item));
		}
		map.findViewById(R.id.my_zs).performClick();
		idleUntil(() -> clusters(mapView) == 5);
		// the reloads keep one location overlay
		int located = 0;
		// Each reload replaces the store overlay, and counting MyLocationOverlay instances shows
		// that the location overlay is not added again.
		for (Overlay overlay : new ArrayList<Overlay>(mapView.getOverlays())) {
			located += overlay instanceof MyLocationOverlay ? 1 : 0;
		}
		assertEquals(1, located);

		// Moving to 31.2304, 121.4737 first makes the my_loc click move the map, so the check
		// below proves it re-centres.
		mapView.getController().animateTo(new GeoPoint(31230400, 121473700));
		map.findViewById(R.id.my_loc).performClick();
		assertCentre(mapView, LAT, LNG);

		// The satellite mode is read back through the map's saved-state bundle, and each click
		// toggles it.
		map.findViewById(R.id.my_zhinan).performClick();
		Bundle state = new Bundle();
		mapView.onSaveInstanceState(state);
		assertTrue(state.getBoolean("baidu_mapview_satellite"));
		map.findViewById(R.id.my_zhinan).performClick();
		// The same bundle is written again, so the false read comes from the second save.
		mapView.onSaveInstanceState(state);
		assertFalse(state.getBoolean("baidu_mapview_satellite"));
	}

	@Test
	public void storeListRowsCallAndDetail() {
		BDMapViewActivity map = openMap();
		map.findViewById(R.id.activity_bdmapview_textview_golist).performClick();
		SearchStoreActivity list = Robolectric.buildActivity(SearchStoreActivity.class, started(map, SearchStoreActivity.class))
				.setup().get();
		ListView rows = list.findViewById(android.R.id.list);
		// The map passes its visible bounds, which hold stores 1 and 2. The count is awaited
		// before the rows are laid out.
		idleUntil(() -> rows.getAdapter().getCount() == 2);
		// populateItems lays out the list's rows so that getChildAt can return them.
		shadowOf(rows).populateItems();
		View first = rows.getChildAt(0);
		assertEquals("王府井总店", ((TextView) first.findViewById(R.id.list_item_name)).getText().toString());
		assertEquals("01065120018", ((TextView) first.findViewById(R.id.list_item_call_number)).getText().toString());
		// The range is a distance in km with two decimals, and any spacing is allowed.
		assertTrue(((TextView) first.findViewById(R.id.list_item_range)).getText().toString().matches("距离\\s*\\d+\\.\\d\\d\\s*km"));

		first.findViewById(R.id.list_item_call).performClick();
		assertEquals("tel:01065120018", shadowOf(list).getNextStartedActivity().getDataString());
		// Row 1 is the second store, 东单店.
		shadowOf(rows).performItemClick(1);
		Store store = (Store) started(list, DealerDetailActivity.class).getSerializableExtra("store");
		assertEquals("东单店", store.getDealerName());
		list.findViewById(R.id.menu_map).performClick();
		// The map menu item finishes the list instead of starting another map.
		assertTrue(list.isFinishing());
	}

	@Test
	public void dealerDetailShowsTheStoreAndZoomsAPhoto() {
		BDMapViewActivity map = openMap();
		MapView mapView = map.findViewById(R.id.bmapView);
		tapItem(mapView, item(mapView, "1"));
		idleUntil(() -> "王府井总店".equals(text(map, R.id.mapview_popup_textview_title)));
		map.findViewById(R.id.showtext).performClick();
		// The detail is built from the intent the map started, so it gets the Store extra.
		DealerDetailActivity detail = Robolectric.buildActivity(DealerDetailActivity.class, started(map, DealerDetailActivity.class))
				.setup().get();

		assertEquals("王府井总店", text(detail, R.id.dealer_name_tview));
		assertEquals("北京市东城区王府井大街18号", text(detail, R.id.dealer_address_tview));
		assertEquals("01065120018", text(detail, R.id.dealer_tell_tview));
		assertEquals("08:00~22:00", text(detail, R.id.dealer_deliver_goods_tview));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.dealer_deliver_goods_layout).getVisibility());
		// trim drops any padding around the count of finished orders.
		assertEquals("1286 单", text(detail, R.id.dealer_finishednum_tview).trim());
		AdapterView<?> photos = detail.findViewById(R.id.dealer_logo_iv);
		assertEquals(3, photos.getAdapter().getCount());

		// Tapping the first photo starts the zoom screen with that photo's URL as imgUrl.
		photos.getChildAt(0).findViewById(R.id.activity_gallery_item_img).performClick();
		Intent zoom = started(detail, ImageZoomActivity.class);
		assertEquals("http://shop.example/images/store/front.png", zoom.getStringExtra("imgUrl"));
		ImageZoomActivity image = Robolectric.buildActivity(ImageZoomActivity.class, zoom).setup().get();
		ImageView view = image.findViewById(R.id.imageid);
		// The wait holds until the downloaded image is decoded into a bitmap 12 pixels wide.
		idleUntil(() -> view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 12);
	}

	// rules the tests above rest on

	@Test
	public void leftMapTakesNoMoreFixes() {
		fix(LAT, LNG);
		ActivityController<BDMapViewActivity> controller = Robolectric.buildActivity(BDMapViewActivity.class).setup();
		loaded(controller.get());
		// The map is destroyed before the second fix; if its location client kept running, that
		// fix would reach the application's stored location.
		controller.pause().stop().destroy();
		fix(31.2304, 121.4737);
		// 11 s of looper time lets any location request the app has scheduled run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		// The stored location must still be the Beijing fix, to within 1E-6 degree.
		assertEquals(LAT, ProApplication.getInstance().getLocation().latitude, 1E-6);
	}

	@Test
	public void listDistanceIsFromTheDevicesFix() {
		// 0.0045 degrees north of store 1: 6378137 m * 0.0045 * pi / 180 = 500.9 m
		fix(39.9110, 116.4098);
		// The box from 39.90 to 39.91 and from 116.405 to 116.41 holds store 1 alone.
		Intent bounds = new Intent(RuntimeEnvironment.getApplication(), SearchStoreActivity.class).putExtra("minlat", 39.90)
				.putExtra("maxlat", 39.91).putExtra("minlong", 116.405).putExtra("maxlong", 116.41).putExtra("ORDINARILY", 0);
		SearchStoreActivity list = Robolectric.buildActivity(SearchStoreActivity.class, bounds).setup().get();
		ListView rows = list.findViewById(android.R.id.list);
		idleUntil(() -> rows.getAdapter().getCount() == 1);
		shadowOf(rows).populateItems();
		// Whitespace is removed so the layout's spacing does not matter: 500.9 m shows as 0.50 km.
		assertEquals("距离0.50km", ((TextView) rows.getChildAt(0).findViewById(R.id.list_item_range)).getText().toString()
				.replaceAll("\\s", ""));
	}

	@Test
	public void cityUnknownToTheAssetGivesTheToast() {
		BDMapViewActivity map = openMap();
		((EditText) map.findViewById(R.id.spinner1)).setText("西藏自治区");
		((EditText) map.findViewById(R.id.spinner2)).setText("拉萨市");
		map.findViewById(R.id.gosearch).performClick();
		// The city is not in the asset the search checks, so the app's toast, a TextView, gives
		// this message.
		assertEquals("抱歉！不能确定送货地址,请重新输入", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}

	// helpers

	/** Sets the device's last known fix and lets the app's location client take it. */
	static void fix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// An accuracy of 20 m and the current time give the fix the fields a reader may check.
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// Idling the main looper lets the app's location client pick up the new last known fix.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The map from home's button (no extras), with the device at Beijing's centre. */
	static BDMapViewActivity openMap() {
		// openMap sets the fix itself, so tests that call it need no fix of their own.
		fix(LAT, LNG);
		return loaded(Robolectric.buildActivity(BDMapViewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BDMapViewActivity.class)).setup().get());
	}

	/**
	 * Waits until the map has centred on the device and shows the stores there (1 and 2). The first
	 * load runs 800 ms after onCreate and may come before the first fix (a slow start): then, as a
	 * user would, a touch on the map reloads the visible area.
	 */
	static BDMapViewActivity loaded(BDMapViewActivity map) {
		MapView mapView = map.findViewById(R.id.bmapView);
		// Waits until the screen centre's latitude is within 100 millionths of a degree of LAT.
		idleUntil(() -> Math.abs(centre(mapView).getLatitudeE6() - (int) (LAT * 1E6)) < 100);
		// If the first load missed stores 1 and 2, a touch-up reloads the visible area.
		if (!titles(mapView).equals(set("1", "2"))) {
			touch(mapView, 5, 300);
		}
		waitShown(mapView, "1", "2");
		return map;
	}

	/** The next intent the activity started for the given screen (others it started before are skipped). */
	static Intent started(Activity from, Class<?> screen) {
		Intent intent;
		do {
			// getNextStartedActivity removes each intent it returns, so intents for other screens
			// are dropped and later calls see only newer ones.
			intent = shadowOf(from).getNextStartedActivity();
			assertNotNull("nothing started " + screen.getSimpleName(), intent);
		} while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(screen.getName()));
		return intent;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Picks a region in the picker that the field opens. */
	static void pick(Activity activity, int field, String name) {
		activity.findViewById(field).performClick();
		// The picker is the latest alert dialog, and its item labels are compared exactly.
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		CharSequence[] items = dialog.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().equals(name)) {
				dialog.clickOnItem(i);
				return;
			}
		}
		// The message lists what was offered, which tells a wrong name apart from an empty list.
		throw new AssertionError(name + " is not offered: " + Arrays.toString(items));
	}

	/** The items the map's store overlay shows (its own list, the one drawn and hit). */
	@SuppressWarnings("unchecked")
	static List<OverlayItem> shown(MapView mapView) {
		// Only the first ItemizedOverlay found is read, and an empty list comes back when there is
		// none.
		for (Overlay overlay : new ArrayList<Overlay>(mapView.getOverlays())) {
			if (overlay instanceof ItemizedOverlay) {
				try {
					// The item list is a private field of the map library's overlay, so it is read
					// by reflection.
					Field items = ItemizedOverlay.class.getDeclaredField("mItems");
					items.setAccessible(true);
					List<OverlayItem> list = (List<OverlayItem>) items.get(overlay);
					// The copy is made under the list's own lock, so a change made while holding
					// that lock is never seen half done.
					synchronized (list) {
						return new ArrayList<OverlayItem>(list);
					}
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			}
		}
		return new ArrayList<OverlayItem>();
	}

	/** The national clusters shown (items with no store id, one per city), 0 when a store is shown. */
	static int clusters(MapView mapView) {
		Set<OverlayItem> clusters = new HashSet<OverlayItem>(shown(mapView));
		// Clusters have null titles, so the titles are {null} only when every item is a cluster.
		// For example, 5 city items give 5, while one store among them gives 0. The HashSet drops
		// any item listed twice.
		return titles(mapView).equals(Collections.singleton(null)) ? clusters.size() : 0;
	}

	static Set<String> titles(MapView mapView) {
		Set<String> titles = new HashSet<String>();
		for (OverlayItem item : shown(mapView)) {
			titles.add(item.getTitle());
		}
		return titles;
	}

	static void waitShown(MapView mapView, String... ids) {
		idleUntil(() -> titles(mapView).equals(set(ids)));
	}

	static OverlayItem item(MapView mapView, String id) {
		for (OverlayItem item : shown(mapView)) {
			if (id.equals(item.getTitle())) {
				return item;
			}
		}
		throw new AssertionError("no marker of store " + id);
	}

	static boolean has(MapView mapView, Class<?> type) {
		for (Overlay overlay : new ArrayList<Overlay>(mapView.getOverlays())) {
			if (type.isInstance(overlay)) {
				return true;
			}
		}
		return false;
	}

	static int markerRes(MapView mapView, String id) {
		return markerRes(item(mapView, id));
	}

	static int markerRes(OverlayItem item) {
		try {
			// getMarker is not public, so it is called by reflection; the shadow of the drawable
			// records the resource it was created from.
			Method marker = OverlayItem.class.getDeclaredMethod("getMarker");
			marker.setAccessible(true);
			return shadowOf((Drawable) marker.invoke(item)).getCreatedFromResId();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the middle of an item's marker (drawn above its point). */
	static void tapItem(MapView mapView, OverlayItem item) {
		// The item's point is turned into pixels, and 6 pixels up lands on the marker's body,
		// which is drawn above the point.
		Point p = mapView.getProjection().toPixels(item.getPoint(), null);
		touch(mapView, p.x, p.y - 6);
	}

	static GeoPoint centre(MapView mapView) {
		// The view's middle pixel, turned back into a GeoPoint, is the map's centre.
		return mapView.getProjection().fromPixels(mapView.getWidth() / 2, mapView.getHeight() / 2);
	}

	static void assertCentre(MapView mapView, double lat, double lng) {
		GeoPoint centre = centre(mapView);
		// E6 values are divided by 1E6 to get back to degrees.
		assertEquals(lat, centre.getLatitudeE6() / 1E6, 0.001);
		assertEquals(lng, centre.getLongitudeE6() / 1E6, 0.001);
	}

	static Set<String> set(String... values) {
		return new HashSet<String>(Arrays.asList(values));
	}

	static Set<String> ids(JSONObject reply, String key) throws Exception {
		JSONArray data = reply.getJSONArray("data");
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < data.length(); i++) {
			ids.add(data.getJSONObject(i).getString(key));
		}
		return ids;
	}
}
