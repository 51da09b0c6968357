/*
 * Checks the logged-in home across two launches. The first launch shows the daily points toast and
 * writes today's date under the user id in the "notes" preferences; the second, on the same day,
 * shows none. Each launch waits for its feed before moving on. Back pressed in the discover tab,
 * which is hosted through the LocalActivityManager, finishes the whole home with result code 1.
 */
package com.zaltador.square2.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.zaltador.square2.SquareTestBase;
import com.zaltador.square2.activity.discover.DiscoverActivity;
import com.zaltador.square2.activity.main.MainTabActivity;

/** The logged-in home (MainTabActivity): the daily points toast and Back leaving the app. */
public class HomeJobsTest extends SquareTestBase {

	private static final String POINTS = "每天来8684广场，获得5个积分奖励。";

	@Test
	public void pointsToastOnceADayAndBackOnDiscoverTabLeaves() throws Exception {
		loginAs("1");
		ActivityController<MainTabActivity> first = Robolectric.buildActivity(MainTabActivity.class).setup();
		assertTrue(ShadowToast.showedToast(POINTS));
		// The key is the logged-in user id "1", and the value is today's date as yyyyMMdd.
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()),
				first.get().getSharedPreferences("notes", 0).getString("1", ""));
		awaitFeed(first.get());
		// Torn down only after the feed has loaded, so no load outlives the first activity.
		first.pause().stop().destroy();

		// Opened again the same day: no second toast.
		ShadowToast.reset();
		MainTabActivity main = start(MainTabActivity.class, null);
		assertFalse(ShadowToast.showedToast(POINTS));
		awaitFeed(main);

		// Tab 1 hosts the discover screen.
		main.getTabWidget().getChildTabViewAt(1).performClick();
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(tab instanceof DiscoverActivity);
		await(() -> visibleTexts(tab.getWindow().getDecorView()).contains("美食"));
		// Back is sent to the tab's own activity, not to the tab host.
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		await(main::isFinishing);
		assertEquals(1, shadowOf((Activity) main).getResultCode());
	}

	/** Waits until the square tab shows the seed post, so no feed load is left running. */
	private static void awaitFeed(Activity main) throws Exception {
		await(() -> visibleTexts(main.getWindow().getDecorView()).contains("天河城附近有什么好吃的茶餐厅？"));
	}
}
