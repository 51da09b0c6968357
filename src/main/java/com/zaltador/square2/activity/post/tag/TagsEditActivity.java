/*
 * A screen for editing a post's tags. Tags arrive as one comma-joined string in the
 * "extra_post_tag" extra and are shown in the SequenceGroup. GetTagsTask then fills the grid with
 * recommended tags. When they load, grid cells whose names are already in the group are marked
 * selected, and those group items take their grid index as id. Tapping the right title button
 * joins the item names with commas and returns them under the same extra with RESULT_OK. The left
 * button returns RESULT_CANCELED. finish cancels the task if it is still running.
 */
package com.zaltador.square2.activity.post.tag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseActivity;
import com.zaltador.square2.activity.BaseHandler;
import com.zaltador.square2.components.RichEditText.AutoScrollView;
import com.zaltador.square2.components.RichEditText.SequenceGroup;
import com.zaltador.square2.components.RichEditText.SequenceItem;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.vo.tag.TagInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能描述 : 标签设置页面
 *
 */
public class TagsEditActivity extends BaseActivity implements View.OnClickListener
{
	private GetTagsTask getTagsTask;
	private InnerHandler handler = null;
	private SequenceGroup seqGroup;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The handler has to exist before initViews, which passes it to GetTagsTask.
		handler = new InnerHandler(ctx);
		initViews();
		
		// The same extra key is used to return the edited tags in onConfigCilck.
		String extraTags = getIntent().getStringExtra("extra_post_tag");
		if (extraTags != null && extraTags.length() > 0)
		{
			// This runs after initViews, so the group's listeners and onReady are already in place
			// when the items are added.
			setSelectedTags(extraTags);
		}
	}

	/**
	 * 
	 * 功能描述 : 在seqGroup上显示选中的tag
	 * 
	 * 参数说明 : 
	 * 		@param tags 用逗号分割的多个tag的字符串
	 * 
	 */
	private void setSelectedTags(String tags)
	{
		// String.split treats the separator as a regex and drops trailing empty strings. So "a,b,"
		// gives [a, b], but "a,,b" keeps an empty middle tag.
		String[] tagArray = tags.split(TagStaticParams.TagSplit);
		int len = tagArray.length;
		ArrayList<SequenceItem> list = new ArrayList<SequenceItem>(len);
		SequenceItem item;
		for (int i = 0; i < len; i++) 
		{
			item = new SequenceItem();
			// Incoming tags start as typed tags. EditTagListener.onRemove skips the grid toggle
			// for this id until linkSequenceItem2GridItem replaces it with a grid index.
			item.id = TagStaticParams.UserInputTagId;
			item.name = tagArray[i];
			list.add(item);
		}
		seqGroup.addItem(list);
	}

	@Override
    protected int getMainContentLayout()
    {
	    return R.layout.square_tags_edit_view;
    }

	@Override
    protected void initBaseView()
    {
		setTitlBarTitle("编辑标签");
		setTitlBarLeftBtn(R.drawable.square_title_bar_btn_back, this);
		setTitlBarRightBtn(R.drawable.square_title_bar_btn_default, this).setText(R.string.square_config);
		AutoScrollView scrollView = (AutoScrollView) findViewById(R.id.autoScrollView1);
		scrollView.startScroll();
		seqGroup = (SequenceGroup) findViewById(R.id.sequenceGroup1);
    }

	@Override
    protected void setListener()
    {
		
    }

	@Override
    public void onClick(View v)
    {
		switch (v.getId())
		{
			case R.id.btn_top_right:
				onConfigCilck();
				break;
			case R.id.btn_top_left:
				setResult(RESULT_CANCELED);
				finish();
				break;
		}
    }

	private void onConfigCilck()
	{
		ArrayList<SequenceItem> list = seqGroup.getAll();
		int len = list.size();
		StringBuilder sb = new StringBuilder();
		SequenceItem item;
		for (int i = 0; i < len; i++)
		{
			item = list.get(i);
			sb.append(item.name);
			// The separator goes only between names. For example, [a, b, c] becomes "a,b,c".
			if (i < (len - 1))
			{
				sb.append(TagStaticParams.TagSplit);
			}
		}
		
		String tags = sb.toString();
		// An empty result shows a toast and leaves the screen open.
		if (tags.length() > 0)
		{
			Intent data = new Intent();
			data.putExtra("extra_post_tag", tags);
			setResult(RESULT_OK, data);
			finish();
		}
		else
		{
			CommonUtil.showToast(ctx, "请输入标签内容...");
		}
	}
	
	@Override
	public void finish()
	{
		if (getTagsTask != null)
		{
			// cancel(true) interrupts the background work. The AsyncTask then skips onPostExecute,
			// so the callback below never touches views after finish.
			getTagsTask.cancel(true);
		}
		seqGroup = null;
		super.finish();
	}
	
	protected void initViews()
	{
		final TagsGridAdapter adapter = new TagsGridAdapter();
		
		//新建标签的输入相关事件
		final EditTagListener tagEditListener = new EditTagListener(seqGroup, adapter);
		seqGroup.setEditTextKeyListener(tagEditListener);
		seqGroup.setOnRemoveListener(tagEditListener);
		seqGroup.onReady();
		
		//标签表格选择相关事件
		final TagGridItemClickListener listener = new TagGridItemClickListener(seqGroup);
		GridView grid = (GridView) findViewById(R.id.grid_tags);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(listener);
		
		getTagsTask = new GetTagsTask(ctx, handler);
		getTagsTask.setCallback(new GetTagsTask.RunCallBack()
		{
			@Override
			public void onSucc(List<TagInfo> tags) 
			{
				// setListData resets every selection flag to false, so the cells must be linked
				// after it and before the refresh.
				adapter.setListData(tags);
				
				//在初始化tag表格时，就将已选择的填上标志
				linkSequenceItem2GridItem(tags, adapter.getSelectorList());
				
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFail() 
			{
				
			}
		});
		getTagsTask.execute();
	}

	/**
	 * 
	 * 功能描述 : 标签列表获取成功后，标记grid中已选择的标签，并记录其在grid中的位置
	 * 
	 * 参数说明 : 
	 * 		@param infos  标签的信息列表
	 * 		@param selector  对应于每一个标签的选中标志
	 * 
	 */
	private void linkSequenceItem2GridItem(List<TagInfo> infos, List<Boolean> selector)
	{
		// With fewer than two children, the group is treated as holding no tags to match, so every
		// flag stays false.
		if (selector == null || seqGroup.getChildCount() < 2)
		{
			return;
		}
		
		String tagName;
		boolean isSeted;
		// The selector was built from this same list, so index i is valid in both.
		for (int i = 0, size = infos.size(); i < size; i++)
		{
			tagName = infos.get(i).getName();
			
			//这两个函数会分别遍历已选择的标签和新获取到的列表，存在一定的开销
			isSeted = setSequenceItemIndex(String.valueOf(i), tagName);
			// For example, with grid [x, y] and the group holding "y", the flags become [false,
			// true] and y's item gets the id "1".
			selector.set(i, isSeted);
		}
	}
	
	/**
	 * 
	 * 功能描述 : 标记已设置的标签在grid中的index
	 * 
	 * 参数说明 : 
	 * 		@param index  要设置的index
	 * 		@param name  要设置的标签的名字
	 * 		@return  是否已选择该标签
	 * 
	 */
	private boolean setSequenceItemIndex(String index, String name)
	{
		ArrayList<SequenceItem> list = seqGroup.getAll();
		int size = list.size();
		SequenceItem item;
		for (int i = 0; i < size; i++)
		{
			item = list.get(i);
			if (name.equals(item.name))
			{
				// Only the first item with this name takes the index. Removing it later lets
				// EditTagListener.onRemove unselect grid cell index again.
				item.id = index;
				return true;
			}
		}
		return false;
	}
	
	private class InnerHandler extends BaseHandler
	{
		public InnerHandler(Context context)
        {
	        super(context);
        }

		@Override
        public void handleSelfMsg(Message msg)
        {
	        
        }

		@Override
        public void failMsgCallback()
        {
	        
        }
	}
}
