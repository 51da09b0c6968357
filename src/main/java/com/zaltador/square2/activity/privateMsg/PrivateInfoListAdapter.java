/*
 * Draws each private message as a chat row: messages from the conversation peer appear on the left
 * with their face image, and all others appear on the right. Rows reuse a ViewHolder stored as the
 * view's tag, and TextTransferServ turns message text into a Spannable. A time label is shown only
 * on the first row and on rows at least 15 minutes after the previous one. setListData supplies
 * the list, which is shared with the caller rather than copied.
 */
package com.zaltador.square2.activity.privateMsg;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.square2.R;
import com.zaltador.square2.activity.CustomBaseAdapter;
import com.zaltador.square2.components.imgloader.UserFaceLoader;
import com.zaltador.square2.components.userface.UserFaceType;
import com.zaltador.square2.service.TextHandle.TextTransferServ;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.vo.privatemsg.PrivateDetail;
import com.zaltador.square2.vo.user.UserInfo;

import java.util.Date;
import java.util.List;

public class PrivateInfoListAdapter extends CustomBaseAdapter<PrivateDetail> {
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder {
		TextView addTime;

		TextView msgBodyLeft;
		ImageView userfaceLeft;

		TextView msgBodyRight;
		ImageView userfaceRight;
	}
	
	private UserInfo toUserInfo;
	private UserFaceLoader faceLoader;
	private TextTransferServ textTransferServ;
	
	public PrivateInfoListAdapter(Context ctx,UserInfo info){
		this.toUserInfo=info;
		faceLoader=new UserFaceLoader(ctx, UserFaceType.Small);
		textTransferServ = TextTransferServ.getInstance(ctx);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context ctx = parent.getContext();

		// A recycled row already carries its holder as the tag, so only new rows are inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.square_private_msg_item, null);
			ViewHolder holder = new ViewHolder();

			holder.addTime = (TextView) convertView.findViewById(R.id.tv_add_time);

			holder.msgBodyLeft = (TextView) convertView.findViewById(R.id.tv_msg_body_left);
			holder.userfaceLeft = (ImageView) convertView.findViewById(R.id.iv_user_face_left);

			holder.msgBodyRight = (TextView) convertView.findViewById(R.id.tv_msg_body_right);
			holder.userfaceRight = (ImageView) convertView.findViewById(R.id.iv_user_face_right);

			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		setView(holder, position);

		return convertView;
	}

	private void setView(ViewHolder holder,int position) {
		final PrivateDetail detail=dataList.get(position);
		UserInfo userinfo=detail.getUserInfo();
		String userfaceFile=userinfo.getFace();
		
		Spannable spanString = textTransferServ.formatContent(detail.content);
		
		// Whichever side is used, the other side's views are set GONE, since a recycled row may
		// have shown the opposite side.
		if (userinfo.equals(toUserInfo)) {
			holder.msgBodyRight.setVisibility(View.GONE);
			holder.userfaceRight.setVisibility(View.GONE);
			
			holder.msgBodyLeft.setVisibility(View.VISIBLE);
			holder.userfaceLeft.setVisibility(View.VISIBLE);
			
			holder.msgBodyLeft.setText(spanString);
			
			faceLoader.setViewImage(holder.userfaceLeft, userfaceFile, R.drawable.img_user_face_small);

		} else {
			
			holder.msgBodyRight.setVisibility(View.VISIBLE);
			holder.userfaceRight.setVisibility(View.VISIBLE);
			
			holder.msgBodyLeft.setVisibility(View.GONE);
			holder.userfaceLeft.setVisibility(View.GONE);
			
			holder.msgBodyRight.setText(spanString);
			
			faceLoader.setViewImage(holder.userfaceRight, userfaceFile, R.drawable.img_user_face_small);
		}
		
		setAddTime(holder.addTime, detail, position);
	}

	private void setAddTime(TextView addtime,PrivateDetail detail,int position) {
		// addtime holds epoch milliseconds as a string.
		long curTime=Long.parseLong(detail.addtime);
		
		if (position == 0) {
			setAddTime(addtime, curTime);
			
		} else {
			String preString=dataList.get(position - 1).addtime;
			long preTime=Long.parseLong(preString);
			
			int minTime = 15 * 60 * 1000; // 与上一条间隔小于此时间则隐藏时间
			// For example, a message at 10:10 after one at 10:00 is 600000 ms later, under 900000,
			// so its time is hidden; at 10:20 it would be shown.
			if (curTime-preTime<minTime) {
				addtime.setVisibility(View.GONE);
				
			} else {
				setAddTime(addtime, curTime);
			}
		}
	}
	
	private void setAddTime(TextView addtime, long curTime) {
		// Today's messages less than 23 hours old show only the time; older ones within 365 days
		// add month and day, and anything older adds the year.
		int dayTime = 23 * 60 * 60 * 1000;
		long yearTime = 365L * 24 * 60 * 60 * 1000;
		long sysTime=new Date().getTime();
		
		long time=sysTime-curTime;
		if (CommonUtil.isToday(curTime) && (time < dayTime)) {
			addtime.setText(CommonUtil.formatDateString(curTime, "hh:mm"));
			addtime.setVisibility(View.VISIBLE);
			
		} else {
			if (time < yearTime) {
				addtime.setText(CommonUtil.formatDateString(curTime, "MM-dd hh:mm"));
				
			} else {
				addtime.setText(CommonUtil.formatDateString(curTime, "yyyy-MM-dd hh:mm"));
			}
		}
		
		// Set VISIBLE on every path, because the position-based setAddTime may have hidden this
		// recycled view earlier.
		addtime.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void setListData(List<PrivateDetail> list) {
		// Keeps the caller's list object, so changes made to it show after notifyDataSetChanged.
		dataList=list;
	}

	@Override
	public List<PrivateDetail> getListData() {
		return dataList;
	}
}
