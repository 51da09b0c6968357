package com.zaltador.square2.activity.post.tag;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.zaltador.square2.components.RichEditText.OnSequenceItemRemoveListener;
import com.zaltador.square2.components.RichEditText.SequenceGroup;
import com.zaltador.square2.components.RichEditText.SequenceItem;
import com.zaltador.square2.utils.CommonUtil;

/**
 * 
 * 功能描述 : 自定义标签的输入回车事件和child view remove事件
 *
 */
public class EditTagListener implements View.OnKeyListener, OnSequenceItemRemoveListener
{
	private SequenceGroup seqGroup;
	private TagsGridAdapter adapter;
	private Context ctx;
	
	public EditTagListener(SequenceGroup seq, TagsGridAdapter adapter)
	{
		this.adapter = adapter;
		seqGroup = seq;
		ctx = seq.getContext();
	}

	@Override
    public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		boolean result = false;
		// Enter acts on any action other than ACTION_DOWN, so each press is handled once. Backspace
		// acts on ACTION_DOWN, before the EditText deletes a character, so only a press in a field
		// already empty removes a tag. It returns false, so the EditText still receives the key.
		EditText edit = (EditText) v;
		if (event.getAction() != KeyEvent.ACTION_DOWN) 
		{
			if (keyCode == KeyEvent.KEYCODE_ENTER) 
			{
				onTagInput(edit);
			} 
		}
		else if (keyCode == KeyEvent.KEYCODE_DEL)
		{
			onTagDelete(edit);
		}
		return result;
    }
	
	private void onTagDelete(EditText edit)
	{
		String tagName = edit.getText().toString();
		// Backspace only removes a tag when the field is already empty. Index count - 2 skips the
		// last child, which is taken to be the input field.
		if (tagName.length() <= 0)
		{
			int count = seqGroup.getChildCount();
			if (count > 1)
			{
				seqGroup.removeItem(count - 2);
			}
		}
	}
	
	private void onTagInput(EditText edit)
	{
		String tagStr = CommonUtil.clearAnySymbol(edit.getText().toString().trim());
		int len = tagStr.length();
		// The trimmed tag, punctuation removed, must be 2 to 10 characters long. Anything else only
		// shows a toast.
		if (len < 2)
		{
			CommonUtil.showToast(ctx, "抱歉，输入的标签长度太短了.");
		}
		else if (len > 10)
		{
			CommonUtil.showToast(ctx, "抱歉，输入的标签长度太长了.");
		}
		else
		{
			SequenceItem item = new SequenceItem();
			// Typed tags carry UserInputTagId, so removing them never toggles a grid cell.
			item.id = TagStaticParams.UserInputTagId;
			item.name = tagStr;
			seqGroup.addItem(item);
		}
	}

	@Override
	public void onRemove(View view) 
	{
		SequenceItem itemValue = (SequenceItem) view.getTag();
		// Tags picked from the grid store their grid position as the id. Removing one toggles that
		// cell back off. The id must parse as an int.
		if (TagStaticParams.UserInputTagId.equals(itemValue.id) == false)
		{
			int index = Integer.valueOf(itemValue.id);
			adapter.onItemViewClick(index);
		}
	}
}
