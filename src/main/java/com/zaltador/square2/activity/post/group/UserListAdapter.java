/*
 * A selectable user list that can also be narrowed by a name-prefix search. It holds two lists:
 * the rows on screen (the base class's dataList) and orgiList, the full list that the filter
 * searches. updateDataList appends a batch of users to both lists and rebuilds the shown list
 * without duplicates. getFilter hands out a single UserListFilter that builds a subset of orgiList
 * and puts it back through setListData.
 */
package com.zaltador.square2.activity.post.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.square2.R;
import com.zaltador.square2.vo.user.UserInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class UserListAdapter extends MultiSelectAdapter<UserInfo> implements Filterable {
	private UserListFilter autoFilter;
	/**
	 * The full list that searches run over. It stays null until setOrigList is called, and
	 * updateDataList appends to this same object, so the caller's list grows.
	 */
	private List<UserInfo> orgiList;
	
	public UserListAdapter(Context ctx) {
		super(ctx);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.square_auto_text_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.img = (ImageView) convertView.findViewById(R.id.img_select);
			holder.faceView = (ImageView) convertView.findViewById(R.id.img_face);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Each row shows the user's name, the face image (a small default picture is the
		// placeholder) and the selection mark for this position.
		setConvertView(holder, getItemValue(position), position);
		return convertView;
	}
	
	private void setConvertView(ViewHolder holder, UserInfo info, int position) {
		holder.name.setText(info.getUsername());
		faceLoader.setViewImage(holder.faceView, info.getFace(), R.drawable.img_user_face_small);
		setSelectState(holder.img, position);
	}
	
	@Override
	public Object getItem(int position) {
		return getItemValue(position);
	}
	
	public UserInfo getItemValue(int position) {
		return dataList != null ? dataList.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		long id = 0;
		if (dataList != null) {
			// The id string is parsed as a long, so an id that is not numeric throws
			// NumberFormatException.
			id = Long.parseLong(dataList.get(position).getId());
		}
		return id;
	}
	
	public List<UserInfo> getOrigList() {
		return orgiList;
	}
	
	public void setOrigList(List<UserInfo> origList) {
		orgiList = origList;
	}
	
	public void updateDataList(List<UserInfo> list) {
		if (list == null) {
			return;
		}
		
		if (orgiList != null) {
			// The batch is appended here without removing duplicates; only the shown list is
			// de-duplicated below.
			orgiList.addAll(list);
		}
		
		if (dataList == null) {
			setListData(list);
		} else {
			dataList.addAll(list);
			// Duplicates are dropped by UserInfo's equals/hashCode, and the rebuilt list takes the
			// set's iteration order, not the order of arrival. For example, shown [a, b] plus the
			// batch [b, c] becomes some ordering of a, b, c.
			HashSet<UserInfo> hs = new HashSet<UserInfo>(dataList);
			dataList.clear();
			dataList = null;
			setListData(new ArrayList<UserInfo>(hs));
			hs.clear();
		}
	}
	
	@Override
	public Filter getFilter() {
		// The filter is created on first use and reused after that, so every search runs against
		// this adapter.
		if (autoFilter == null) {
			autoFilter = new UserListFilter(this);
		}
		return autoFilter;
	}
	
	private static class ViewHolder {
		ImageView faceView;
		TextView name;
		ImageView img;
	}
}
