/*
 * Exercises the discover screen against the stub server: the groups loaded into a Gallery, the hot
 * tags in a ListView, today's reply count in a label, and the guest paths. Guest tests write the
 * located area into SharePrefHelper before starting, since there is no login to supply it.
 * Expected values such as the reply count and a group's id are worked out from the Store in the
 * same way, so they follow the seed data. Navigation is checked through the intents recorded by
 * the shadow activity, without starting the target screens.
 */
package com.zaltador.square2.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.zaltador.square2.SquareTestBase;
import com.zaltador.square2.activity.discover.DiscoverActivity;
import com.zaltador.square2.activity.groupDetail.GroupDetailActivity;
import com.zaltador.square2.activity.login.LoginActivity;
import com.zaltador.square2.activity.main.MainTabActivity;
import com.zaltador.square2.activity.relateTagList.RelateTagActivity;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.vo.tag.TagInfo;

import com.sun.net.httpserver.HttpServer;

import stubserver.Store;

/** The discover tab when logged in, and the guest's way from it into the home. */
public class DiscoverJobsTest extends SquareTestBase {

	@Test
	public void discoverShowsGroupsHotTagsAndTodaysRepliesAndRefreshes() throws Exception {
		loginAs("1");
		DiscoverActivity discover = openDiscover();

		Gallery gallery = (Gallery) discover.findViewById(R.id.gallery);
		ListView tags = (ListView) discover.findViewById(R.id.listview);
		// populateItems binds the adapter rows into child views, so their texts can be read.
		shadowOf(gallery).populateItems();
		shadowOf(tags).populateItems();
		// The gallery centres its third group, the next ones are a swipe away.
		assertEquals(3, gallery.getAdapter().getCount());
		assertTrue(visibleTexts(gallery).containsAll(Arrays.asList("广州交通台", "同城租房")));
		assertTrue(visibleTexts(tags).containsAll(Arrays.asList("美食", "交通")));
		assertEquals("今日广场已有" + repliesToday() + "条回复", label(discover));

		// Someone replies; the refresh button brings the new count.
		Store.Ask question = server.store.asks.values().iterator().next();
		server.store.addReply(server.store.user("2"), question, "我也想知道");
		discover.findViewById(R.id.btn_top_right).performClick();
		// The expected text is computed after the reply is added and then waited for, because the
		// refresh result arrives asynchronously.
		String now = "今日广场已有" + repliesToday() + "条回复";
		await(() -> now.equals(label(discover)));
	}

	@Test
	public void aGroupOpensItsPageAndATagItsPosts() throws Exception {
		loginAs("1");
		DiscoverActivity discover = openDiscover();
		Gallery gallery = (Gallery) discover.findViewById(R.id.gallery);
		shadowOf(gallery).populateItems();

		// The user taps the group in the middle of the gallery.
		View centre = gallery.getSelectedView();
		String name = visibleTexts(centre).get(0);
		// Clicks the gallery's selected item at its own position, with 0 as the item id.
		gallery.performItemClick(centre, gallery.getSelectedItemPosition(), 0);
		Intent group = shadowOf(discover).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, group.getAction());
		assertEquals("square2://group_detail/?id=" + groupId(name), group.getDataString());
		// The package manager resolves the view intent to GroupDetailActivity, so routing depends
		// on the intent filter for the square2 group_detail link.
		assertEquals(GroupDetailActivity.class.getName(), RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(group, 0).activityInfo.name);

		ListView tags = (ListView) discover.findViewById(R.id.listview);
		shadowOf(tags).populateItems();
		// The row is found by its text, so the order of the tag list does not matter.
		shadowOf(tags).performItemClick(shadowOf(tags).findIndexOfItemContainingText("美食"));
		Intent tag = shadowOf(discover).getNextStartedActivityForResult().intent;
		assertEquals(RelateTagActivity.class.getName(), tag.getComponent().getClassName());
		assertEquals("美食", ((TagInfo) tag.getSerializableExtra("extra")).getName());
	}

	@Test
	public void aGuestWhoLogsInGoesToTheHome() throws Exception {
		SharePrefHelper pref = SharePrefHelper.getInstance(RuntimeEnvironment.getApplication());
		// Sets the area that a guest's discover screen loads groups for.
		pref.writeData("locate_area_id", "501");
		pref.writeData("locate_area_name", "广州市");
		DiscoverActivity discover = start(DiscoverActivity.class, null);
		// Waits for the groups, so that the login click does not race the first load.
		await(() -> ((Gallery) discover.findViewById(R.id.gallery)).getAdapter().getCount() > 0);

		discover.findViewById(R.id.btn_login).performClick();
		Intent login = shadowOf(discover).getNextStartedActivityForResult().intent;
		LoginActivity screen = start(LoginActivity.class, login);
		((TextView) screen.findViewById(R.id.et_account)).setText("xiaoming@example.com");
		((TextView) screen.findViewById(R.id.et_pwd)).setText("123456");
		screen.findViewById(R.id.btn_login).performClick();
		await(() -> screen.isFinishing());
		// Hands LoginActivity's result back to the discover screen, which then finishes and starts
		// the home.
		shadowOf(discover).receiveResult(login, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());

		assertTrue(App.Config.IsLogined);
		assertTrue(discover.isFinishing());
		Intent home = shadowOf(discover).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), home.getComponent().getClassName());
	}

	@Test
	public void aGuestInACityWithTwoGroupsSeesBoth() throws Exception {
		// Adds a second group in area 502, so this city shows it next to 同城租房.
		server.store.addGroup("深圳美食会", "深圳的好吃的", "502", "美食");
		SharePrefHelper pref = SharePrefHelper.getInstance(RuntimeEnvironment.getApplication());
		pref.writeData("locate_area_id", "502");
		pref.writeData("locate_area_name", "深圳市");
		DiscoverActivity discover = start(DiscoverActivity.class, null);
		Gallery gallery = (Gallery) discover.findViewById(R.id.gallery);
		await(() -> gallery.getAdapter().getCount() == 2);
		shadowOf(gallery).populateItems();
		// With two groups, the gallery selects position 1.
		assertEquals(1, gallery.getSelectedItemPosition());
		assertTrue(visibleTexts(gallery).containsAll(Arrays.asList("深圳美食会", "同城租房")));
	}

	/** A network that answers with its own web page (a Wi-Fi sign-in portal): each load ends. */
	@Test
	public void behindAPortalPageEveryLoadEnds() throws Exception {
		// Every request gets this HTML page, so each load receives a body that it cannot use.
		HttpServer portal = answerAll("<html><body>请先登录无线网络</body></html>", null);
		try {
			start(DiscoverActivity.class, null);
			awaitTasks();
			assertEquals("您的网络状况出问题了", ShadowToast.getTextOfLatestToast());
			// Each busy dialog shown during the loads must have been dismissed.
			for (Dialog busy : ShadowDialog.getShownDialogs()) {
				assertFalse(busy.isShowing());
			}
		} finally {
			// Stopped in finally with no delay, so a failed assertion does not leave the server
			// running.
			portal.stop(0);
		}
	}

	/** Opens the logged-in discover tab and waits for its groups, tags and summary. */
	private static DiscoverActivity openDiscover() throws Exception {
		DiscoverActivity discover = start(DiscoverActivity.class, null);
		Gallery gallery = (Gallery) discover.findViewById(R.id.gallery);
		ListView tags = (ListView) discover.findViewById(R.id.listview);
		// tv_label may not exist until the summary has loaded, hence the null check.
		await(() -> gallery.getAdapter().getCount() > 0 && tags.getAdapter().getCount() > 0
				&& discover.findViewById(R.id.tv_label) != null);
		return discover;
	}

	private String groupId(String name) {
		for (Store.Group g : server.store.groups.values()) {
			if (name.equals(g.name)) {
				return g.id;
			}
		}
		// Returns null when no group has that name.
		return null;
	}

	private int repliesToday() {
		int n = 0;
		for (Store.Ask a : server.store.asks.values()) {
			// Counts asks whose asktype is "1" and whose addtime is at or after Store.todayStart.
			if ("1".equals(a.asktype) && a.addtime >= Store.todayStart()) {
				n++;
			}
		}
		return n;
	}

	private static String label(DiscoverActivity a) {
		View label = a.findViewById(R.id.tv_label);
		return ((TextView) label).getText().toString();
	}
}
