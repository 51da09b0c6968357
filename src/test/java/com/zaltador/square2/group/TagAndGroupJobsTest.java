package com.zaltador.square2.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.zaltador.square2.R;
import com.zaltador.square2.SquareTestBase;
import com.zaltador.square2.activity.dynamic.DynamicInfoListAdapter;
import com.zaltador.square2.activity.groupDetail.GroupDetailActivity;
import com.zaltador.square2.activity.groupDetail.GroupTagsAdapter;
import com.zaltador.square2.activity.groupDetail.member.GroupMemberAdapter;
import com.zaltador.square2.activity.post.PostActivity;
import com.zaltador.square2.activity.relateTagList.RelateTagActivity;
import com.zaltador.square2.activity.replylist.ReplyListDeatilActivity;
import com.zaltador.square2.vo.tag.TagInfo;

import stubserver.Store;

/** Jobs G1 and H1-H4: posts under a tag, a group's page, following, thanking and asking a group. */
@Config(qualifiers = "w480dp-h2400dp")
public class TagAndGroupJobsTest extends SquareTestBase {

	@Test
	public void postsUnderATagRelatedTagsAndPostingWithTheTag() throws Exception {
		Store s = server.store;
		// Seeds a question by user 1 carrying both tags, so it lists under both tag pages; only
		// this post survives the switch to the second tag below, while the seed post does not.
		s.addAsk(s.user("1"), "周末去哪里买菜？", null, Arrays.asList("美食", "购物"), Collections.<Integer>emptyList(),
				Collections.<String>emptyList(), Collections.<String>emptyList(), null);
		loginAs("2");
		RelateTagActivity page = openTag("美食");
		List<String> texts = visibleTexts(page.getWindow().getDecorView());
		// The new question must come before the seed post, so the page lists the newer post first;
		// the whole text list is printed on failure.
		assertTrue(texts.toString(), texts.indexOf("周末去哪里买菜？") < texts.indexOf("天河城附近有什么好吃的茶餐厅？"));

		// a related tag reloads the page with that tag
		clickText(page.findViewById(R.id.recommand_tags), "#购物");
		settle();
		texts = visibleTexts(page.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("周末去哪里买菜？") && !texts.contains("天河城附近有什么好吃的茶餐厅？"));
		assertEquals("购物", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

		// "发布" posts with the tag, and the page shows the new post on return
		page.findViewById(R.id.btn_comment).performClick();
		// The request is kept so that PostActivity can be started from its intent and its result
		// delivered back to the same request.
		ShadowActivity.IntentForResult req = shadowOf(page).getNextStartedActivityForResult();
		PostActivity post = start(PostActivity.class, req.intent);
		// The post screen shows the tag the page was reloaded with, not the one it was first
		// opened with.
		assertTrue(visibleTexts(post.getWindow().getDecorView()).contains("标签 : 购物"));
		post.findViewById(R.id.btn_to_post).performClick();
		((EditText) post.findViewById(R.id.et_question_body)).setText("新开的超市很便宜");
		post.findViewById(R.id.btn_top_right).performClick();
		// Submitting finishes PostActivity at once; the Store is checked only after the result is
		// delivered and settle returns.
		assertTrue(post.isFinishing());
		shadowOf(page).receiveResult(req.intent, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
		settle();
		assertEquals("新开的超市很便宜", newest().content);
		// The new post is stored with the Store id of the tag the page now shows.
		assertTrue(newest().tagIds.contains(s.tagByName("购物").id));
		assertTrue(visibleTexts(page.getWindow().getDecorView()).contains("新开的超市很便宜"));
	}

	@Test
	public void aGuestIsAskedToLogInOnATagPage() throws Exception {
		// No loginAs, so the page runs as a guest.
		RelateTagActivity page = openTag("美食");
		clickRow((ListView) page.findViewById(R.id.listView1), 0);
		assertEquals("亲，登录后更精彩哦~", ShadowToast.getTextOfLatestToast());
		// Tapping a row as a guest reports result code 10, finishes the page and starts nothing.
		assertEquals(10, shadowOf(page).getResultCode());
		assertTrue(page.isFinishing());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void aTagPageWithoutItsTagClosesAndOneLeftWhileLoadingIsLeftAlone() throws Exception {
		// Started without the "extra" TagInfo, the page finishes at once.
		assertTrue(start(RelateTagActivity.class, new Intent()).isFinishing());
		TagInfo tag = new TagInfo();
		tag.setId(String.valueOf(server.store.tagByName("美食").id));
		tag.setName("美食");
		// The page is destroyed right after create, before any load can finish; awaitTasks lets
		// the pending work run against the dead page, and the test passes as long as nothing
		// throws.
		Robolectric.buildActivity(RelateTagActivity.class, new Intent().putExtra("extra", tag)).create().destroy();
		awaitTasks();
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void groupPageWithItsPostsMembersPageByPageAndTags() throws Exception {
		Store s = server.store;
		// Twenty-one new users follow group 1 with the same third argument 2 that findFollow uses
		// elsewhere; together with 小明 that makes the 22 shown on the page, and only 成员21 gets
		// gender "0".
		for (int i = 1; i <= 21; i++) {
			Store.User u = s.addUser("m" + i + "@example.com", "123456", "成员" + i);
			u.gender = i == 21 ? "0" : "1";
			s.follow(u.id, "1", 2);
		}
		loginAs("2");
		GroupDetailActivity group = openGroup("1");
		List<String> texts = visibleTexts(group.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("广州美食会", "22", "分享广州的好吃的", "动态", "成员",
				"标签", "天河城附近有什么好吃的茶餐厅？")));

		// a post opens its detail
		ListView posts = tab(group, 0);
		// getHeaderViewsCount is the position of the first post row, just past the list's headers.
		clickRow(posts, posts.getHeaderViewsCount());
		assertEquals(ReplyListDeatilActivity.class.getName(),
				shadowOf(group).getNextStartedActivity().getComponent().getClassName());

		// members, newest first, twenty to a page; only the girl's row carries her mark
		clickText(group.findViewById(R.id.indicator), "成员");
		ListView members = tab(group, 1);
		// (off touch mode the list keeps its footer selected; the user scrolls up)
		members.setSelection(0);
		idleFor(0);
		// 成员21 was added last, so the newest-first order puts it on top.
		assertEquals("成员21", visibleTexts(members).get(0));
		// A count of 21 is one page of twenty members plus the footer row.
		assertEquals(21, members.getCount());
		assertGenderMarks(members);
		// scrolling down reuses the rows that leave the screen
		members.scrollListBy(members.getChildAt(0).getHeight() * 3);
		idleFor(0);
		assertTrue(members.getFirstVisiblePosition() > 0);
		assertGenderMarks(members);
		// The last position is the footer; clicking it loads the next page, which holds 成员1 and
		// 小明.
		clickRow(members, members.getCount() - 1);
		settle();
		// The newly loaded rows are brought on screen before their texts are read.
		members.setSelection(members.getCount() - 1);
		idleFor(0);
		List<String> names = visibleTexts(members);
		assertTrue(names.toString(), names.contains("成员1") && names.contains("小明"));

		// its tags open their pages
		clickText(group.findViewById(R.id.indicator), "标签");
		ListView tags = tab(group, 2);
		// The group's tags are listed in this order; position 1 is therefore 购物.
		assertEquals(Arrays.asList("美食", "购物"), visibleTexts(tags));
		clickRow(tags, 1);
		Intent next = shadowOf(group).getNextStartedActivity();
		// The tag page is opened with the tapped TagInfo under "extra".
		assertEquals("购物", ((TagInfo) next.getSerializableExtra("extra")).getName());
	}

	@Test
	public void followAndUnfollowAGroup() throws Exception {
		loginAs("2");
		GroupDetailActivity group = openGroup("1");
		CheckBox follow = (CheckBox) group.findViewById(R.id.btn_follow);
		assertFalse(follow.isChecked());
		follow.performClick();
		settle();
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		// The follow row is looked up with the same arguments, user, group and 2, that the server
		// writes.
		assertNotNull(server.store.findFollow("2", "1", 2));

		// the page knows it on the next visit
		group = openGroup("1");
		follow = (CheckBox) group.findViewById(R.id.btn_follow);
		assertTrue(follow.isChecked());
		assertEquals("取消关注", follow.getText().toString());
		follow.performClick();
		settle();
		assertEquals("成功取消关注", ShadowToast.getTextOfLatestToast());
		assertNull(server.store.findFollow("2", "1", 2));
		assertEquals("关注", follow.getText().toString());

		// a refused unfollow leaves the box as it was
		follow.performClick();
		settle();
		server.store.follows.remove(server.store.findFollow("2", "1", 2));
		follow.performClick();
		settle();
		assertEquals("你还没关注TA呢", ShadowToast.getTextOfLatestToast());
		// On refusal, the box stays checked and keeps its unfollow label.
		assertTrue(follow.isChecked());
		assertEquals("取消关注", follow.getText().toString());
	}

	@Test
	public void thankAndUnthankAGroupAndThankingTwiceGetsTheServersMessage() throws Exception {
		loginAs("2");
		GroupDetailActivity group = openGroup("1");
		CheckBox thanks = (CheckBox) group.findViewById(R.id.btn_thanks);
		thanks.performClick();
		settle();
		assertEquals("感谢成功", ShadowToast.getTextOfLatestToast());
		// The count on the page moves together with the Store's count.
		assertEquals("1", text(group, R.id.tv_thanks_count));
		assertEquals(1, server.store.thankCount(server.store.group("1")));

		group = openGroup("1");
		thanks = (CheckBox) group.findViewById(R.id.btn_thanks);
		assertTrue(thanks.isChecked());
		thanks.performClick();
		settle();
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(group, R.id.tv_thanks_count));
		assertEquals(0, server.store.thankCount(server.store.group("1")));

		// thanked meanwhile from elsewhere
		Store.GroupThank t = new Store.GroupThank();
		t.userid = "2";
		t.groupid = "1";
		server.store.groupThanks.add(t);
		thanks.performClick();
		settle();
		assertEquals("您已经感谢过组织了", ShadowToast.getTextOfLatestToast());
		assertFalse(thanks.isChecked());
		assertEquals("0", text(group, R.id.tv_thanks_count));
	}

	@Test
	public void askTheGroupForHelp() throws Exception {
		loginAs("2");
		// a page whose group could not be loaded has nobody to ask
		GroupDetailActivity missing = openGroup("99");
		// The page for id 99 offers no one to ask, so the button starts no activity.
		missing.findViewById(R.id.btn_comment).performClick();
		assertNull(shadowOf(missing).getNextStartedActivity());

		GroupDetailActivity group = openGroup("1");
		group.findViewById(R.id.btn_comment).performClick();
		ShadowActivity.IntentForResult req = shadowOf(group).getNextStartedActivityForResult();
		PostActivity post = start(PostActivity.class, req.intent);
		List<String> texts = visibleTexts(post.getWindow().getDecorView());
		// The labels are matched exactly as rendered, trailing space and comma included.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("求助对象 : 广州美食会 ", "标签 : 美食,")));
		EditText input = (EditText) post.findViewById(R.id.et_question_body);
		// The body is prefilled with an address to the group; append keeps that prefix in the
		// stored content.
		assertEquals("向 @广州美食会 求助: ", input.getText().toString());
		input.append("哪家早茶好？");
		post.findViewById(R.id.btn_top_right).performClick();
		assertTrue(post.isFinishing());
		settle();
		Store.Ask asked = newest();
		assertEquals("向 @广州美食会 求助: 哪家早茶好？", asked.content);
		// The question is stored against group 1 and carries the group's first tag.
		assertEquals("1", asked.groupid);
		assertTrue(asked.tagIds.contains(server.store.tagByName("美食").id));
		// the group's member gets the question
		assertEquals(asked.id, server.store.askmeRows(server.store.user("1")).get(0).askid);
	}

	// ---- helpers ----

	private RelateTagActivity openTag(String name) throws Exception {
		// The TagInfo id is the Store's numeric id as a string, which is the form the page is
		// given.
		TagInfo tag = new TagInfo();
		tag.setId(String.valueOf(server.store.tagByName(name).id));
		tag.setName(name);
		RelateTagActivity page = start(RelateTagActivity.class, new Intent().putExtra("extra", tag));
		final ListView list = (ListView) page.findViewById(R.id.listView1);
		// Returns only once the list has more than one child view, that is, once loaded rows are
		// present.
		await(() -> list.getChildCount() > 1);
		return page;
	}

	/** The group's page as square2://group_detail/?id= opens it. */
	private GroupDetailActivity openGroup(String id) {
		// Goes through the view intent with the id in the query, then settles so that the page has
		// loaded before it is returned.
		GroupDetailActivity group = start(GroupDetailActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("square2://group_detail/?id=" + id)));
		settle();
		return group;
	}

	/** The list shown by the group page's tab (0 posts, 1 members, 2 tags), told by its adapter. */
	private static ListView tab(GroupDetailActivity group, int index) {
		// Index 0 maps to posts, index 1 to members, and any other index to tags.
		Class<?> kind = index == 0 ? DynamicInfoListAdapter.class : index == 1 ? GroupMemberAdapter.class
				: GroupTagsAdapter.class;
		ViewGroup pager = (ViewGroup) group.findViewById(R.id.pager);
		// Each pager child is identified by the class of its wrapped adapter rather than by its
		// child index, and every child is cast to a ListView with a HeaderViewListAdapter.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i);
			if (kind.isInstance(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())) {
				return list;
			}
		}
		// Reached when no pager child currently holds the wanted tab.
		throw new AssertionError("tab " + index + " not on screen");
	}

	/** Each member row on screen shows the girl's mark exactly when it is the girl's row. */
	private static void assertGenderMarks(ListView members) {
		// Rows without tv_user_name, such as the footer, are skipped. On every other row the mark
		// drawable must be set exactly when the name is 成员21, and the name is used as the failure
		// message.
		for (int i = 0; i < members.getChildCount(); i++) {
			View row = members.getChildAt(i);
			TextView name = (TextView) row.findViewById(R.id.tv_user_name);
			if (name != null) {
				assertEquals(name.getText().toString(), "成员21".equals(name.getText().toString()),
						((ImageView) row.findViewById(R.id.iv_gender)).getDrawable() != null);
			}
		}
	}

	/**
	 * Returns the last ask in the iteration order of Store.asks, or null if there are none;
	 * treating it as the newest relies on that order following insertion.
	 */
	private Store.Ask newest() {
		Store.Ask last = null;
		for (Store.Ask a : server.store.asks.values()) {
			last = a;
		}
		return last;
	}

	private static void clickRow(ListView list, int position) {
		// performItemClick needs the on-screen child, which is indexed from the first visible
		// position, so the position must be visible or getChildAt gives null.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
	}

	/** Taps the visible text (or its tab) under the view. */
	private static void clickText(View root, String text) {
		// Fails with every visible text under the root, which shows what was on screen.
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError(text + " not in " + visibleTexts(root));
		}
		// Only one level is climbed: a label whose parent is not clickable either is clicked as it
		// is.
		if (!v.isClickable() && ((View) v.getParent()).isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View find(View v, String text) {
		// Hidden subtrees are skipped whole; the search is depth-first and returns the first match
		// in child order.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
