/*
 * Binds each reply in dataList to a recycled row showing the replier, the reply text, its
 * question, the time, the area, the question's reply count and a thanks checkbox. getView fills
 * the row through setViewHolder and setThanksView, then registers this adapter as the row's click
 * and long-click listener. onClick tells the thanks checkbox apart from the row by its type. A
 * thanks toggle changes the item's count and flag at once, then sends OnThanksTask or
 * OnCancleThanksTask with the item's id, using the Handler passed in. A row tap opens
 * ReplyListDeatilActivity for the item tagged on askContent, and a long press offers to reply or
 * to open the question.
 */
package com.zaltador.square2.activity.message.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.square2.R;
import com.zaltador.square2.activity.CustomBaseAdapter;
import com.zaltador.square2.activity.listener.UserFaceClickListener;
import com.zaltador.square2.activity.replylist.ReplyActivity;
import com.zaltador.square2.activity.replylist.ReplyListDeatilActivity;
import com.zaltador.square2.activity.replylist.task.OnCancleThanksTask;
import com.zaltador.square2.activity.replylist.task.OnThanksTask;
import com.zaltador.square2.components.imgloader.UserFaceLoader;
import com.zaltador.square2.components.userface.UserFaceType;
import com.zaltador.square2.service.TextHandle.TextTransferServ;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.vo.askview.DetailInfo;
import com.zaltador.square2.vo.user.UserInfo;

import java.util.List;

public class ReplyMeAdapter extends CustomBaseAdapter<DetailInfo> implements
		View.OnClickListener, View.OnLongClickListener {
	/**
	 * Dialogs need an Activity window, so the long-press dialog is built on this rather than on
	 * ctx.
	 */
	private Activity parentActivity;
	/**
	 * Application context used to start activities; since it is not an Activity, each intent needs
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	private Context ctx;
	/**
	 * Used as a tag key, so a row holds its DetailInfo next to the ViewHolder kept in its plain
	 * tag.
	 */
	private final int LayoutKey = R.layout.square_message_answerme_item;
	private UserFaceLoader loader = null;
	private UserFaceClickListener faceClickListener;
	private Handler handler;
	private TextTransferServ textTransferServ;

	/**
	 * One small-size face loader and one face click listener are shared by all rows.
	 */
	public ReplyMeAdapter(Activity act, Handler handler) {
		this.parentActivity = act;
		this.ctx = act.getApplicationContext();
		this.handler = handler;
		loader = new UserFaceLoader(ctx, UserFaceType.Small);
		faceClickListener = new UserFaceClickListener();
		textTransferServ = TextTransferServ.getInstance(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context ctx = parent.getContext();
		ViewHolder viewHolder;

		// A recycled view already carries its ViewHolder in the plain tag, so findViewById runs
		// only on first inflation.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(ctx);
			convertView = inflater
					.inflate(R.layout.square_message_answerme_item, null);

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
			viewHolder.btnThanks = (CheckBox) convertView
					.findViewById(R.id.cb_thanks);
			viewHolder.replyCountText = (TextView) convertView
					.findViewById(R.id.tv_reply_count);
			convertView.setTag(viewHolder);
		} else {
			// 通过tag还原出子对象
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// setViewHolder and setThanksView rewrite every bound view, because a recycled row may
		// still show an earlier position.
		DetailInfo detail = dataList.get(position);
		setViewHolder(ctx, viewHolder, detail);
		setThanksView(viewHolder, detail);

		// Read back by onLongClick; the plain tag still holds the ViewHolder that onClick reads.
		convertView.setTag(LayoutKey, detail);
		convertView.setOnClickListener(this);
		convertView.setOnLongClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The thanks checkbox shares this listener; a CompoundButton toggles itself before calling
		// onClick, so isChecked already gives the new state.
		if (v instanceof CompoundButton) {
			CompoundButton btn = (CompoundButton) v;
			onThankBtnClick(btn);
		} else {
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			// The question the reply belongs to, or the reply itself when its question did not come.
			DetailInfo askInfo = (DetailInfo) viewHolder.askContent.getTag();
			startDeatilActivity(askInfo);
		}
	}

	/**
	 * Changes the shown count at once from the button's text, then sends the request in the
	 * background. Example: text "5" that is now checked becomes 6; unchecked at "0" stays 0,
	 * because the count is never taken below zero.
	 */
	private void onThankBtnClick(CompoundButton buttonView) {
		DetailInfo detailInfo = (DetailInfo) buttonView.getTag();
		// The id sent is the reply's own, which is what gets thanked.
		String askId = detailInfo.getId();
		String text = buttonView.getText().toString();
		if (buttonView.isChecked()) {
			detailInfo.isThanked = true;
			int count = CommonUtil.formatIntString(text) + 1;
			detailInfo.setThanks(String.valueOf(count));
			buttonView.setText(detailInfo.getThanks());

			new OnThanksTask(ctx, handler, buttonView).execute(askId);
		} else {
			detailInfo.isThanked = false;
			int count = CommonUtil.formatIntString(text);
			if (count > 0) {
				count--;
			}
			detailInfo.setThanks(String.valueOf(count));
			buttonView.setText(detailInfo.getThanks());
			new OnCancleThanksTask(ctx, handler, buttonView).execute(askId);
		}
	}

	/**
	 * putExtra accepts DetailInfo only as a Parcelable or Serializable, so the item must stay one
	 * of these.
	 */
	private void startDeatilActivity(DetailInfo askInfo) {
		Intent intent = new Intent();
		intent.putExtra("extra", askInfo);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(ctx, ReplyListDeatilActivity.class);
		ctx.startActivity(intent);
	}

	@Override
	public boolean onLongClick(View v) {
		// Read from the keyed tag set in getView; final so the dialog listener can still use it
		// after this method returns.
		final DetailInfo detail = (DetailInfo) v.getTag(LayoutKey);

		String[] items = { "回复该回答", "查看原问题" };

		DialogInterface.OnClickListener onclickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into items: 0 replies to this reply, 1 opens its question.
				switch (which) {
				case 0:
					Intent i = new Intent();
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The reply screen gets this reply's id and a prefix "回复@" plus the replier's
					// name and ":" to start its text.
					i.putExtra("extra_askId", detail.getId());
					String replyUser = "回复@" + detail.getUsername() + ":";
					i.putExtra("extra_reply_user", replyUser);
					i.setClass(ctx, ReplyActivity.class);
					ctx.startActivity(i);
					break;
				case 1:
					startDeatilActivity(detail.getHeadAsk() != null ? detail.getHeadAsk() : detail);
					break;
				}
				dialog.dismiss();
			}
		};

		AlertDialog dlg = new AlertDialog.Builder(parentActivity)
				.setTitle("答我的").setItems(items, onclickListener).create();
		dlg.show();

		// Returning true consumes the long press, so no click fires after it.
		return true;
	}

	private void setViewHolder(Context ctx, ViewHolder viewHolder,
			DetailInfo detail) {
		// The count comes from the question, not from the reply; a missing question or a null
		// count shows "0".
		DetailInfo headAskInfo = detail.getHeadAsk();
		String count = null;
		if(headAskInfo != null) {
			count = headAskInfo.getReplycount();
		}
		if(count == null) {
			count = "0";
		}
		viewHolder.replyCountText.setText(count);
		
		Spannable ss = textTransferServ.formatContent(detail.getContent());
		viewHolder.content.setText(ss);

		CommonUtil.setAddTimeView(viewHolder.datetime, detail.getAddtime());

		// Example: area "X" shows as "(X)"; null or empty sets "", so a recycled row drops its old
		// area.
		String areaStr = detail.getArea();
		if (areaStr != null && areaStr.length() > 0) {
			viewHolder.areaInfo.setText("(" + areaStr + ")");
		} else {
			viewHolder.areaInfo.setText("");
		}

		DetailInfo askInfo = detail.getHeadAsk();
		if (askInfo != null) {
			Spannable span = textTransferServ.formatContent(askInfo.getContent());
			viewHolder.askContent.setText(span);
			viewHolder.askContent.setTag(askInfo);
		} else {
			// Without its question the reply opens itself; a recycled row keeps nothing of the last.
			viewHolder.askContent.setText("");
			viewHolder.askContent.setTag(detail);
		}

		// userInfo is dereferenced without a check, so every item given to this adapter must carry
		// one.
		UserInfo userInfo = detail.getUserInfo();
		viewHolder.username.setText(userInfo.getUsername());
		loader.setViewImage(viewHolder.userface, userInfo.getFace(),
				R.drawable.img_user_face_small);
		viewHolder.userface.setTag(userInfo);
		viewHolder.userface.setOnClickListener(faceClickListener);
	}

	/**
	 * The count goes through formatIntString before display, so onThankBtnClick later parses the
	 * same normalized text. setChecked does not call an OnClickListener, so binding a row never
	 * sends a thanks request.
	 */
	private void setThanksView(ViewHolder viewHolder, DetailInfo info) {
		String thanks = info.getThanks();
		thanks = String.valueOf(CommonUtil.formatIntString(thanks));
		viewHolder.btnThanks.setChecked(info.isThanked);
		viewHolder.btnThanks.setText(thanks);
		// The button's tag is how onThankBtnClick finds the reply to change.
		viewHolder.btnThanks.setTag(info);
		viewHolder.btnThanks.setOnClickListener(this);
	}

	/**
	 * Child views found once per inflated row and kept in its tag.
	 */
	private static class ViewHolder {
		ImageView userface; // 用户头像
		TextView username; // 用户名
		TextView content; // 内容
		TextView askContent;
		TextView datetime;
		TextView areaInfo;
		CheckBox btnThanks;
		TextView replyCountText;
	}

	@Override
	public void setListData(List<DetailInfo> list) {
		dataList = list;
	}

	@Override
	public List<DetailInfo> getListData() {
		return dataList;
	}

}
