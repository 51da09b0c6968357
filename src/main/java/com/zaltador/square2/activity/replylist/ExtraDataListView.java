/*
 * Appends one inflated row per extra data entry to a given LinearLayout, each showing "name:" and
 * its value over a table-line background. The first row instead gets a solid title-colored
 * background.
 */
package com.zaltador.square2.activity.replylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltador.square2.R;
import com.zaltador.square2.vo.askview.ExtraData;

import java.util.List;

public class ExtraDataListView {
	public void setViews(LinearLayout parent, List<ExtraData> datas) {
		// A null list adds nothing. Rows are appended without clearing any added earlier.
		if(datas == null){
			return;
		}
		
		Context ctx = parent.getContext();
		int len = datas.size();
		
		for(int i=0; i<len; i++){
			ExtraData data = datas.get(i);
			if(i==0){
				int color = ctx.getResources().getColor(R.color.square_extra_data_list_title_color);
				parent.addView(getSubView(ctx, data, color));
			}else{
				parent.addView(getSubView(ctx, data));
			}
		}

	}
	
	private View getSubView(Context ctx,ExtraData data ){
		int background = R.drawable.bg_table_line;
		
		LayoutInflater inflater = LayoutInflater.from(ctx);
		RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.square_extra_data_list, null);
		layout.setBackgroundResource(background);
		
		TextView title = (TextView)layout.findViewById(R.id.title);
		title.setText(data.fieldname + ":");
		
		TextView value = (TextView)layout.findViewById(R.id.value);
		value.setText(data.fieldvalue);
		return layout;
	}
	
	/**
	 * Setting the color replaces the table-line background set by the two-argument overload.
	 */
	private View getSubView(Context ctx,ExtraData data ,int color){
		View view = getSubView(ctx, data);
		view.setBackgroundColor(color);
		return view;
	}
}
