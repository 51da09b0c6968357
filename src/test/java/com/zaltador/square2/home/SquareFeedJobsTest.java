package com.zaltador.square2.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.zaltador.square2.R;
import com.zaltador.square2.SquareTestBase;
import com.zaltador.square2.activity.CustomBaseAdapter;
import com.zaltador.square2.activity.dynamic.DynamicActivity;
import com.zaltador.square2.activity.dynamic.locate.LocateActivity;
import com.zaltador.square2.activity.follow.FollowRecommendActivity;
import com.zaltador.square2.activity.message.MessageActivity;
import com.zaltador.square2.activity.picture.PictureBrowserActivity;
import com.zaltador.square2.activity.picture.PictureHandleActivity;
import com.zaltador.square2.activity.post.PostActivity;
import com.zaltador.square2.activity.relateTagList.RelateTagActivity;
import com.zaltador.square2.activity.replylist.ReplyListDeatilActivity;
import com.zaltador.square2.activity.userinfo.profile.ProfileActivity;
import com.zaltador.square2.service.SquareService;
import com.zaltador.square2.vo.askview.DetailInfo;
import com.zaltador.square2.vo.tag.TagInfo;
import com.zaltador.square2.vo.user.UserInfo;

import stubserver.Store;

/** The square tab (DynamicActivity): its feeds, feed switch, city change, badge and post refresh. */
public class SquareFeedJobsTest extends SquareTestBase {

	@Test
	public void areaFeedShowsNewestFirstLoadsOlderAndRefreshes() throws Exception {
		Store.User ming = server.store.user("1");
		for (int i = 1; i <= 20; i++) {
			post(ming, "广州第" + i + "条");
		}
		loginAs("1");
		DynamicActivity feed = openFeed();

		// 小明 lives in 广州 (501): the feed is that city's, newest first; 阿花's 深圳 post is not in it.
		assertEquals("广州市", text(feed, R.id.btn_top_left));
		assertEquals("同城", text(feed, R.id.tv_title));
		List<String> shown = contents(feed);
		assertEquals(20, shown.size());
		assertEquals("广州第20条", shown.get(0));
		assertEquals("广州第1条", shown.get(19));

		// The footer brings the next, older page: the seed post of 50 minutes ago.
		tapFooter(feed);
		await(() -> contents(feed).size() == 21);
		assertEquals("天河城附近有什么好吃的茶餐厅？", contents(feed).get(20));

		// Pulling the list down shows what was posted since, on top.
		post(ming, "刚刚发的");
		pullDown(feed);
		await(() -> "刚刚发的".equals(contents(feed).get(0)));
		assertEquals(20, contents(feed).size());
	}

	@Test
	public void emptyFeedEndsItsRefreshAndSaysSo() throws Exception {
		server.store.asks.clear();
		loginAs("1");
		DynamicActivity feed = openFeed();

		assertEquals("没有新记录了", ShadowToast.getTextOfLatestToast());
		assertEquals(0, contents(feed).size());
		assertTrue(visibleTexts(list(feed)).contains("下拉可以刷新"));
		assertFalse(visibleTexts(list(feed)).contains("正在加载…"));
	}

	@Test
	public void failedAreaLookupStillShowsAllAreas() throws Exception {
		loginAs("1");
		// 小明's account and posts are gone from the server, so the area lookup fails.
		server.store.users.remove("1");
		server.store.asks.values().removeIf(a -> a.userid.equals("1"));
		DynamicActivity feed = openFeed();

		assertEquals("所有", text(feed, R.id.tv_title));
		assertEquals(Collections.singletonList("早上的地铁1号线好挤，有别的路线推荐吗？"), contents(feed));
	}

	@Test
	public void rowOpensDetailFaceProfilePictureTagAndHomeComesBack() throws Exception {
		loginAs("1");
		DynamicActivity feed = openFeed();
		ListView list = list(feed);
		shadowOf(list).populateItems();
		View row = list.getChildAt(1);

		row.findViewById(R.id.iv_user_face).performClick();
		Intent profile = shadowOf(feed).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("小明", ((UserInfo) profile.getSerializableExtra("extra")).getUsername());

		row.findViewById(R.id.iv_picture).performClick();
		Intent picture = shadowOf(feed).getNextStartedActivity();
		assertEquals(PictureBrowserActivity.class.getName(), picture.getComponent().getClassName());
		assertEquals(askNamed("天河城附近有什么好吃的茶餐厅？").picture, picture.getStringExtra("extra"));

		ViewGroupTexts.first(row.findViewById(R.id.layout_tags)).performClick();
		Intent tag = shadowOf(feed).getNextStartedActivity();
		assertEquals(RelateTagActivity.class.getName(), tag.getComponent().getClassName());
		assertEquals("美食", ((TagInfo) tag.getSerializableExtra("extra")).getName());

		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(feed).getNextStartedActivityForResult().intent;
		assertEquals(ReplyListDeatilActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("天河城附近有什么好吃的茶餐厅？", ((DetailInfo) detail.getSerializableExtra("extra")).getContent());

		// Detail, then the tag page from it; the tag page's home button closes both.
		Activity detailScreen = start(ReplyListDeatilActivity.class, detail);
		Activity tagScreen = start(RelateTagActivity.class, tag);
		settle();
		tagScreen.findViewById(R.id.btn_top_right).performClick();
		settle(500);
		assertTrue(tagScreen.isFinishing());
		assertTrue(detailScreen.isFinishing());
		assertFalse(feed.isFinishing());
	}

	@Test
	public void switchingToFollowingShowsFollowedPostsAndPagesThem() throws Exception {
		// 阿花 (深圳) follows 小明 (广州).
		Store.User ming = server.store.user("1");
		for (int i = 1; i <= 20; i++) {
			post(ming, "关注的第" + i + "条");
		}
		loginAs("2");
		DynamicActivity feed = openFeed();
		assertEquals(Collections.singletonList("早上的地铁1号线好挤，有别的路线推荐吗？"), contents(feed));

		chooseFeed(feed, R.id.radio_follow);
		await(() -> contents(feed).size() == 20);
		assertEquals("关注", text(feed, R.id.tv_title));
		assertEquals("关注的第20条", contents(feed).get(0));
		tapFooter(feed);
		await(() -> contents(feed).size() == 21);

		post(ming, "关注的新帖");
		pullDown(feed);
		await(() -> "关注的新帖".equals(contents(feed).get(0)));
	}

	@Test
	public void allAreasThenFollowingNobodyOpensTheSuggestions() throws Exception {
		Store.User lone = server.store.addUser("lone@example.com", "123456", "小新");
		loginAs(lone.id);
		DynamicActivity feed = openFeed();
		assertEquals(Collections.singletonList("天河城附近有什么好吃的茶餐厅？"), contents(feed));

		chooseFeed(feed, R.id.radio_whole);
		await(() -> contents(feed).size() == 2);
		assertEquals("所有", text(feed, R.id.tv_title));
		assertEquals("早上的地铁1号线好挤，有别的路线推荐吗？", contents(feed).get(0));

		chooseFeed(feed, R.id.radio_follow);
		settle();
		assertEquals("亲，你还没关注别人呢...", ShadowToast.getTextOfLatestToast());
		Intent suggest = shadowOf(feed).getNextStartedActivityForResult().intent;
		assertEquals(FollowRecommendActivity.class.getName(), suggest.getComponent().getClassName());
		assertEquals("action_no_follow", suggest.getAction());

		// Coming back without following anyone puts the former title back.
		shadowOf(feed).receiveResult(suggest, 19, null);
		assertEquals("所有", text(feed, R.id.tv_title));
	}

	@Test
	public void changingCityReloadsTheFeedForIt() throws Exception {
		loginAs("1");
		DynamicActivity feed = openFeed();

		feed.findViewById(R.id.btn_top_left).performClick();
		Intent pick = shadowOf(feed).getNextStartedActivityForResult().intent;
		LocateActivity locate = start(LocateActivity.class, pick);
		ExpandableListView cities = (ExpandableListView) locate.findViewById(android.R.id.list);
		await(() -> cities.getExpandableListAdapter().getGroupCount() > 1);
		shadowOf(cities).populateItems();
		List<String> texts = visibleTexts(cities);
		assertEquals("广州市", text(locate, R.id.tv_located_city));
		assertTrue(texts.containsAll(java.util.Arrays.asList("热门城市", "北京市", "上海市", "深圳市", "广东省")));

		// 重新定位 asks the location service for a fix: the phone is now in 深圳.
		System.setProperty("square.location.lat", "22.5431");
		System.setProperty("square.location.lng", "114.0579");
		SquareService service = org.robolectric.Robolectric.buildService(SquareService.class).create().get();
		try {
			locate.findViewById(R.id.btn_top_right).performClick();
			await(() -> "深圳市".equals(text(locate, R.id.tv_located_city)));
		} finally {
			service.onDestroy();
			System.clearProperty("square.location.lat");
			System.clearProperty("square.location.lng");
		}

		// Picks 深圳市 among the hot cities (row 0 is the located-city header).
		for (int i = 1; i < cities.getChildCount(); i++) {
			if (visibleTexts(cities.getChildAt(i)).contains("深圳市")) {
				shadowOf(cities).performItemClick(i);
				break;
			}
		}
		assertTrue(locate.isFinishing());
		shadowOf(feed).receiveResult(pick, shadowOf(locate).getResultCode(), shadowOf(locate).getResultIntent());
		await(() -> contents(feed).equals(Collections.singletonList("早上的地铁1号线好挤，有别的路线推荐吗？")));
		assertEquals("深圳市", text(feed, R.id.btn_top_left));
	}

	@Test
	public void newMessagesShowTheBadgeWhichOpensTheMessageCentre() throws Exception {
		// 阿花 has nothing new but a private message from 小明.
		server.store.sendMessage(server.store.user("1"), server.store.user("2"), "周末一起去吃早茶？");
		loginAs("2");
		DynamicActivity feed = openFeed();
		TextView badge = (TextView) feed.findViewById(R.id.img_count);
		assertFalse(badge.getVisibility() == View.VISIBLE);

		SquareService service = org.robolectric.Robolectric.buildService(SquareService.class).create().get();
		try {
			await(() -> badge.getVisibility() == View.VISIBLE);
			assertEquals("1", badge.getText().toString());
		} finally {
			service.onDestroy();
		}

		feed.findViewById(R.id.btn_top_right).performClick();
		Intent open = shadowOf(feed).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("square.intent.action.MessageReflash", open.getAction());
		assertEquals(1, ((com.zaltador.square2.vo.NewsCount) open.getSerializableExtra("extra")).getPrivateMsgCount());
		assertFalse(badge.getVisibility() == View.VISIBLE);
	}

	@Test
	public void aNewPostShowsInTheFeedOnReturn() throws Exception {
		loginAs("1");
		DynamicActivity feed = openFeed();

		feed.findViewById(R.id.tv_input).performClick();
		Intent write = shadowOf(feed).getNextStartedActivityForResult().intent;
		// A new task would cancel the result before the post is made.
		assertEquals(0, write.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		PostActivity post = start(PostActivity.class, write);
		post.findViewById(R.id.btn_to_post).performClick();
		((TextView) post.findViewById(R.id.et_question_body)).setText("珠江新城哪里停车方便？");
		post.findViewById(R.id.btn_top_right).performClick();
		assertTrue(post.isFinishing());
		shadowOf(feed).receiveResult(write, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
		await(() -> "珠江新城哪里停车方便？".equals(contents(feed).get(0)));
	}

	@Test
	public void aPhotoPostShowsInTheFeedOnReturn() throws Exception {
		loginAs("1");
		DynamicActivity feed = openFeed();

		// 拍照 button, then 相册: the gallery app hands back a photo file.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		feed.findViewById(R.id.btn_camera).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(feed).getNextStartedActivityForResult().intent;
		shadowOf(feed).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		// The rotate screen, then the post screen with the picture.
		Intent rotate = shadowOf(feed).getNextStartedActivityForResult().intent;
		PictureHandleActivity handle = start(PictureHandleActivity.class, rotate);
		handle.findViewById(R.id.btn_config).performClick();
		await(() -> handle.isFinishing());
		shadowOf(feed).receiveResult(rotate, shadowOf(handle).getResultCode(), shadowOf(handle).getResultIntent());
		Intent write = shadowOf(feed).getNextStartedActivityForResult().intent;
		assertEquals("square.intent.action.PostImage", write.getAction());
		PostActivity post = start(PostActivity.class, write);
		settle();
		((TextView) post.findViewById(R.id.et_question_body)).setText("随手拍一张");
		post.findViewById(R.id.btn_top_right).performClick();
		assertTrue(post.isFinishing());
		shadowOf(feed).receiveResult(write, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
		await(() -> "随手拍一张".equals(contents(feed).get(0)));
		assertTrue(askNamed("随手拍一张").picture != null);
	}

	// ---- helpers ----

	private Store.Ask post(Store.User u, String content) {
		return server.store.addAsk(u, content, null, Collections.<String>emptyList(), Collections.<Integer>emptyList(),
				Collections.<String>emptyList(), Collections.<String>emptyList(), null);
	}

	private Store.Ask askNamed(String content) {
		for (Store.Ask a : server.store.asks.values()) {
			if (content.equals(a.content)) {
				return a;
			}
		}
		return null;
	}

	private DynamicActivity openFeed() throws Exception {
		DynamicActivity feed = start(DynamicActivity.class, null);
		settle();
		return feed;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.pullToRefreshListView1);
	}

	/** The posts the feed lists, top to bottom. */
	@SuppressWarnings("unchecked")
	private static List<String> contents(Activity a) {
		CustomBaseAdapter<DetailInfo> adapter = (CustomBaseAdapter<DetailInfo>) ((HeaderViewListAdapter) list(a)
				.getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.add(((DetailInfo) adapter.getItem(i)).getContent());
		}
		return out;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void tapFooter(Activity a) {
		ListView list = list(a);
		shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
	}

	/** Drags the list down from its top well past the header's height and lets go. */
	private static void pullDown(Activity a) {
		ListView list = list(a);
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 50; y <= 650; y += 40) {
			list.onTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 650, 0));
	}

	/** Taps the title and picks a feed in the popup that drops from it. */
	private static void chooseFeed(Activity a, int radioId) {
		a.findViewById(R.id.tv_title).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(radioId).performClick();
		assertFalse(popup.isShowing());
	}

	private static class ViewGroupTexts {
		static View first(View group) {
			return ((android.view.ViewGroup) group).getChildAt(0);
		}
	}
}
