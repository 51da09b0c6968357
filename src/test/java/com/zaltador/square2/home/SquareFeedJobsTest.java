/*
 * Drives the square feed against the stub server's Store. Tests add posts, users, follows or
 * messages, open the feed, and read the listed posts straight from the adapter wrapped by the
 * pull-to-refresh list, so order and count are checked without scrolling. The feed is switched
 * through the radio buttons in the title's popup, the city through the left top button and
 * LocateActivity's result, and paging through a tap on the footer row. pullDown fakes the drag
 * that starts a refresh. Child screens are checked through the intents the shadow records, and
 * their results are handed back with receiveResult.
 */
package com.zaltador.square2.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.zaltador.square2.R;
import com.zaltador.square2.SquareTestBase;
import com.zaltador.square2.activity.CustomBaseAdapter;
import com.zaltador.square2.activity.dynamic.DynamicActivity;
import com.zaltador.square2.activity.dynamic.locate.LocateActivity;
import com.zaltador.square2.activity.follow.FollowRecommendActivity;
import com.zaltador.square2.activity.message.MessageActivity;
import com.zaltador.square2.activity.picture.PictureBrowserActivity;
import com.zaltador.square2.activity.relateTagList.RelateTagActivity;
import com.zaltador.square2.activity.replylist.ReplyListDeatilActivity;
import com.zaltador.square2.activity.userinfo.profile.ProfileActivity;
import com.zaltador.square2.service.SquareService;
import com.zaltador.square2.vo.NewsCount;
import com.zaltador.square2.vo.askview.DetailInfo;
import com.zaltador.square2.vo.tag.TagInfo;
import com.zaltador.square2.vo.user.UserInfo;

import stubserver.Store;

/** The square tab (DynamicActivity): its feeds, the feed switch, the city change, the badge, back home. */
public class SquareFeedJobsTest extends SquareTestBase {

	/** The seed posts of 小明 (广州) and 阿花 (深圳). */
	private static final String MING_SEED = "天河城附近有什么好吃的茶餐厅？";
	private static final String HUA_SEED = "早上的地铁1号线好挤，有别的路线推荐吗？";

	@Test
	public void feedIsTheUsersCityNewestFirst() throws Exception {
		Store.User ming = server.store.user("1");
		post(ming, "广州第一条");
		post(ming, "广州第二条");
		loginAs("1");
		DynamicActivity feed = openFeed();
		// Three rows: the two new posts plus the seed post.
		await(() -> contents(feed).size() == 3);

		// 小明 lives in 广州 (501): his city's posts, newest first; 阿花's 深圳 post is not there.
		assertEquals("广州市", text(feed, R.id.btn_top_left));
		assertEquals("同城", text(feed, R.id.tv_title));
		assertEquals(Arrays.asList("广州第二条", "广州第一条", MING_SEED), contents(feed));
		shadowOf(list(feed)).populateItems();
		List<String> shown = visibleTexts(list(feed));
		// The row texts include the tag with a leading '#' and the group the post came from.
		assertTrue(shown.containsAll(Arrays.asList("小明", "广州第二条", "#美食", "来自：广州美食会")));
	}

	@Test
	public void emptyFeedEndsItsRefreshAndSaysSo() throws Exception {
		// With no asks at all, the refresh must end, toast that there is nothing new, and return
		// the header to its idle text.
		server.store.asks.clear();
		loginAs("1");
		DynamicActivity feed = openFeed();
		await(() -> ShadowToast.getTextOfLatestToast() != null);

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
		// Removing the account together with its posts leaves only 阿花's post for the all-areas
		// fallback.
		server.store.asks.values().removeIf(a -> a.userid.equals("1"));
		DynamicActivity feed = openFeed();
		await(() -> contents(feed).size() == 1);

		assertEquals("所有", text(feed, R.id.tv_title));
		assertEquals(Collections.singletonList(HUA_SEED), contents(feed));
	}

	@Test
	public void rowOpensDetailFaceProfilePictureTagAndHomeComesBack() throws Exception {
		loginAs("1");
		DynamicActivity feed = openFeed();
		await(() -> contents(feed).size() == 1);
		ListView list = list(feed);
		shadowOf(list).populateItems();
		// Child 1 is the single post; child 0 belongs to the list's header.
		View row = list.getChildAt(1);

		row.findViewById(R.id.iv_user_face).performClick();
		Intent profile = shadowOf(feed).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("小明", ((UserInfo) profile.getSerializableExtra("extra")).getUsername());

		row.findViewById(R.id.iv_picture).performClick();
		Intent picture = shadowOf(feed).getNextStartedActivity();
		assertEquals(PictureBrowserActivity.class.getName(), picture.getComponent().getClassName());
		// The picture browser is given the ask's stored picture value.
		assertEquals(askNamed(MING_SEED).picture, picture.getStringExtra("extra"));

		((ViewGroup) row.findViewById(R.id.layout_tags)).getChildAt(0).performClick();
		Intent tag = shadowOf(feed).getNextStartedActivity();
		assertEquals(RelateTagActivity.class.getName(), tag.getComponent().getClassName());
		assertEquals("美食", ((TagInfo) tag.getSerializableExtra("extra")).getName());

		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(feed).getNextStartedActivityForResult().intent;
		assertEquals(ReplyListDeatilActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(MING_SEED, ((DetailInfo) detail.getSerializableExtra("extra")).getContent());

		// Detail, then the tag page from it; the tag page's home button closes both.
		Activity detailScreen = start(ReplyListDeatilActivity.class, detail);
		Activity tagScreen = start(RelateTagActivity.class, tag);
		settle();
		tagScreen.findViewById(R.id.btn_top_right).performClick();
		await(detailScreen::isFinishing);
		assertTrue(tagScreen.isFinishing());
		assertFalse(feed.isFinishing());
	}

	@Test
	public void switchingToFollowingShowsFollowedPostsAndPagesThem() throws Exception {
		// 阿花 (深圳) follows 小明 (广州).
		Store.User ming = server.store.user("1");
		// Twenty new posts plus the seed post make 21 followed posts: a first page of 20, and the
		// 21st after the footer tap.
		for (int i = 1; i <= 20; i++) {
			post(ming, "关注的第" + i + "条");
		}
		loginAs("2");
		DynamicActivity feed = openFeed();
		// 阿花 first sees only her own city's seed post.
		await(() -> contents(feed).equals(Collections.singletonList(HUA_SEED)));

		chooseFeed(feed, R.id.radio_follow);
		await(() -> contents(feed).size() == 20);
		assertEquals("关注", text(feed, R.id.tv_title));
		assertEquals("关注的第20条", contents(feed).get(0));
		tapFooter(feed);
		await(() -> contents(feed).size() == 21);

		post(ming, "关注的新帖");
		pullDown(feed);
		// A pull-to-refresh must bring the post added after the last load to the top.
		await(() -> "关注的新帖".equals(contents(feed).get(0)));
	}

	@Test
	public void allAreasThenFollowingNobodyOpensTheSuggestions() throws Exception {
		// A new user who follows nobody; their default feed holds only MING_SEED.
		Store.User lone = server.store.addUser("lone@example.com", "123456", "小新");
		loginAs(lone.id);
		DynamicActivity feed = openFeed();
		await(() -> contents(feed).equals(Collections.singletonList(MING_SEED)));

		chooseFeed(feed, R.id.radio_whole);
		await(() -> contents(feed).size() == 2);
		assertEquals("所有", text(feed, R.id.tv_title));
		// In the all-areas view, 阿花's seed post is the newest.
		assertEquals(HUA_SEED, contents(feed).get(0));

		chooseFeed(feed, R.id.radio_follow);
		settle();
		// Choosing the follow feed with no follows shows a toast and starts the suggestions screen
		// for a result.
		assertEquals("亲，你还没关注别人呢...", ShadowToast.getTextOfLatestToast());
		Intent suggest = shadowOf(feed).getNextStartedActivityForResult().intent;
		assertEquals(FollowRecommendActivity.class.getName(), suggest.getComponent().getClassName());
		assertEquals("action_no_follow", suggest.getAction());

		// Coming back without following anyone puts the former view back, its list usable.
		shadowOf(feed).receiveResult(suggest, 19, null);
		assertEquals("所有", text(feed, R.id.tv_title));
		// The list must not stay stuck on its loading footer text after the switch back.
		await(() -> !visibleTexts(list(feed)).contains("正在加载…"));
		assertEquals(2, contents(feed).size());
		post(lone, "小新的新帖");
		pullDown(feed);
		await(() -> "小新的新帖".equals(contents(feed).get(0)));
		tapFooter(feed);
		awaitTasks();
		// A footer tap in the restored view must not reopen the suggestions screen.
		assertEquals(null, shadowOf(feed).getNextStartedActivityForResult());
		assertEquals("所有", text(feed, R.id.tv_title));
	}

	@Test
	public void changingCityReloadsTheFeedForIt() throws Exception {
		loginAs("1");
		DynamicActivity feed = openFeed();
		await(() -> contents(feed).size() == 1);

		feed.findViewById(R.id.btn_top_left).performClick();
		Intent pick = shadowOf(feed).getNextStartedActivityForResult().intent;
		LocateActivity locate = start(LocateActivity.class, pick);
		ExpandableListView cities = (ExpandableListView) locate.findViewById(android.R.id.list);
		// Waits until the city list has more groups than the located-city header.
		await(() -> cities.getExpandableListAdapter().getGroupCount() > 1);
		shadowOf(cities).populateItems();
		List<String> texts = visibleTexts(cities);
		assertEquals("广州市", text(locate, R.id.tv_located_city));
		assertTrue(texts.containsAll(Arrays.asList("热门城市", "北京市", "上海市", "深圳市",
				"广东省")));

		// Picks 深圳市 among the hot cities (row 0 is the located-city header).
		for (int i = 1; i < cities.getChildCount(); i++) {
			if (visibleTexts(cities.getChildAt(i)).contains("深圳市")) {
				shadowOf(cities).performItemClick(i);
				break;
			}
		}
		assertTrue(locate.isFinishing());
		shadowOf(feed).receiveResult(pick, shadowOf(locate).getResultCode(),
				shadowOf(locate).getResultIntent());
		// The feed reloads for 深圳, where only 阿花's post exists.
		await(() -> contents(feed).equals(Collections.singletonList(HUA_SEED)));
		assertEquals("深圳市", text(feed, R.id.btn_top_left));

		// A city with no posts shows none, not the former city's.
		feed.findViewById(R.id.btn_top_left).performClick();
		pick = shadowOf(feed).getNextStartedActivityForResult().intent;
		// The result is delivered directly with code 17 and an area id and name in the extras the
		// feed reads; LocateActivity is skipped here.
		shadowOf(feed).receiveResult(pick, 17,
				new Intent().putExtra("extra_area_id", "422").putExtra("extra_area_name", "宜昌市"));
		awaitTasks();
		assertEquals("宜昌市", text(feed, R.id.btn_top_left));
		// The list must be emptied, not left showing the previous city's posts.
		assertEquals(Collections.emptyList(), contents(feed));
	}

	@Test
	public void newMessagesShowTheBadgeWhichOpensTheMessageCentre() throws Exception {
		// 阿花 has nothing new but a private message from 小明.
		Store.User ming = server.store.user("1");
		server.store.sendMessage(ming, server.store.user("2"), "周末一起去吃早茶？");
		loginAs("2");
		DynamicActivity feed = openFeed();
		await(() -> contents(feed).size() == 1);
		TextView badge = (TextView) feed.findViewById(R.id.img_count);
		// The badge stays hidden until the service has run.
		assertFalse(badge.getVisibility() == View.VISIBLE);

		// Creating the service is what brings the new count; onDestroy in finally ends it even
		// when the wait fails.
		SquareService service = Robolectric.buildService(SquareService.class).create().get();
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
		// The message centre is given the counts, which hold one private message.
		assertEquals(1, ((NewsCount) open.getSerializableExtra("extra")).getPrivateMsgCount());
		// Opening the message centre hides the badge.
		assertFalse(badge.getVisibility() == View.VISIBLE);
	}

	// ---- helpers ----

	private Store.Ask post(Store.User u, String content) {
		// Adds a plain post with no tags, pictures or group.
		return server.store.addAsk(u, content, null, Collections.<String>emptyList(),
				Collections.<Integer>emptyList(), Collections.<String>emptyList(),
				Collections.<String>emptyList(), null);
	}

	private Store.Ask askNamed(String content) {
		for (Store.Ask a : server.store.asks.values()) {
			if (content.equals(a.content)) {
				return a;
			}
		}
		// Returns null when no ask has that content.
		return null;
	}

	private static DynamicActivity openFeed() {
		return start(DynamicActivity.class, null);
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.pullToRefreshListView1);
	}

	/** The posts the feed lists, top to bottom. */
	@SuppressWarnings("unchecked")
	private static List<String> contents(Activity a) {
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list(a).getAdapter();
		// The wrapped adapter counts only the posts; the header and footer belong to the
		// HeaderViewListAdapter.
		CustomBaseAdapter<DetailInfo> adapter = (CustomBaseAdapter<DetailInfo>) rows.getWrappedAdapter();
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
		// The last position of the header-wrapped adapter is the footer row.
		shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
	}

	/** Drags the list down from its top well past the header's height and lets go. */
	private static void pullDown(Activity a) {
		ListView list = list(a);
		// All events share the down time t. Moves go every 40 px from y 50 to 650, sixteen events
		// with eventTime t+y, and UP comes at t+700 with y 650.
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
		// The popup is taken as the latest one the application shadow saw, which is the one the
		// title tap just opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(radioId).performClick();
		// Picking a feed must close the popup.
		assertFalse(popup.isShowing());
	}

}
