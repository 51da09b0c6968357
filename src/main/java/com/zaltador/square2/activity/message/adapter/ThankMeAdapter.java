/*
 * Binds each thanks received to a recycled row showing the thanking user, a sentence quoting the
 * thanked post, the reply text, the thank time and the area. setViewHolder picks a layout: a
 * top-level post (head ask id "0" and no head ask) hides askContent, while a reply shows its own
 * text in askContent and quotes its question in content. The DetailInfo tagged on content is what
 * a row tap opens in ReplyListDeatilActivity. The row's item is also kept under the LayoutKey tag
 * for the long-press dialog, whose only choice opens the original question.
 */
package com.zaltador.square2.activity.message.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.square2.R;
import com.zaltador.square2.activity.CustomBaseAdapter;
import com.zaltador.square2.activity.listener.UserFaceClickListener;
import com.zaltador.square2.activity.replylist.ReplyListDeatilActivity;
import com.zaltador.square2.components.imgloader.UserFaceLoader;
import com.zaltador.square2.components.userface.UserFaceType;
import com.zaltador.square2.service.TextHandle.TextTransferServ;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.vo.askview.DetailInfo;
import com.zaltador.square2.vo.user.UserInfo;

import java.util.List;

public class ThankMeAdapter extends CustomBaseAdapter<DetailInfo> implements
		View.OnClickListener, View.OnLongClickListener {
	private Activity parentActivity;
	private Context ctx;
	/**
	 * Tag key that keeps the row's DetailInfo apart from the ViewHolder in the plain tag.
	 */
	private final int LayoutKey = R.layout.square_message_thankme_item;

	private UserFaceLoader loader = null;
	private UserFaceClickListener faceClickListener;
	private TextTransferServ textTransferServ;

	/**
	 * Takes no Handler, because this adapter sends no background task.
	 */
	public ThankMeAdapter(Activity act) {
		this.parentActivity = act;
		this.ctx = act.getApplicationContext();
		loader = new UserFaceLoader(ctx, UserFaceType.Small);
		faceClickListener = new UserFaceClickListener();
		textTransferServ = TextTransferServ.getInstance(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context ctx = parent.getContext();
		ViewHolder viewHolder;

		// A recycled view brings its ViewHolder in the plain tag, so lookups run only when a row
		// is first inflated.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(ctx);

			convertView = inflater
					.inflate(R.layout.square_message_thankme_item, null);

			// 在convertView对象中保存子对象的id
			viewHolder = new ViewHolder();
			viewHolder.userface = (ImageView) convertView
					.findViewById(R.id.iv_user_face);
			viewHolder.username = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.tv_body);
			viewHolder.askContent = (TextView) convertView
					.findViewById(R.id.tv_ask_content);
			viewHolder.datetime = (TextView) convertView
					.findViewById(R.id.tv_add_time);
			viewHolder.areaInfo = (TextView) convertView
					.findViewById(R.id.tv_area);

			convertView.setTag(viewHolder);
		} else {
			// 通过tag还原出子对象
			viewHolder = (ViewHolder) convertView.getTag();
		}

		DetailInfo detail = dataList.get(position);
		setViewHolder(ctx, viewHolder, detail);

		// Read back by onLongClick; onClick instead uses the ViewHolder in the plain tag.
		convertView.setTag(LayoutKey, detail);
		convertView.setOnClickListener(this);
		convertView.setOnLongClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Opens the item that setViewHolder tagged on content: the post itself, or the question a
		// reply answered.
		ViewHolder viewHolder = (ViewHolder) v.getTag();
		DetailInfo askInfo = (DetailInfo) viewHolder.content.getTag();
		startDeatilActivity(askInfo);
	}

	private void startDeatilActivity(DetailInfo askInfo) {
		Intent intent = new Intent();
		intent.putExtra("extra", askInfo);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(ctx, ReplyListDeatilActivity.class);
		ctx.startActivity(intent);
	}

	@Override
	public boolean onLongClick(View v) {
		// final so the dialog listener can still read it after this method returns.
		final DetailInfo detail = (DetailInfo) v.getTag(LayoutKey);

		String[] items = { "查看原问题" };

		DialogInterface.OnClickListener onclickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A thanked post has no head ask: the post itself is the original.
				startDeatilActivity(detail.getHeadAsk() != null ? detail.getHeadAsk() : detail);
				// items holds one entry, so which can only be 0 and is not checked.
				dialog.dismiss();
			}
		};

		AlertDialog dlg = new AlertDialog.Builder(parentActivity)
				.setTitle("感谢我的").setItems(items, onclickListener).create();
		dlg.show();

		return true;
	}

	private void setViewHolder(Context ctx, ViewHolder viewHolder,
			DetailInfo detail) {
		DetailInfo headAskInfo = detail.getHeadAsk();
		// Example: head ask id "0" with no head ask means a thanked post; a loaded head ask means
		// a thanked reply.
		if ("0".equals(detail.getHeadAskId()) && headAskInfo == null) {
			// The thanked item is a top-level post, not a reply
			viewHolder.askContent.setVisibility(View.GONE);
			// The post text is wrapped before formatting: content "hi" becomes 在说说：“hi”，感谢你的爆料.
			Spannable ss = textTransferServ.formatContent("在说说：“" + detail.getContent() + "”，感谢你的爆料");
			viewHolder.content.setText(ss);
			viewHolder.content.setTag(detail);
		} else if (headAskInfo != null) {
			viewHolder.askContent.setVisibility(View.VISIBLE);
			Spannable span = textTransferServ.formatContent(detail.getContent());
			viewHolder.askContent.setText(span);

			// For a reply, the quoted text is the question's, while the reply itself went to
			// askContent above.
			Spannable ss = textTransferServ.formatContent("在说说：“" + headAskInfo.getContent() + "”，感谢你的回应:");
			viewHolder.content.setText(ss);
			viewHolder.content.setTag(headAskInfo);
		}

		// Overwrites the item's add time with the thank time, so the item carries the thank time
		// in any later use, including the extra sent when it is opened.
		detail.setAddtime(detail.getThankTime());
		CommonUtil.setAddTimeView(viewHolder.datetime, detail.getThankTime());

		// Example: area "X" shows as "(X)"; null or empty clears it, so a recycled row loses its
		// old area.
		String areaStr = detail.getArea();
		if (areaStr != null && areaStr.length() > 0) {
			viewHolder.areaInfo.setText("(" + areaStr + ")");
		} else {
			viewHolder.areaInfo.setText("");
		}

		// Name and face come from the user who gave thanks, not from the post's author.
		UserInfo userInfo = detail.getThankUserInfo();
		if (userInfo != null) {
			viewHolder.username.setText(userInfo.getUsername());
			loader.setViewImage(viewHolder.userface, userInfo.getFace(),
					R.drawable.img_user_face_small);
			viewHolder.userface.setTag(userInfo);
			viewHolder.userface.setOnClickListener(faceClickListener);
		} else {
			// A recycled row must not show or open the previous row's user.
			viewHolder.username.setText("");
			viewHolder.userface.setImageResource(R.drawable.img_user_face_small);
			viewHolder.userface.setOnClickListener(null);
		}
	}

	private static class ViewHolder {
		ImageView userface; // 用户头像
		TextView username; // 用户名
		TextView content; // 内容
		TextView askContent;
		TextView datetime;
		TextView areaInfo;
	}

	@Override
	public void setListData(List<DetailInfo> list) {
		// Keeps the caller's list itself, not a copy, so later changes to it show through the
		// adapter.
		dataList = list;
	}

	@Override
	public List<DetailInfo> getListData() {
		return dataList;
	}

}
