/*
 * Robolectric tests of the brand hub and the pages its tiles open, the brand story screen, and the
 * Weibo share screen. NATIVE graphics decodes real bitmaps, so tests can check rendered image
 * pixels rather than only views. open clicks a hub tile and checks which page is started and its
 * goodsId extra; the test then builds that page from the same intent. Server-filled galleries and
 * lists are awaited with idleUntil before anything is read.
 */
package com.evrevia.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrevia.android.ui.BrandStoryActivity;
import com.evrevia.android.ui.BrandStoryActivity_Up;
import com.evrevia.android.ui.ChgsGoodsActivity;
import com.evrevia.android.ui.ExpressionActivity;
import com.evrevia.android.ui.GoodsClassActivity;
import com.evrevia.android.ui.HomeActivity;
import com.evrevia.android.ui.ShareWeibo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The brand hub with its card, story and emoticon pages, brand story flip, share to Weibo. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrandTest extends ShopTest {

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The colour of the image that the view shows. */
	private static int colour(View parent, int id) {
		// Only the top-left pixel is read, so this tells apart images that differ at that corner.
		return ((BitmapDrawable) ((ImageView) parent.findViewById(id)).getDrawable()).getBitmap().getPixel(0, 0);
	}

	/** The page that the tile opens, with the goodsId it asks for. */
	private static Intent open(BrandStoryActivity_Up hub, int tile, Class<?> page, int goodsId) {
		hub.findViewById(tile).performClick();
		Intent intent = shadowOf(hub).getNextStartedActivity();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		// -1 is the default, so a missing goodsId extra fails the assertion instead of matching.
		assertEquals(goodsId, intent.getIntExtra("goodsId", -1));
		return intent;
	}

	@Test
	public void brandHubTilesOpenTheRankingCategoryStoryAndEmoticonPages() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The hub is built from the intent this tap starts, so it gets what the home screen puts
		// in it.
		home.findViewById(R.id.home_lucky_draw).performClick();
		BrandStoryActivity_Up hub = Robolectric.buildActivity(BrandStoryActivity_Up.class,
				shadowOf(home).getNextStartedActivity()).setup().get();

		// the ranking: the best sellers of all categories, with their rank badges
		GoodsClassActivity ranking = Robolectric.buildActivity(GoodsClassActivity.class,
				open(hub, R.id.hhbd_image_iview, GoodsClassActivity.class, 1)).setup().get();
		Gallery cards = ranking.findViewById(R.id.chgsgoods_adgallery);
		// The gallery needs its five cards and a selected view before the first card can be read.
		idleUntil(() -> cards.getCount() == 5 && cards.getSelectedView() != null);
		View first = cards.getSelectedView();
		assertEquals("香辣鸭脖", text(first, R.id.goods_name_title));
		assertEquals("选用散养鸭，秘制卤料慢火卤制，越啃越香。", text(first, R.id.foodielist_item_text));
		// The assertion message names the rank-1 icon whose colour is expected.
		assertEquals("no1icon", 0xFFFFC107, colour(first, R.id.bd_icon_iview));
		// The goods image loads after the card appears, so the wait lasts until a decoded bitmap
		// is set.
		idleUntil(() -> ((ImageView) first.findViewById(R.id.foodielist_item_img)).getDrawable() instanceof BitmapDrawable);
		assertEquals("the served brand_yabo.png", 0xFF8D6E63, colour(first, R.id.foodielist_item_img));
		first.findViewById(R.id.right_galler_iview).performClick();
		// The right arrow on the card moves the gallery's selection from 0 to 1.
		idleUntil(() -> cards.getSelectedItemPosition() == 1);
		assertEquals("麻辣小龙虾", text(cards.getSelectedView(), R.id.goods_name_title));
		assertEquals("no2icon", 0xFFB0BEC5, colour(cards.getSelectedView(), R.id.bd_icon_iview));

		// a category: its goods, without badges
		GoodsClassActivity seafood = Robolectric.buildActivity(GoodsClassActivity.class,
				open(hub, R.id.goods_haixian_iview, GoodsClassActivity.class, 8)).setup().get();
		Gallery seafoodCards = seafood.findViewById(R.id.chgsgoods_adgallery);
		idleUntil(() -> seafoodCards.getCount() == 2 && seafoodCards.getSelectedView() != null);
		assertEquals("麻辣小龙虾", text(seafoodCards.getSelectedView(), R.id.goods_name_title));
		assertEquals(View.GONE, seafoodCards.getSelectedView().findViewById(R.id.bd_icon_iview).getVisibility());
		// a quick double tap on the right arrow stops at the last card
		seafoodCards.getSelectedView().findViewById(R.id.right_galler_iview).performClick();
		seafoodCards.getSelectedView().findViewById(R.id.right_galler_iview).performClick();
		idleUntil(() -> seafoodCards.getSelectedItemPosition() == 1);
		// One more second on the main looper lets any move left over from the second tap happen;
		// the position must still be 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, seafoodCards.getSelectedItemPosition());

		// the story lists
		ChgsGoodsActivity health = Robolectric.buildActivity(ChgsGoodsActivity.class,
				open(hub, R.id.jksh_iview, ChgsGoodsActivity.class, 3)).setup().get();
		assertEquals("健康生活", text(health.getWindow().getDecorView(), R.id.chgs_story));
		ListView rows = health.findViewById(R.id.chgs_goods_list_lview);
		// The wait covers both story rows; the second has no picture, so its image view is GONE.
		idleUntil(() -> rows.getChildCount() == 2);
		assertEquals("卤味少油少盐，吃得放心。", text(rows.getChildAt(0), R.id.foodielist_item_text));
		assertEquals("a story without picture", View.GONE, rows.getChildAt(1).findViewById(R.id.foodielist_item_img).getVisibility());
		// Only the tile's intent is checked here; no page is built for it.
		open(hub, R.id.chgs_image_iview, ChgsGoodsActivity.class, 4);

		// the emoticon page: its one local card
		ExpressionActivity emoticons = Robolectric.buildActivity(ExpressionActivity.class,
				open(hub, R.id.expressionIview, ExpressionActivity.class, 5)).setup().get();
		Gallery emoticonCards = emoticons.findViewById(R.id.chgsgoods_adgallery);
		// The emoticon card is there right after setup, with no wait, because it does not come
		// from the server.
		assertEquals(1, emoticonCards.getCount());
		assertEquals("麻辣表情", text(emoticonCards.getSelectedView(), R.id.goods_name_title));

		hub.findViewById(R.id.menu_back).performClick();
		// The back button finishes the hub.
		assertTrue(hub.isFinishing());
	}

	@Test
	public void brandStoryFlipsBetweenTheStoryListFetchedByGetAndThePicture() {
		BrandStoryActivity story = Robolectric.buildActivity(BrandStoryActivity.class).setup().get();
		// Tapping the image switches to the story list, which is filled from the server's reply.
		story.findViewById(R.id.foodie_image).performClick();
		ListView list = story.findViewById(R.id.showlist);
		idleUntil(() -> list.getChildCount() == 2);
		assertEquals("第一家店开在老街口，一锅老卤用到今天。", text(list.getChildAt(0), R.id.foodielist_item_text));
		assertEquals(View.VISIBLE, story.findViewById(R.id.showlistlayou).getVisibility());
		assertEquals(View.GONE, story.findViewById(R.id.img).getVisibility());

		story.findViewById(R.id.new_menu).performClick();
		// Two seconds on the main looper let timed work run, after which the picture shows and the
		// list is hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, story.findViewById(R.id.img).getVisibility());
		assertEquals(View.GONE, story.findViewById(R.id.showlistlayou).getVisibility());
	}

	// LEGACY: the native BitmapFactory.decodeFile needs java.io opened to it (no --add-opens in the argLine)
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void shareToWeiboIsRefusedAndTheScreenStaysForARetry() {
		// The path is resolved against the working directory, so the test must run from the
		// project root.
		String pic = new File("stubs/server/www/brand/story_night.png").getAbsolutePath();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareWeibo.class).putExtra("txt", "今天的夜宵")
				.putExtra("pic", pic).putExtra("sinatoken", "token").putExtra("expires_in", "3600");
		ShareWeibo share = Robolectric.buildActivity(ShareWeibo.class, intent).setup().get();
		assertEquals("今天的夜宵", ((EditText) share.findViewById(R.id.umeng_socialize_share_edittext)).getText().toString());
		// The preview is decoded from the pic file given in the intent.
		assertNotNull(((ImageView) share.findViewById(R.id.umeng_socialize_share_previewImg_remove)).getDrawable());

		share.findViewById(R.id.umeng_socialize_title_bar_rightBt).performClick();
		// Sending shows a progress dialog, which closes once the attempt ends.
		ProgressDialog sending = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(sending.isShowing());
		idleUntil(() -> !sending.isShowing());
		// No toast at all means no success message, and the screen stays open so the user can send
		// again.
		assertNull("no 分享成功", ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());
	}
}
