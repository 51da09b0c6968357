/*
 * Tests a post's detail screen end to end against the test server. Each test seeds the server's
 * Store with posts, replies and thanks, logs in, opens a tag's page and taps a post to reach the
 * detail, then checks both the screen and the Store. The next activity is started by hand from the
 * intent the previous screen recorded, and reply results are fed back with receiveResult. Each
 * step is therefore click, start from the intent, act, hand the result back, settle. The tall
 * screen qualifier lets the lists lay out many rows as children, which rows, rowView and clickRow
 * need because they only see on-screen rows.
 */
package com.zaltador.square2.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.zaltador.square2.R;
import com.zaltador.square2.SquareTestBase;
import com.zaltador.square2.activity.picture.PictureBrowserActivity;
import com.zaltador.square2.activity.relateTagList.RelateTagActivity;
import com.zaltador.square2.activity.replylist.ReplyActivity;
import com.zaltador.square2.activity.replylist.ReplyListDeatilActivity;
import com.zaltador.square2.vo.tag.TagInfo;

import stubserver.Store;

/** Jobs F1-F4: a post's detail with its replies, thanks, replying, browsing its picture. */
@Config(qualifiers = "w480dp-h2400dp")
public class DetailJobsTest extends SquareTestBase {

	@Test
	public void detailShowsPostForwardRepliesPageByPageAndWhatTheUserThanked() throws Exception {
		Store s = server.store;
		Store.User ming = s.user("1"), hua = s.user("2");
		Store.Ask a1 = ask("天河城");
		// ming forwards a1 with this text, carrying a1's tags and groups, so it appears on the
		// same tag page; row 0 opened below is expected to be this forward.
		Store.Ask fwd = s.addAsk(ming, "//@小明 :[微笑]推荐给@阿花", null, Collections.<String>emptyList(),
				a1.tagIds, a1.groupIds, Collections.<String>emptyList(), a1);
		List<Store.Ask> replies = new ArrayList<Store.Ask>();
		// Seven replies alternate authors: even numbers by hua, odd ones by ming.
		for (int i = 1; i <= 7; i++) {
			replies.add(s.addReply(i % 2 == 0 ? hua : ming, fwd, "第" + i + "条回复"));
		}
		// Index 2 is 第3条回复; hua thanks it and the forward itself.
		s.thank(hua, replies.get(2));
		s.thank(hua, fwd);
		loginAs("2");

		ReplyListDeatilActivity detail = openFromTag("美食", 0);
		List<String> texts = visibleTexts(detail.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("小明", "(广州市)",
				"//@小明 :[微笑]推荐给@阿花", "来自:广州美食会", "#美食", "@小明: 天河城附近有什么好吃的茶餐厅？", "感谢:1")));
		TextView content = (TextView) detail.findViewById(R.id.tv_content);
		Spanned spans = (Spanned) content.getText();
		// The content holds one image span, and its first clickable span leads to user 1, ming.
		assertEquals(1, spans.getSpans(0, spans.length(), ImageSpan.class).length);
		spans.getSpans(0, spans.length(), ClickableSpan.class)[0].onClick(content);
		assertEquals("square2://user_detail/?id=1", shadowOf(detail).getNextStartedActivity().getDataString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_forward_picture).getVisibility());
		// a long press on the forwarded picture offers the original post and opens no picture
		View forwarded = detail.findViewById(R.id.iv_forward_picture);
		long t = SystemClock.uptimeMillis();
		// The finger stays down for a second before lifting, so this is a long press; idleFor(1)
		// lets the long-press delay pass.
		forwarded.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idleFor(1);
		forwarded.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		idleFor(0);
		assertEquals("查看原帖", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
		// The long press starts no activity.
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals(View.GONE, detail.findViewById(R.id.iv_picture).getVisibility());

		// the first page: six replies, newest first, with the one the user thanked marked
		Map<String, Boolean> rows = rows(detail);
		assertEquals(Arrays.asList("第7条回复", "第6条回复", "第5条回复", "第4条回复", "第3条回复", "第2条回复"),
				new ArrayList<String>(rows.keySet()));
		// remove returns the thanked row's value and takes it out of the map, so the next check
		// proves no other row is marked.
		assertEquals(Boolean.TRUE, rows.remove("第3条回复"));
		assertFalse(rows.containsValue(Boolean.TRUE));
		assertTrue(postThanks(detail).isChecked());

		// "查看更多" loads the next page
		ListView list = (ListView) detail.findViewById(R.id.listview);
		// The last row loads the next page. Afterwards 第1条回复 is the bottom reply.
		clickRow(list, list.getCount() - 1);
		settle();
		assertEquals("第1条回复", last(rows(detail).keySet()));
	}

	@Test
	public void thankAndUnthankThePostAndAReply() throws Exception {
		Store.Ask a1 = ask("天河城");
		Store.Ask reply = server.store.addReply(server.store.user("1"), a1, "我明天再去一次");
		loginAs("2");
		ReplyListDeatilActivity detail = openFromTag("美食", 0);

		CheckBox postThanks = postThanks(detail);
		// Thanking the post gives a toast, raises the count and leaves a thank record for user 2
		// on a1.
		postThanks.performClick();
		settle();
		assertEquals("感谢成功", ShadowToast.getTextOfLatestToast());
		assertEquals("感谢:1", text(detail, R.id.tv_thanks_count));
		assertNotNull(server.store.findThank("2", a1.id));

		CheckBox replyThanks = (CheckBox) rowView(detail, "我明天再去一次").findViewById(R.id.btn_thanks);
		replyThanks.performClick();
		settle();
		assertTrue(replyThanks.isChecked());
		assertNotNull(server.store.findThank("2", reply.id));

		// Clicking both boxes again withdraws both thanks before a single settle, and the count
		// returns to 0.
		postThanks.performClick();
		replyThanks.performClick();
		settle();
		assertEquals("感谢:0", text(detail, R.id.tv_thanks_count));
		assertNull(server.store.findThank("2", a1.id));
		assertNull(server.store.findThank("2", reply.id));
	}

	@Test
	public void thankingTwiceOrThankingOneselfGetsTheServersMessage() throws Exception {
		Store.Ask a1 = ask("天河城");
		loginAs("2");
		ReplyListDeatilActivity detail = openFromTag("美食", 0);
		// thanked meanwhile from elsewhere
		server.store.thank(server.store.user("2"), a1);
		// The screen still shows the box unchecked, so the click tries to thank again. The server
		// refuses, the box is reset, and the Store count stays 1.
		postThanks(detail).performClick();
		settle();
		assertEquals("已经感谢过了...", ShadowToast.getTextOfLatestToast());
		assertFalse(postThanks(detail).isChecked());
		assertEquals(1, server.store.thankCount(a1));

		// A reply by user 2 is seeded so that her own post's detail has a row of hers to try
		// below.
		server.store.addReply(server.store.user("2"), ask("早上的地铁"), "走3号线吧");
		detail = openFromTag("交通", 0); // 阿花's own post
		postThanks(detail).performClick();
		settle();
		assertEquals("对自己感谢无效", ShadowToast.getTextOfLatestToast());
		assertEquals("感谢:0", text(detail, R.id.tv_thanks_count));
		assertEquals(0, server.store.thankCount(ask("早上的地铁")));

		// her own reply: the refused thanks is not shown again when the row is drawn anew
		ListView list = (ListView) detail.findViewById(R.id.listview);
		View own = rowView(detail, "走3号线吧");
		own.findViewById(R.id.btn_thanks).performClick();
		settle();
		assertFalse(((CheckBox) own.findViewById(R.id.btn_thanks)).isChecked());
		// getView with no recycled view builds the row anew from the adapter's data, which must
		// not have kept the refused thanks.
		View redrawn = list.getAdapter().getView(list.getPositionForView(own), null, list);
		assertFalse(((CheckBox) redrawn.findViewById(R.id.btn_thanks)).isChecked());
	}

	@Test
	public void replyAndReplyToAReplyShowInTheDetailOnReturn() throws Exception {
		Store.Ask a1 = ask("天河城");
		Store.Ask mings = server.store.addReply(server.store.user("1"), a1, "我明天再去一次");
		// ming's reply starts thanked by user 2, so its box is expected checked.
		server.store.thank(server.store.user("2"), mings);
		loginAs("2");
		ReplyListDeatilActivity detail = openFromTag("美食", 0);

		detail.findViewById(R.id.btn_comment).performClick();
		reply(detail, "我也想去");
		Map<String, Boolean> rows = rows(detail);
		// The new reply comes first, above ming's reply and the one the Store already had.
		assertEquals(Arrays.asList("我也想去", "我明天再去一次", "体育西路那家不错，推荐菠萝包"),
				new ArrayList<String>(rows.keySet()));
		assertEquals(Arrays.asList(false, true, false), new ArrayList<Boolean>(rows.values()));

		// tapping a reply answers that reply
		rowView(detail, "我明天再去一次").performClick();
		// Tapping a row opens the reply screen for that reply, so the text gets the 回复@小明: prefix.
		reply(detail, "几点？");
		assertEquals("回复@小明:几点？", rows(detail).keySet().iterator().next());
		Store.Ask answer = null;
		// The loop keeps the last ask iterated, taken as the one just posted. It must point at
		// ming's reply and at a1 as its head.
		for (Store.Ask a : server.store.asks.values()) {
			answer = a;
		}
		assertEquals("回复@小明:几点？", answer.content);
		assertEquals(mings.id, answer.replyaskid);
		assertEquals(a1.id, answer.headaskid);
	}

	@Test
	public void anEmptyReplyIsRefused() throws Exception {
		loginAs("2");
		ReplyListDeatilActivity detail = openFromTag("美食", 0);
		detail.findViewById(R.id.btn_comment).performClick();
		// The comment button's intent is read with getNextStartedActivity because no result is
		// handed back here.
		ReplyActivity reply = start(ReplyActivity.class, shadowOf(detail).getNextStartedActivity());
		int before = server.store.asks.size();
		reply.findViewById(R.id.btn_top_right).performClick();
		settle();
		assertEquals("请您输入回复的内容...", ShadowToast.getTextOfLatestToast());
		assertFalse(reply.isFinishing());
		// The refused reply added nothing to the Store.
		assertEquals(before, server.store.asks.size());
	}

	@Test
	public void browseAPostsPicture() throws Exception {
		loginAs("2");
		ReplyListDeatilActivity detail = openFromTag("美食", 0);
		detail.findViewById(R.id.iv_picture).performClick();
		final PictureBrowserActivity browser = start(PictureBrowserActivity.class,
				shadowOf(detail).getNextStartedActivity());
		final ImageView picture = (ImageView) browser.findViewById(R.id.imageView1);
		// The picture loads asynchronously, so the test waits until it shows.
		await(() -> picture.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, browser.findViewById(R.id.imageView2).getVisibility());
		// the full picture, not the detail's 240-wide thumbnail
		assertEquals(320, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		String name = ask("天河城").picture;
		// Browsing saves the picture under external storage with the post's picture name.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "tianqu/8684Square/SquareImg/" + name).exists());
		// A click on the picture closes the browser.
		picture.performClick();
		assertTrue(browser.isFinishing());
	}

	// ---- helpers ----

	private Store.Ask ask(String contentStart) {
		// Returns the first ask, in the Store's iteration order, whose content starts with the
		// prefix; fails with the prefix if none does.
		for (Store.Ask a : server.store.asks.values()) {
			if (a.content.startsWith(contentStart)) {
				return a;
			}
		}
		throw new AssertionError(contentStart);
	}

	/** Opens the tag's page (as a hot tag does) and taps a post in it. */
	private ReplyListDeatilActivity openFromTag(String tagName, final int row) throws Exception {
		TagInfo tag = new TagInfo();
		// The tag extra carries the Store tag's numeric id as a string, plus its name.
		tag.setId(String.valueOf(server.store.tagByName(tagName).id));
		tag.setName(tagName);
		RelateTagActivity page = start(RelateTagActivity.class, new Intent().putExtra("extra", tag));
		final ListView list = (ListView) page.findViewById(R.id.listView1);
		// Waits until more than row+1 children are laid out before clicking the row.
		await(() -> list.getChildCount() > row + 1);
		clickRow(list, row);
		ReplyListDeatilActivity detail = start(ReplyListDeatilActivity.class, shadowOf(page).getNextStartedActivity());
		settle();
		return detail;
	}

	/** In the reply screen the detail opened: types the text, posts, and hands the result back. */
	private void reply(ReplyListDeatilActivity detail, String text) throws Exception {
		// The detail's pending request. Its intent both starts ReplyActivity and identifies the
		// result handed back.
		ShadowActivity.IntentForResult req = shadowOf(detail).getNextStartedActivityForResult();
		ReplyActivity reply = start(ReplyActivity.class, req.intent);
		((EditText) reply.findViewById(R.id.et_reply_content)).append(text);
		reply.findViewById(R.id.btn_top_right).performClick();
		// Posting a non-empty reply finishes the reply screen; its result code and intent are then
		// passed to the detail.
		assertTrue(reply.isFinishing());
		shadowOf(detail).receiveResult(req.intent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
		settle();
	}

	private static void clickRow(ListView list, int position) {
		// getChildAt counts only on-screen rows, so the position is shifted by the first visible
		// position; the adapter's id for that position is passed along.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
	}

	/** The reply rows on screen: text and whether its thanks box is checked. */
	private static Map<String, Boolean> rows(Activity detail) {
		ListView list = (ListView) detail.findViewById(R.id.listview);
		// LinkedHashMap keeps the rows in screen order; two rows with the same text would share
		// one key.
		Map<String, Boolean> rows = new LinkedHashMap<String, Boolean>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView body = (TextView) row.findViewById(R.id.tv_msg_body);
			// Rows without a message body are skipped.
			if (body != null) {
				rows.put(body.getText().toString(), ((CheckBox) row.findViewById(R.id.btn_thanks)).isChecked());
			}
		}
		return rows;
	}

	private static View rowView(Activity detail, String text) {
		ListView list = (ListView) detail.findViewById(R.id.listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView body = (TextView) list.getChildAt(i).findViewById(R.id.tv_msg_body);
			if (body != null && body.getText().toString().equals(text)) {
				return list.getChildAt(i);
			}
		}
		// Fails with the text and the rows that are on screen.
		throw new AssertionError(text + " not in " + rows(detail));
	}

	/** The post's own thanks box in the bottom bar (the reply rows have boxes of the same id). */
	private static CheckBox postThanks(Activity detail) {
		// Searching from btn_comment's parent finds the bar's box rather than a reply row's.
		return (CheckBox) ((View) detail.findViewById(R.id.btn_comment).getParent()).findViewById(R.id.btn_thanks);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static <T> T last(Iterable<T> items) {
		// Stays null for an empty iterable.
		T t = null;
		for (T x : items) {
			t = x;
		}
		return t;
	}
}
