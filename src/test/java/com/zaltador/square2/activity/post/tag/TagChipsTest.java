/*
 * Tests the tag editor under Robolectric: recommended tags load into a grid, tapping a cell adds
 * it as a chip in the SequenceGroup, and the top-right button returns the chosen names. Each test
 * logs in, starts the activity and waits until the grid holds eight tags. It then works the chips
 * through grid taps, clicks on the chips' own views, direct addItem calls or key events on the
 * group's text field. The grid field is assigned in each test and read by tapTag, so it must be
 * set before tapTag is called.
 */
package com.zaltador.square2.activity.post.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;

import java.util.Arrays;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.zaltador.square2.R;
import com.zaltador.square2.SquareTestBase;
import com.zaltador.square2.components.RichEditText.SequenceGroup;
import com.zaltador.square2.components.RichEditText.SequenceItem;
import com.zaltador.square2.components.RichEditText.SequenceItemView;
import com.zaltador.square2.vo.tag.TagInfo;

/** Choosing a post's tags: chips in the SequenceGroup, up to its MaxItemCount of 4. */
public class TagChipsTest extends SquareTestBase {

	private GridView grid;

	private String tapTag(int position) {
		// A fresh cell view from the adapter is passed as the clicked view, and the position is
		// also passed as the row id; the returned name is the text the chip is expected to show.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return ((TagInfo) grid.getAdapter().getItem(position)).getName();
	}

	@Test
	public void recommendedTagsLoadAgainAfterAnUnreadableAnswer() throws Exception {
		loginAs("1");
		// The first start is answered with an HTML page instead of tag data; stopping in finally
		// frees the port even if the start throws.
		HttpServer portal = answerAll("<html><body>请先登录无线网络</body></html>", null);
		try {
			start(TagsEditActivity.class, null);
			awaitTasks();
		} finally {
			portal.stop(0);
		}
		server.useAsProxy();
		// A second start, now through the test server, must still fill the grid with all eight
		// tags, so the failed load must not block a later one.
		TagsEditActivity a = start(TagsEditActivity.class, null);
		grid = (GridView) a.findViewById(R.id.grid_tags);
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8);
	}

	@Test
	public void chipsUpToFourThenOneRemoved() throws Exception {
		loginAs("1");
		final TagsEditActivity a = start(TagsEditActivity.class, null);
		grid = (GridView) a.findViewById(R.id.grid_tags);
		await(() -> grid.getAdapter().getCount() == 8);
		SequenceGroup chips = (SequenceGroup) a.findViewById(R.id.sequenceGroup1);

		String t0 = tapTag(0), t1 = tapTag(1), t2 = tapTag(2), t3 = tapTag(3);
		// Each chip is followed by a full-width comma. With four chips the group holds no input
		// box, so its child count is 4.
		assertEquals(Arrays.asList(t0, "，", t1, "，", t2, "，", t3, "，"), visibleTexts(chips));
		assertFalse(chips.getChildAt(chips.getChildCount() - 1) instanceof EditText);
		// a fifth one is refused
		tapTag(4);
		// The fifth tap only shows this toast; the chips stay as they were.
		assertEquals("最多只能选4个标签...", ShadowToast.getTextOfLatestToast());
		assertEquals(4, chips.getChildCount());

		// tapping a chip removes it, gives back the input box and clears its cell in the grid
		((SequenceItemView) chips.getChildAt(1)).getContentView().performClick();
		// Removing t1 leaves three chips plus the returned input box, hence still four children.
		assertEquals(Arrays.asList(t0, "，", t2, "，", t3, "，"), visibleTexts(chips));
		assertEquals(4, chips.getChildCount());
		// Cell 1 is the one t1 came from.
		assertFalse(((TagsGridAdapter) grid.getAdapter()).isItemViewSelect(1));

		a.findViewById(R.id.btn_top_right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The result joins the remaining names with ASCII commas in chip order, the same format as
		// the preset extra in the next test.
		assertEquals(t0 + "," + t2 + "," + t3, shadowOf(a).getResultIntent().getStringExtra("extra_post_tag"));
	}

	/**
	 * A chip with the UserInputTagId id and the given name, added straight to the group instead of
	 * through a grid tap.
	 */
	private static SequenceItem typed(String name) {
		SequenceItem item = new SequenceItem();
		item.id = TagStaticParams.UserInputTagId;
		item.name = name;
		return item;
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void presetTagsTakeMoreAfterThemUpToFour() throws Exception {
		loginAs("1");
		// The two comma-separated preset names become the first two chips.
		TagsEditActivity a = start(TagsEditActivity.class, new Intent().putExtra("extra_post_tag", "早茶,美食"));
		grid = (GridView) a.findViewById(R.id.grid_tags);
		await(() -> grid.getAdapter().getCount() == 8);
		SequenceGroup chips = (SequenceGroup) a.findViewById(R.id.sequenceGroup1);
		// the layout's 15px stay 15 pixels on a 1.5x screen
		assertEquals(15f, chips.getmEditText().getTextSize(), 0f);
		assertEquals(15f, ((SequenceItemView) chips.getChildAt(0)).getContentView().getTextSize(), 0f);

		// Adding 地铁 and 公交 makes four chips. Clicking child 2, 地铁, drops the group to three chips
		// plus the input box.
		chips.addItem(Arrays.asList(typed("地铁"), typed("公交")));
		((SequenceItemView) chips.getChildAt(2)).getContentView().performClick();
		assertEquals(Arrays.asList("早茶", "，", "美食", "，", "公交", "，"), visibleTexts(chips));
		// Re-adding 地铁 fills the fourth place, so the input box goes away; 打车 is then refused and
		// the children stay four.
		chips.addItem(typed("地铁"));
		assertFalse(chips.hasEditText());
		chips.addItem(typed("打车"));
		assertEquals(4, chips.getChildCount());
	}

	@Test
	public void backspaceEmptiesTheWordFirstThenTakesTheLastChip() throws Exception {
		loginAs("1");
		TagsEditActivity a = start(TagsEditActivity.class, null);
		grid = (GridView) a.findViewById(R.id.grid_tags);
		await(() -> grid.getAdapter().getCount() == 8);
		SequenceGroup chips = (SequenceGroup) a.findViewById(R.id.sequenceGroup1);
		String t0 = tapTag(0), t1 = tapTag(1);
		EditText field = chips.getmEditText();
		// One typed character with the cursor after it.
		field.setText("早");
		field.setSelection(1);
		// Each backspace is a down and an up event. The first only deletes 早, so both chips stay.
		// The second finds the field empty and removes the last chip, t1.
		for (int i = 1; i <= 2; i++) {
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
			assertEquals(i == 1 ? Arrays.asList(t0, "，", t1, "，") : Arrays.asList(t0, "，"), visibleTexts(chips));
		}
	}
}
