/*
 * Shows e-mail address suggestions. The adapter holds the domain list, hands itself to a lazily
 * created AutoMailFilter, and displays whatever list the filter passes back through setFilterList.
 * Until the first result arrives, dataList is null and the list shows nothing.
 */
package com.zaltador.square2.activity.login.autoMail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zaltador.square2.R;
import com.zaltador.square2.activity.CustomBaseAdapter;

import java.util.List;

/**
 * E-mail suggestions for an account field. The original list holds the mail domains, each
 * starting with "@"; AutoMailFilter builds the full addresses from them and hands them back
 * through setFilterList, and those are what the list shows.
 */
public class AutoMailAdapter extends CustomBaseAdapter<String> implements Filterable {

	private Context ctx;
	private List<String> origList;
	/**
	 * Created on the first getFilter call and reused afterwards.
	 */
	private AutoMailFilter filter;

	/**
	 * The domain list is only read, never changed (callers pass a fixed-size Arrays.asList).
	 */
	public AutoMailAdapter(Context ctx, List<String> mailDomains) {
		this.ctx = ctx;
		this.origList = mailDomains;
	}

	public List<String> getOrigList() {
		return origList;
	}

	/**
	 * Null when nothing matched.
	 */
	public void setFilterList(List<String> list) {
		// A null list leaves getCount at 0, so no suggestion rows are shown.
		setListData(list);
	}

	@Override
	public void setListData(List<String> list) {
		dataList = list;
	}

	@Override
	public List<String> getListData() {
		return dataList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.square_auto_mail_list_item, parent, false);
		}
		((TextView) convertView).setText(dataList.get(position));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new AutoMailFilter(this);
		}
		return filter;
	}
}
