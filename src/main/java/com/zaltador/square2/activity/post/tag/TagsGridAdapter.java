/*
 * The grid adapter for recommended tags. A parallel list of booleans, one per tag, decides whether
 * each cell is drawn highlighted. setListData replaces the tags and resets every flag to false.
 * onItemViewClick flips one flag and redraws. getSelectorList returns the live list, so callers
 * can set flags directly and then call notifyDataSetChanged themselves.
 */
package com.zaltador.square2.activity.post.tag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltador.square2.R;
import com.zaltador.square2.activity.CustomBaseAdapter;
import com.zaltador.square2.vo.tag.TagInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能描述 : 标签grid的GridAdapter
 *
 */
public class TagsGridAdapter extends CustomBaseAdapter<TagInfo>
{
	/**
	 * The selector is null until setListData runs, and getView, onItemViewClick and
	 * isItemViewSelect all index it.
	 */
	private List<Boolean> selector;
	
	public TagsGridAdapter()
	{
		super();
	}
	
	@Override
	public long getItemId(int position)
	{
		long id = 0;
		if (dataList != null)
		{
			// A tag id that is not numeric throws NumberFormatException.
			id = Long.parseLong(dataList.get(position).getId());
		}
		return id;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Context ctx = parent.getContext();
		if (convertView == null)
		{
			// The layout is inflated only for a new cell. A recycled cell reuses its view and just
			// has its text and style reset.
			convertView = LayoutInflater.from(ctx).inflate(R.layout.square_recommand_tags_grid_item, null);
		}
		
		TextView tagName = (TextView) convertView.findViewById(R.id.tv_tag_name);
		TagInfo info = dataList.get(position);
		tagName.setText(info.getName());
		
		// Both branches set the color and the background, so a recycled cell never keeps the
		// previous tag's highlight.
		if (selector.get(position))
		{
			int color = ctx.getResources().getColor(R.color.square_recommand_tags_text_on);
			tagName.setTextColor(color);
			tagName.setBackgroundResource(R.drawable.bg_tag_2_hv);
		}
		else
		{
			int color = ctx.getResources().getColor(R.color.square_recommand_tags_text);
			tagName.setTextColor(color);
			tagName.setBackgroundResource(R.drawable.bg_tag_2);
		}
		return convertView;
	}
	
	public void onItemViewClick(int position)
	{
		// Calling this twice on the same position restores the original state, which
		// TagGridItemClickListener uses to undo a refused pick.
		boolean newStatus = !selector.get(position);
		selector.set(position, newStatus);
		notifyDataSetChanged();
	}
	
	public boolean isItemViewSelect(int position)
	{
		return selector.get(position);
	}
	
	@Override
	public void setListData(List<TagInfo> list) 
	{
		// A new flag list of the same size is built each time, so any earlier getSelectorList
		// reference no longer matches the data.
		dataList = list;
		int len = list.size();
		selector = new ArrayList<Boolean>(len);
		for (int i = 0; i < len; i++) 
		{
			selector.add(false);
		}
	}
	
	public List<Boolean> getSelectorList()
	{
		return selector;
	}
	
	@Override
	public List<TagInfo> getListData()
	{
		return dataList;
	}
}
