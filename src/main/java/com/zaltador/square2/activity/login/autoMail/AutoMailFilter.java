/*
 * Supplies e-mail completions for an auto-complete field once the typed text contains '@'.
 * performFiltering keeps the part before the first '@', prefixes it onto every entry of the
 * adapter's original list, and keeps the lower-cased results that start with the whole typed text,
 * up to maxMatch of them. publishResults hands that list back to the same adapter and refreshes
 * it.
 */
package com.zaltador.square2.activity.login.autoMail;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoMailFilter extends Filter {
	
	/**
	 * Upper bound on suggestions per filtering pass; setMatchCount only accepts positive values,
	 * so it stays above zero.
	 */
	private int maxMatch = 12;
	
	private final Object locker = new Object();
	
	private AutoMailAdapter adapter;
	
	public AutoMailFilter(AutoMailAdapter adapter) {
		this.adapter = adapter;
	}
	
	public void setMatchCount(int count) {
		if(count > 0) {
			maxMatch = count;
		}
	}

	@Override
	protected FilterResults performFiltering(CharSequence prefix) {
		FilterResults results = new FilterResults();
		
		// Null input, text with a CJK ideograph, or text without '@' returns empty results (count
		// 0, no values), which publishResults treats as invalidated.
		int index = prefix == null ? -1 : prefix.toString().indexOf("@");
		
		if(prefix == null || hasChinese(prefix) || index == -1)
			return results;
		
		boolean noMailTag = true;
		CharSequence prefixHeader = prefix;
		if(index > -1) {
			prefixHeader = prefix.subSequence(0, index);
			noMailTag = false;
		}
		
		// 原始数据加域名
		List<String> origDataList = adapter.getOrigList();
		List<String> dataListWithMail = newDataListWithMail(origDataList, prefixHeader);
		
		if(prefix == null || prefix.length() == 0 || noMailTag) {
			synchronized (locker) {
				results.values = dataListWithMail;
				results.count = dataListWithMail.size();
			}
		} else {
			String prefixString = prefix.toString().toLowerCase();
			
			int count = dataListWithMail.size();
			ArrayList<String> newDataList = new ArrayList<String>(count);
			
			for (int i = 0; i < count; i++) {
				String valueText = dataListWithMail.get(i).toLowerCase();

				if (valueText.startsWith(prefixString)) {
					newDataList.add(valueText);
				}
				
				if(maxMatch > 0 && newDataList.size() > maxMatch - 1) {
					break;
				}
			}

			results.values = newDataList;
			results.count = newDataList.size();
		}

		return results;
	}

	
	/**
	 * 是否包含中文字符
	 * @param prefix
	 */
	private boolean hasChinese(CharSequence prefix) {
		// Matches any character in the CJK unified ideograph range; find() succeeds on a single
		// one.
		String pstr = "[\\u4e00-\\u9fa5]+";

		Pattern p = Pattern.compile(pstr);
		Matcher m = p.matcher(prefix);
		return m.find();
	}

	/**
	 * 原始数据加域名
	 * @param origDataList
	 * @param prefix 前缀字符串(@之前的字符串)
	 */
	private List<String> newDataListWithMail(List<String> origDataList, CharSequence prefix) {
		// Works on a copy so the adapter's original list keeps the bare entries for later passes;
		// the buffer is emptied after each entry.
		List<String> dataListWithMail = new ArrayList<String>(origDataList);
		
		int count = dataListWithMail.size();
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < count; i++) {
			String item = dataListWithMail.get(i);
			sb.append(prefix).append(item);

			String newString = sb.toString();
			dataListWithMail.set(i, newString);
			sb.delete(0, newString.length());
		}
		
		return dataListWithMail;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		adapter.setFilterList((List<String>) results.values);

		if (results.count > 0) {
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetInvalidated();
		}
	}
}
