/*
 * Checks the launch sequence against the stub server. SplashActivity is started and idled for
 * three seconds. GuideActivity is opened for a result, paged to its end and clicked, and its
 * result is fed back to the splash. The activity the splash starts next is then inspected. The
 * helpers launch, guideRequest and finishGuide keep that order, and each removes intents from the
 * splash shadow's queues, so a later read sees only newer starts. The tests differ in whether a
 * user is logged in first and whether the guide was already finished in the same test.
 */
package com.zaltador.square2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.zaltador.square2.activity.discover.DiscoverActivity;
import com.zaltador.square2.activity.dynamic.DynamicActivity;
import com.zaltador.square2.activity.guide.GuideActivity;
import com.zaltador.square2.activity.main.MainTabActivity;
import com.zaltador.square2.activity.tourist.SplashActivity;
import com.zaltador.square2.activity.userinfo.profile.ProfileActivity;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.service.SquareService;

/** The start: splash, the guide on a first launch, then the guest's or the member's home. */
public class StartJobsTest extends SquareTestBase {

	@Test
	public void firstLaunchGuestGoesThroughGuideToDiscover() throws Exception {
		// The server holds one more member, one more group, and a tag that is hot only in another
		// city (阿花 lives in 深圳市); the guest is located in 广州市.
		server.store.addUser("xiaoli@example.com", "123456", "小李");
		server.store.addGroup("广州摄影团", "周末扫街", "501", "随手拍");
		// Three asks by user 2 carry the same tag; the later assert that this tag is absent checks
		// that the guest's view keeps to the located city.
		for (int i = 0; i < 3; i++) {
			server.store.addAsk(server.store.user("2"), "深圳哪里海鲜便宜？", null, Arrays.asList("海鲜"),
					Collections.<Integer>emptyList(), Collections.<String>emptyList(),
					Collections.<String>emptyList(), null);
		}

		SplashActivity splash = launch();
		Intent next = finishGuide(splash);
		assertEquals(DiscoverActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		final DiscoverActivity discover = (DiscoverActivity) start(DiscoverActivity.class, next);
		// Polls until the group, a tag and the summary panel are all shown, since the screen fills
		// in after it starts; asserting at once could see a partial list.
		await(() -> visibleTexts(discover.getWindow().getDecorView()).contains("广州摄影团")
				&& visibleTexts(discover.getWindow().getDecorView()).contains("美食")
				&& discover.findViewById(R.id.layout_summary_info).getVisibility() == View.VISIBLE);
		List<String> texts = visibleTexts(discover.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("示例生活广场", "3人", "广州美食会",
				"广州交通台", "同城租房", "广州摄影团", "登录", "注册")));
		assertFalse(texts.toString(), texts.contains("海鲜"));
		// The located city is kept in shared preferences under locate_area_name, which is how the
		// test confirms the guest was placed in 广州市.
		assertEquals("广州市", SharePrefHelper.getInstance(discover).readData("locate_area_name", ""));
	}

	@Test
	public void firstLaunchMemberGoesThroughGuideToMainTabs() throws Exception {
		loginAs("1");
		SplashActivity splash = launch();
		Intent next = finishGuide(splash);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

		MainTabActivity main = (MainTabActivity) start(MainTabActivity.class, next);
		assertTrue(ShadowToast.showedToast("每天来8684广场，获得5个积分奖励。"));
		// The app's startService call is only recorded. The test builds SquareService from that
		// intent and runs create and startCommand, so a service is running when the tabs later
		// report the location.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(SquareService.class.getName(), service.getComponent().getClassName());
		ServiceController<SquareService> running = Robolectric.buildService(SquareService.class, service)
				.create().startCommand(0, 1);
		settle();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof DynamicActivity);
		assertTrue(visibleTexts(main.getTabWidget()).containsAll(Arrays.asList("广场", "发现", "我")));

		// The user opens the other two tabs.
		main.getTabWidget().getChildTabViewAt(1).performClick();
		settle();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof DiscoverActivity);
		main.getTabWidget().getChildTabViewAt(2).performClick();
		settle();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof ProfileActivity);
		// Ten seconds in, the tabs ask the running service to report where the user is.
		idleFor(10);
		// The location reaches the store asynchronously, so the test polls until user 1 has a
		// latitude.
		await(() -> server.store.user("1").lat != null);
		assertFalse(main.isFinishing());
		// Destroyed so the service does not outlive the test.
		running.destroy();
	}

	@Test
	public void secondLaunchSkipsGuide() throws Exception {
		// The first launch completes the guide; the second splash must then start DiscoverActivity
		// directly, with no guide request in its queue.
		finishGuide(launch());
		SplashActivity again = launch();
		// The plain queue is read directly, not through guideRequest, because a guide start here
		// would be a failure.
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(DiscoverActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void backInGuideEndsApp() throws Exception {
		SplashActivity splash = launch();
		ShadowActivity.IntentForResult req = guideRequest(splash);
		GuideActivity guide = (GuideActivity) start(GuideActivity.class, req.intent);
		// Back ends the guide without the button. Its result code is fed to the splash, which must
		// finish with result 1 and start nothing.
		guide.onBackPressed();
		assertTrue(guide.isFinishing());
		shadowOf(splash).receiveResult(req.intent, shadowOf(guide).getResultCode(), null);
		assertTrue(splash.isFinishing());
		assertEquals(1, shadowOf(splash).getResultCode());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	/** Launches the app and waits out the splash. */
	private static SplashActivity launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idleFor(3);
		return splash;
	}

	/** The splash must have opened the guide for a result; takes that start off both lists. */
	private static ShadowActivity.IntentForResult guideRequest(Activity splash) {
		// A start for result shows up in both of ShadowActivity's queues; the second assert checks
		// it and removes the plain copy, so the next plain read sees the splash's later start.
		ShadowActivity.IntentForResult req = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(GuideActivity.class.getName(), req.intent.getComponent().getClassName());
		assertEquals(req.intent, shadowOf(splash).getNextStartedActivity());
		return req;
	}

	/**
	 * The splash must have opened the guide; the user pages to its end and taps the button. Returns
	 * the screen the splash then opens.
	 */
	private static Intent finishGuide(Activity splash) {
		ShadowActivity.IntentForResult req = guideRequest(splash);
		GuideActivity guide = (GuideActivity) start(GuideActivity.class, req.intent);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		View button = guide.findViewById(R.id.experience_btn);
		// The button starts GONE and must be visible only after the last page. The loop sets pages
		// 1 to count−1; with 3 pages it sets 1, then 2.
		assertEquals(View.GONE, button.getVisibility());
		for (int i = 1; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i);
		}
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertTrue(guide.isFinishing());
		// Results are not passed between activities here, so receiveResult gives the guide's
		// result code to the splash; its reaction is the start that the return value reads.
		shadowOf(splash).receiveResult(req.intent, shadowOf(guide).getResultCode(), null);
		return shadowOf(splash).getNextStartedActivity();
	}
}
