/*
 * Fetches names for a tag id string in the background, then shows each tag as a clickable TextView
 * in the given layout. doInBackground stores the tag list. onPostExecute reads it on the UI
 * thread, but only when the code is 1. Tapping a tag opens RelateTagActivity with a TagInfo
 * rebuilt from the view's id and text. Failures reach the handler as ServerException or
 * GetTagsErr.
 */
package com.zaltador.square2.activity.replylist.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.activity.relateTagList.RelateTagActivity;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.utils.NetAccessUtil;
import com.zaltador.square2.vo.tag.TagInfo;
import com.zaltador.square2.vo.tag.TagsNameResult;

import java.util.List;

/**
 * 根据标签ID,获取标签名字，并显示到相应的tagLayout里
 */
public class GetTagsNameTask extends BaseAsyncTask<String, String> {

	/**
	 * Written in doInBackground and read in onPostExecute; it stays null unless the server reports
	 * success.
	 */
	private List<TagInfo> tagList;
	private LinearLayout tagLayout;

	public GetTagsNameTask(LinearLayout tagLayout, Context ct, Handler h) {
		super(ct, h);
		this.tagLayout = tagLayout;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Integer doInBackground(String... params) {
		int ret;

		if (params.length == 0) {
			ret = 3;
		} else {
			String tagsId = params[0];
			// 调用服务
			String jsonData = doHttpPost(tagsId);
			TagsNameResult result = JsonUtil.jsonToBean(
					jsonData, TagsNameResult.class);
			// 返回处理
			if (result == null) {
				// json解析错误
				sendMsg(App.ServerException, null);
				ret = 3;
			} else {
				String errCode = result.getErrCode();
				if (errCode.equals("0")) {
					tagList = result.getTags();
					ret = 1;
				} else {
					String errMsg = App.getErrMsgByCode(Integer
							.parseInt(errCode));
					sendMsg(App.GetTagsErr, errMsg);
					ret = 2;
				}
			}
		}

		return ret;
	}

	@Override
	protected void onPostExecute(Integer result) {

		// The null check covers a success reply whose tag list is absent.
		if (result.intValue() == 1 && tagList != null) {
			setTagTextViews(tagList);
		}
	}

	/**
	 * 调用服务
	 */
	private String doHttpPost(String tagids) {
		NetAccessUtil netServ = NetAccessUtil.getInstance(ctx);
		String param = "tags_id=" + tagids;
		return netServ.doHttpPost(UrlConfig.getTagNamesURL(), param);
	}

	/**
	 * 将标签名称显示到tagLayout
	 */
	private void setTagTextViews(List<TagInfo> tags) {
		int len = tags.size();
		for (int i = 0; i < len; i++) {
			TagInfo tag = tags.get(i);
			// Inflated with no parent, so each view is attached only by addView below.
			TextView tagView =  (TextView) LayoutInflater.from(ctx).inflate(R.layout.square_tags_name_view, null);
			tagView.setText(tag.getName());
			// The numeric tag id is kept as the view id so the click handler can recover it. For
			// example, id "12" becomes view id 12 and is read back as "12". Tag ids must therefore
			// parse as int.
			tagView.setId(Integer.parseInt(tag.getId()));
			tagView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					TextView view = (TextView) v;				
					//为了可以直接在RelateTagActivity中获取tagInfo，还是将其封装
					TagInfo tagInfo = new TagInfo();
					tagInfo.setId(String.valueOf(view.getId()));
					tagInfo.setName(view.getText().toString());
					Intent i = new Intent();
					// NEW_TASK lets the activity start from ctx even when ctx is not an Activity
					// context.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setClass(ctx, RelateTagActivity.class);
					i.putExtra("extra", tagInfo);
					ctx.startActivity(i);
				
				}
			});			
			// Views are appended; the layout is not cleared first, so existing children remain.
			tagLayout.addView(tagView);
		}
	}
}
