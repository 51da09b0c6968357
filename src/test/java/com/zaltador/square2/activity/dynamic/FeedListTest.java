/*
 * Exercises DynamicActivity's pull-to-refresh feed against the stub server, with area 501 written
 * to shared preferences before the screen starts. openFeed starts the screen, keeps its list in a
 * field and waits for rows. row, tap and text then read adapter positions, click a row as a user
 * would, and extract the text under a span. Adapter position 0 is the pull header and the last
 * position is the footer, so posts sit at 1 to count−2.
 */
package com.zaltador.square2.activity.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.zaltador.square2.R;
import com.zaltador.square2.SquareTestBase;
import com.zaltador.square2.activity.replylist.ReplyListDeatilActivity;
import com.zaltador.square2.activity.userinfo.profile.ProfileActivity;
import com.zaltador.square2.components.PullToRefreshListView;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.vo.askview.DetailInfo;

import stubserver.Store;

/** The area feed of 广州市: pull to refresh, load more from the footer, and how a post's text shows. */
public class FeedListTest extends SquareTestBase {

	private PullToRefreshListView list;

	/**
	 * Adds an ask that has only author and content; every other list is empty and the remaining
	 * values are null.
	 */
	private void post(Store.User u, String content) {
		server.store.addAsk(u, content, null, Collections.<String>emptyList(),
				Collections.<Integer>emptyList(), Collections.<String>emptyList(),
				Collections.<String>emptyList(), null);
	}

	private DynamicActivity openFeed() throws Exception {
		SharePrefHelper pref = SharePrefHelper.getInstance(RuntimeEnvironment.getApplication());
		pref.writeData("locate_area_id", "501");
		pref.writeData("locate_area_name", "广州市");
		DynamicActivity a = start(DynamicActivity.class, null);
		list = (PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView1);
		// More than 2 rows means at least one post between the header and the footer.
		await(() -> list.getAdapter().getCount() > 2);
		return a;
	}

	/** The post shown at a list position (0 is the pull header). */
	private DetailInfo row(int position) {
		return (DetailInfo) list.getAdapter().getItem(position);
	}

	/**
	 * Returns the characters a span covers; an ImageSpan over the leading tag yields "[微笑]".
	 */
	private static String text(Spanned s, Object span) {
		return s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString();
	}

	private void tap(int position) {
		ListAdapter adapter = list.getAdapter();
		// getView with a null convert view builds a fresh row. performItemClick then fires the
		// list's item listener with the adapter's own id, as a tap on that row would.
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
	}

	@Test
	public void pullRefreshesAndFooterLoadsMore() throws Exception {
		Store.User ming = server.store.user("1");
		for (int i = 1; i <= 22; i++) {
			post(ming, "第" + i + "帖");
		}
		openFeed();
		// a page of 20, newest first, between the pull header and the footer
		assertEquals(22, list.getAdapter().getCount());
		assertEquals("第22帖", row(1).getContent());

		// a finger put on the top of the list, drawn down 400 px and lifted
		post(ming, "刚发的新帖");
		// The gesture is a down at y 5, ten moves 40 px and 20 ms apart, and an up at y 405, 220
		// ms after the down; the event times must rise for the list to treat it as a drag.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 5 + i * 40, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, 405, 0));
		final TextView head = (TextView) list.findViewById(R.id.pull_to_refresh_text);
		// Right after the lift the header shows the loading text; the refresh counts as done once
		// that text changes.
		assertEquals("正在加载…", head.getText().toString());
		await(() -> !"正在加载…".equals(head.getText().toString()));
		assertEquals("刚发的新帖", row(1).getContent());

		// the footer row, scrolled to, asks for the older posts, which are added after the first
		// page without the list going back to the top
		list.setSelection(list.getAdapter().getCount() - 1);
		// Lets the list lay out at the footer before its first visible position is read.
		idleFor(1);
		int first = list.getFirstVisiblePosition();
		// A position above 0 proves the list is scrolled, so the later check that it did not jump
		// back to the top means something.
		assertTrue(first > 0);
		tap(list.getAdapter().getCount() - 1);
		// 26 rows are the header, 24 posts and the footer; 24 is one more than the 23 posted, so
		// row 24, the oldest, is the server's seed post.
		await(() -> list.getAdapter().getCount() == 26);
		idleFor(1);
		assertEquals(26, list.getCount());
		assertTrue(list.getFirstVisiblePosition() >= first);
		assertEquals("天河城附近有什么好吃的茶餐厅？", row(24).getContent());
		// The footer keeps its load-more text after loading, so it can be used to ask again.
		assertEquals("查看更多", ((TextView) list.findViewById(R.id.ask_for_more)).getText().toString());
	}

	@Test
	public void emoticonAndMentionShowAsImageAndLink() throws Exception {
		post(server.store.user("1"), "[微笑]@阿花，周末去爬白云山吗");
		DynamicActivity feed = openFeed();

		// in the feed row the tag is drawn as its image and the name is highlighted
		View rowView = list.getChildAt(1 - list.getFirstVisiblePosition());
		Spanned shown = (Spanned) ((TextView) rowView.findViewById(R.id.tv_msg_body)).getText();
		assertEquals("[微笑]@阿花，周末去爬白云山吗", shown.toString());
		// The displayed text stays raw (toString equals the post). Only spans mark it: one image
		// span over the tag and one colour span over the mention.
		ImageSpan[] images = shown.getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(1, images.length);
		assertEquals("[微笑]", text(shown, images[0]));
		ForegroundColorSpan[] colours = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
		assertEquals(1, colours.length);
		assertEquals("@阿花", text(shown, colours[0]));

		// the row opens the post, where @阿花 links to her page
		tap(1);
		Intent open = shadowOf(feed).getNextStartedActivity();
		ReplyListDeatilActivity detail = start(ReplyListDeatilActivity.class, open);
		TextView content = (TextView) detail.findViewById(R.id.tv_content);
		shown = (Spanned) content.getText();
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
		ClickableSpan[] links = shown.getSpans(0, shown.length(), ClickableSpan.class);
		assertEquals(1, links.length);
		assertEquals("@阿花", text(shown, links[0]));
		// The span is clicked directly. The detail screen must then start an intent with a square2
		// data URI, and the package manager must resolve that intent to ProfileActivity.
		links[0].onClick(content);
		Intent profile = shadowOf(detail).getNextStartedActivity();
		assertEquals("square2://user_detail/?id=2", profile.getDataString());
		assertEquals(ProfileActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(profile, 0).activityInfo.name);
	}
}
