/*
 * Handles taps on the recommended-tag grid. It flips the cell's selection in the adapter first,
 * then mirrors the change in the SequenceGroup. A cell that is now unselected removes the tag by
 * name. A cell that is now selected adds an item whose id is the grid position, unless the limit
 * is reached; in that case the flip is undone and a toast is shown.
 */
package com.zaltador.square2.activity.post.tag;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.zaltador.square2.components.RichEditText.SequenceGroup;
import com.zaltador.square2.components.RichEditText.SequenceItem;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.vo.tag.TagInfo;

/**
 * 
 * 功能描述 : 标签grid每个单元的ClickListener类型
 *
 */
public class TagGridItemClickListener implements AdapterView.OnItemClickListener
{
	private SequenceGroup seqGroup;
	private Context ctx;

	public TagGridItemClickListener(SequenceGroup seq)
	{
		seqGroup = seq;
		ctx = seq.getContext();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
	{
		TagsGridAdapter tagAdapter = (TagsGridAdapter) adapter.getAdapter();
		// The toggle happens before anything else, so isItemViewSelect below reports the new
		// state.
		tagAdapter.onItemViewClick(position);
		final TagInfo currentTag = (TagInfo) tagAdapter.getItem(position);
		String tagname = currentTag.getName();
		int tagsCount = seqGroup.getItemCount();
		boolean hasEdit = seqGroup.hasEditText();
		// The group's input field is counted as an item, so it is subtracted to get the real
		// number of tags.
		if (hasEdit) --tagsCount;
		
		if (tagAdapter.isItemViewSelect(position) == false)
		{
			// Removal matches on the tag's name, so a typed tag with the same name is removed too.
			seqGroup.removeItemByName(tagname);
		}
		else
		{
			boolean option = enableClick(tagsCount);
			if (option)
			{
				SequenceItem item = new SequenceItem();
				item.id = String.valueOf(position);
				item.name = tagname;
				seqGroup.addItem(item);
			}
			else
			{
				// A second toggle puts the cell back to unselected when the limit refuses the add.
				tagAdapter.onItemViewClick(position);
			}
		}
	}

	private boolean enableClick(int count)
	{
		boolean ret = true;
		// With MaxTagNumber 4, four existing tags give 4 >= 4, so a fifth pick is refused.
		if (count >= TagStaticParams.MaxTagNumber)
		{
			ret = false;
			CommonUtil.showToast(ctx, "最多只能选" + TagStaticParams.MaxTagNumber + "个标签...");
		}
		return ret;
	}
}
