package com.zaltador.square2.activity.post.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.zaltador.square2.R;
import com.zaltador.square2.SquareTestBase;
import com.zaltador.square2.components.RichEditText.SequenceGroup;
import com.zaltador.square2.components.RichEditText.SequenceItemView;
import com.zaltador.square2.vo.tag.TagInfo;

/** Choosing a post's tags: chips in the SequenceGroup, up to its MaxItemCount of 4. */
public class TagChipsTest extends SquareTestBase {

	private GridView grid;

	private String tapTag(int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return ((TagInfo) grid.getAdapter().getItem(position)).getName();
	}

	@Test
	public void chipsUpToFourThenOneRemoved() throws Exception {
		loginAs("1");
		final TagsEditActivity a = start(TagsEditActivity.class, null);
		grid = (GridView) a.findViewById(R.id.grid_tags);
		await(() -> grid.getAdapter().getCount() == 8);
		SequenceGroup chips = (SequenceGroup) a.findViewById(R.id.sequenceGroup1);

		String t0 = tapTag(0), t1 = tapTag(1), t2 = tapTag(2), t3 = tapTag(3);
		assertEquals(Arrays.asList(t0, "，", t1, "，", t2, "，", t3, "，"), visibleTexts(chips));
		assertFalse(chips.getChildAt(chips.getChildCount() - 1) instanceof EditText);
		// a fifth one is refused
		tapTag(4);
		assertEquals("最多只能选4个标签...", ShadowToast.getTextOfLatestToast());
		assertEquals(4, chips.getChildCount());

		// tapping a chip removes it, gives back the input box and clears its cell in the grid
		((SequenceItemView) chips.getChildAt(1)).getContentView().performClick();
		assertEquals(Arrays.asList(t0, "，", t2, "，", t3, "，"), visibleTexts(chips));
		assertEquals(4, chips.getChildCount());
		assertFalse(((TagsGridAdapter) grid.getAdapter()).isItemViewSelect(1));

		a.findViewById(R.id.btn_top_right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(t0 + "," + t2 + "," + t3, shadowOf(a).getResultIntent().getStringExtra("extra_post_tag"));
	}
}
