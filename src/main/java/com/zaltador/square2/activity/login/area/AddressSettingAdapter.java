/*
 * Renders AddressSettingActivity's list of favourite places as rows showing a label and location
 * text. getView reuses row views through a ViewHolder tag. It takes each row's text from the
 * entry's address, district name and business name, with numbered defaults when they are missing.
 */
package com.zaltador.square2.activity.login.area;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltador.square2.R;
import com.zaltador.square2.vo.user.UserLocalInfo;

import java.util.List;

public class AddressSettingAdapter extends BaseAdapter { 
	private LayoutInflater mInflater;
	/**
	 * The adapter keeps the caller's list as given, so changes made elsewhere show only after
	 * notifyDataSetChanged.
	 */
	private List<UserLocalInfo> listData = null;
	private static class ViewHolder {
		TextView areaTitle;
		TextView areaText;
	}

	public AddressSettingAdapter(Context context, List<UserLocalInfo> listData) {
		this.listData = listData;
		this.mInflater = LayoutInflater.from(context);
	}

	public void setListData(List<UserLocalInfo> list) {
		this.listData = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.listData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the entry. The activity reads entries from its own list
		// by position instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserLocalInfo info = listData.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.square_set_user_address_item, null);
			holder = new ViewHolder();
			holder.areaTitle = (TextView) convertView
					.findViewById(R.id.address_title);
			holder.areaText = (TextView) convertView
					.findViewById(R.id.address_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The first row takes the top background and every other row takes the middle one.
		if (position == 0) {
			convertView.setBackgroundResource(R.drawable.square_setting_btn_top);
		} else {
			convertView
					.setBackgroundResource(R.drawable.square_setting_btn_middle);
		}
		if (info != null) {
			if (info.getAddress() == null
					|| "".equals(info.getAddress())) {
				holder.areaTitle.setText("常用地" + (position + 1));
			} else {
				holder.areaTitle.setText(info.getAddress());
			}
			// The entry counts as unset only when both names are null. Empty strings fall through
			// and can leave the text blank.
			if (info.getDistrict_name() == null
					&& info.getBusiness_name() == null) {
				holder.areaText.setText("点击添加");
				return convertView;
			}
			String area = info.getDistrict_name();
			String areaDetail = info.getBusiness_name();
			if (area == null)
				area = "";
			if (areaDetail == null)
				areaDetail = "";
			// The dash joins the two names only when both are non-empty. District A with business
			// B shows A-B, and district A alone shows A.
			if ("".equals(areaDetail) || "".equals(area))
				holder.areaText.setText(area + areaDetail);
			else
				holder.areaText.setText(area + "-" + areaDetail);
		} else {
			holder.areaTitle.setText("常用地" + (position + 1));
			holder.areaText.setText("点击添加");
		}
		return convertView;
	}
}
