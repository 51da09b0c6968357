/*
 * Presents a list of AreaInfo as expandable-list data: each entry is a group labelled by its name,
 * and its city list supplies the children, each drawn as a single TextView. The list is held by
 * reference from setAreaInfos. It reports no groups until that call, and after
 * notifyDataSetChanged it shows any later changes made to the same list.
 */
package com.zaltador.square2.activity.dynamic.locate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zaltador.square2.R;
import com.zaltador.square2.vo.AreaInfo;

import java.util.List;

public class LocateAdapter extends BaseExpandableListAdapter {
	private List<AreaInfo> areaInfos;

	protected LocateAdapter() {
	}

	@Override
	public int getGroupCount() {
		// Zero groups until setAreaInfos supplies a list, so the view stays empty while loading.
		return (areaInfos != null) ? areaInfos.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Unlike getGroupCount there is no null check; this relies on being called only for
		// positions below getGroupCount.
		List<AreaInfo> citys = areaInfos.get(groupPosition).getCityList();
		return citys != null ? citys.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return (areaInfos != null && groupPosition < getGroupCount()) ? areaInfos
				.get(groupPosition) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null for any out-of-range group or child position instead of throwing;
		// LocateActivity's child click relies on that null.
		AreaInfo groupInfo = (AreaInfo) getGroup(groupPosition);
		if (groupInfo != null) {
			List<AreaInfo> citys = areaInfos.get(groupPosition).getCityList();
			if (citys != null && childPosition < citys.size()) {
				return citys.get(childPosition);
			}
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		AreaInfo groupInfo = (AreaInfo) getGroup(groupPosition);
		// Ids fall back to 0 for out-of-range positions; the hot-cities group gets whatever id
		// AreaInfo holds when none is set.
		return (groupInfo != null) ? groupInfo.getId() : 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		AreaInfo city = (AreaInfo) getChild(groupPosition, childPosition);
		return city != null ? city.getId() : 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView textView = null;
		// Reuses a recycled view when one is given; the inflated layout's root must be a TextView
		// for the cast.
		if (convertView == null) {
			Context ctx = parent.getContext();
			textView = (TextView) LayoutInflater.from(ctx).inflate(
					R.layout.square_locate_group_view, null);
			convertView = textView;
		} else {
			textView = (TextView) convertView;
		}
		AreaInfo areaInfo = (AreaInfo) getGroup(groupPosition);
		// Requires a valid position, since getGroup yields null otherwise.
		textView.setText(areaInfo.getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TextView textView = null;
		if (convertView == null) {
			Context ctx = parent.getContext();
			textView = (TextView)LayoutInflater.from(ctx).inflate(
					R.layout.square_locate_child_view, null);
			convertView = textView;
		} else {
			textView = (TextView) convertView;
		}
		AreaInfo areaInfo = (AreaInfo) getChild(groupPosition, childPosition);
		textView.setText(areaInfo.getName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every city is selectable so the child click listener receives it.
		return true;
	}

	public void setAreaInfos(List<AreaInfo> areaInfos) {
		this.areaInfos = areaInfos;
	}
}
