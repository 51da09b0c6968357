/*
 * Binds DetailInfo items into profile list rows and opens a detail screen when a row is tapped.
 * getView reuses or inflates a row whose ViewHolder rides on the row's tag. It then fills in the
 * time and content, the author, either the answered question or the counts, an optional picture
 * and an optional block for the forwarded original. The item itself is stored on the content
 * view's tag, and onClick reads it back to choose what to open. One picture loader, one face
 * loader and two click listeners are shared by every row.
 */
package com.zaltador.square2.activity.userinfo.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.square2.R;
import com.zaltador.square2.activity.CustomBaseAdapter;
import com.zaltador.square2.activity.listener.SquareImgClickListener;
import com.zaltador.square2.activity.listener.UserFaceClickListener;
import com.zaltador.square2.activity.replylist.ReplyListDeatilActivity;
import com.zaltador.square2.api.ExtraDataManager;
import com.zaltador.square2.components.imgloader.SquareImgLoader;
import com.zaltador.square2.components.imgloader.UserFaceLoader;
import com.zaltador.square2.components.userface.UserFaceType;
import com.zaltador.square2.service.TextHandle.ActionSpanCreator;
import com.zaltador.square2.service.TextHandle.TextTransferServ;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.vo.AskType;
import com.zaltador.square2.vo.askview.DetailInfo;
import com.zaltador.square2.vo.askview.ExtraData;
import com.zaltador.square2.vo.user.UserInfo;

import java.util.List;

/**
 * The adapter is itself the click listener set on every row view; onClick works out the item from
 * the view it receives.
 */
public class RecentInfoListAdapter extends CustomBaseAdapter<DetailInfo> implements View.OnClickListener{
	
	/**
	 * Face loader for the small face size; this one instance serves the faces of all rows.
	 */
	private UserFaceLoader loader;
	private TextTransferServ textTransferServ;
	
	private SquareImgClickListener SquareImgListener;
	private UserFaceClickListener faceClickListener;
	/**
	 * Picture loader shared by the main and forwarded pictures of all rows; setSquareLoader
	 * changes its wifi-thumbnail setting while forwarded rows are bound.
	 */
	private SquareImgLoader squareLoader;
	

	/**
	 * Each helper is built once here, so binding a row never creates loaders or listeners of its
	 * own.
	 */
	public RecentInfoListAdapter(Context ctx) {
		loader = new UserFaceLoader(ctx, UserFaceType.Small);
		squareLoader = new SquareImgLoader(ctx);
		SquareImgListener = new SquareImgClickListener();
		faceClickListener = new UserFaceClickListener();
		
		
		textTransferServ = TextTransferServ.getInstance(ctx);
	}
	
	private View createConverView(View convertView, Context ctx) {
		// Inflated with no parent, so the layout attributes on the XML root are not applied.
		View view = LayoutInflater.from(ctx).inflate(R.layout.square_profile_list_item, null);
		ViewHolder holder = new ViewHolder();
		holder.userNameText = (TextView) view.findViewById(R.id.tv_user_name);
		holder.userface = (ImageView) view.findViewById(R.id.iv_user_face);
		holder.addTimeText = (TextView) view.findViewById(R.id.tv_add_time);
		holder.contentText = (TextView) view.findViewById(R.id.tv_msg_body);
		holder.replyCountText = (TextView) view.findViewById(R.id.tv_reply_count);
		holder.thanksCountText = (TextView) view.findViewById(R.id.tv_thanks_count);
		holder.forwardCountText = (TextView) view.findViewById(R.id.tv_forward_count);
		holder.askContentText = (TextView) view.findViewById(R.id.tv_ask_content);
		holder.picture = (ImageView) view.findViewById(R.id.iv_picture);
		
		holder.forwardLayout = view.findViewById(R.id.layout_forward);
		// A layout without the forwarded block leaves the four forward fields null.
		if (holder.forwardLayout != null) {
			holder.forwardText = (TextView) holder.forwardLayout.findViewById(R.id.tv_forward_text);
			holder.forwardImage = (ImageView) holder.forwardLayout.findViewById(R.id.iv_forward_picture);
			holder.forwardLineImg = (ImageView) holder.forwardLayout.findViewById(R.id.iv_forward_line);
			holder.forwardExtraInfo = (TextView) holder.forwardLayout.findViewById(R.id.tv_forward_extra_info);
		}
		
		// The holder on the tag lets getView and onClick reach the child views without searching
		// the tree again.
		view.setTag(holder);
		return view;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing row is inflated; a recycled row keeps its old texts, images and
		// visibility, so every bind below must set each of them again.
		if (convertView == null) {
			convertView = createConverView(convertView, parent.getContext());
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		DetailInfo info = (DetailInfo) getItem(position);
		CommonUtil.setAddTimeView(holder.addTimeText, info.getAddtime());
		
		SpannableString clickableText = textTransferServ.formatContent(info.getContent());
		holder.contentText.setText(clickableText);
		// onClick reads this tag to learn which item the tapped row shows now, so it has to be
		// reset on every bind.
		holder.contentText.setTag(info);
		
		setUserInfoView(holder, info);
		
		setReplyContent(holder, info);
		
		// setPicture runs before setForwardView, so the wifi-thumbnail setting that setForwardView
		// makes on the shared loader reaches this row's forwarded image but not its main picture.
		setPicture(holder, info);
		
		setForwardView(holder, info);
		
		// The same listener serves every row; the row's tag leads onClick to the holder and from
		// there to the item.
		convertView.setOnClickListener(this);
		return convertView;
	}

	private void setForwardView(ViewHolder holder, DetailInfo info) {
		DetailInfo parentInfo = info.getParentInfo();
		// The block shows only when the item names a source ask and its parent was delivered;
		// otherwise it is hidden so a recycled row drops the previous item's block.
		if (info.getSourcAaskId() != null && parentInfo != null) {
			holder.forwardLayout.setVisibility(View.VISIBLE);
			
			// For a parent user "bob" the header is "@bob: ", which handleContentString places
			// before any action prefix.
			String userName = "@" + parentInfo.getUsername() + ": ";
			String content = parentInfo.getContent();
			String appActionId = parentInfo.getAppActionId();

			Spannable contentSpan = handleContentString(appActionId, content, userName);
			holder.forwardText.setText(contentSpan);

			Context ctx = holder.forwardLayout.getContext();
			// The divider under the forwarded text shows when either the extra line or the
			// forwarded image is shown.
			boolean enableLine = setExtraData(ctx, holder.forwardExtraInfo, parentInfo);
			
			String imgName = parentInfo.getPictureName();
			if (imgName != null && imgName.length() > 0) {
				squareLoader.setViewImage(holder.forwardImage, imgName, R.drawable.img_pictrue_loading);
				holder.forwardImage.setVisibility(View.VISIBLE);
				holder.forwardImage.setTag(imgName);
				holder.forwardImage.setOnClickListener(SquareImgListener);
				enableLine = true;
			} else {
				holder.forwardImage.setVisibility(View.GONE);
			}
			if (enableLine) {
				holder.forwardLineImg.setVisibility(View.VISIBLE);
			} else {
				holder.forwardLineImg.setVisibility(View.GONE);
			}
		} else {
			holder.forwardLayout.setVisibility(View.GONE);
		}
	}

	private Spannable handleContentString(String appActionId, String contentStr, String header) {
		setSquareLoader(appActionId);
		if (appActionId != null) {
			// appActionId must be null or a decimal integer; any other text makes parseInt throw
			// NumberFormatException.
			int actionId = Integer.parseInt(appActionId);
			// Only ids 1 to 5 get a prefix. For id "3", content "hi" and header "@bob: " the text
			// is "@bob: " + the action string for "3" + "hi"; for "0" or "9" it is just "@bob:
			// hi".
			if (actionId > 0 && actionId < 6) {
				contentStr = ActionSpanCreator.getAppActionString(appActionId) + contentStr;
			}
		}
		// A null header becomes empty so the concatenation does not print "null".
		if (header == null) {
			header = "";
		}
		
		return textTransferServ.formatContent(header + contentStr);
	}
	
	private void setSquareLoader(String appActionId) {
		// Ids above 1 turn wifi thumbnails on, while null or ids up to 1 turn them off: "2" gives
		// true, "1" gives false.
		if (appActionId != null && Integer.parseInt(appActionId) > 1) {
			squareLoader.setWifiThumbnail(true);
		} else {
			squareLoader.setWifiThumbnail(false);
		}
	}

	private boolean setExtraData(Context ctx, TextView extraText, DetailInfo info) {
		boolean result = false;
		// Cleared first because the row may be recycled and would otherwise keep the previous
		// item's icon and visible extra line.
		extraText.setCompoundDrawables(null, null, null, null);
		extraText.setVisibility(View.GONE);
		// Only a hasExtra of "1" with a non-empty list shows anything, and then only the first
		// entry, as "fieldname : fieldvalue".
		if ("1".equals(info.getHasExtra())) {
			List<ExtraData> datas = info.getExtraDataList();
			if (datas != null && datas.size() > 0) {
				ExtraData data = datas.get(0);
				extraText.setText(data.fieldname + " : " + data.fieldvalue);
				Drawable icon = ExtraDataManager.getExtraIcon(ctx, info.getAppId());
				// setCompoundDrawables draws with the drawable's own bounds, so they are set to a
				// 22 by 22 pixel box first.
				icon.setBounds(0, 0, 22, 22);
				extraText.setCompoundDrawables(icon, null, null, null);
				extraText.setVisibility(View.VISIBLE);
				// true tells setForwardView to show the divider line.
				result = true;
			}
		}
		return result;
	}
	
	private void setUserInfoView(ViewHolder holder, DetailInfo info) {
		UserInfo userInfo = info.getUserInfo();
		holder.userNameText.setText(userInfo.getUsername());
		String faceFile = userInfo.getFace();
		loader.setViewImage(holder.userface, faceFile, R.drawable.img_user_face_small);
		// The user object travels on the face view's tag, and one face listener serves all rows.
		holder.userface.setTag(userInfo);
		holder.userface.setOnClickListener(faceClickListener);
	}

	private void setReplyContent(ViewHolder holder, DetailInfo info) {
		boolean isReply = AskType.IsReply.equals(info.getAskType());
		DetailInfo askQuestion = info.getHeadAsk();
		// A reply whose question was delivered shows the quoted question instead of the counts; a
		// reply without it falls back to the counts.
		if (isReply && askQuestion != null) {
			// INVISIBLE keeps the counts' space in the row, unlike the GONE used for the question
			// text in the other branch.
			holder.thanksCountText.setVisibility(View.INVISIBLE);
			holder.replyCountText.setVisibility(View.INVISIBLE);
			holder.forwardCountText.setVisibility(View.INVISIBLE);
			holder.askContentText.setVisibility(View.VISIBLE);
			// The question is quoted as the asker's name, the "说: " marker and its content, and is
			// formatted in the same way as the main text.
			String askContentString = askQuestion.getUsername() + "说: " + askQuestion.getContent();
			SpannableString ss = textTransferServ.formatContent(askContentString);
			holder.askContentText.setText(ss);
		} else {
			holder.askContentText.setVisibility(View.GONE);
			CommonUtil.setCountTextView(holder.thanksCountText, info.getThanks());
			CommonUtil.setCountTextView(holder.replyCountText, info.getReplycount());
			CommonUtil.setCountTextView(holder.forwardCountText, info.getForwardCount());
		}
	}
	
	private void setPicture(ViewHolder holder, DetailInfo info) {
		String picturename = info.getPictureName();
		// A null or empty name hides the picture; otherwise the picture loads with a loading
		// placeholder and carries its name on the tag for the shared picture listener.
		if (picturename != null && picturename.length() > 0) {
			holder.picture.setVisibility(View.VISIBLE);
			squareLoader.setViewImage(holder.picture, picturename, R.drawable.img_pictrue_loading);
			holder.picture.setTag(picturename);
			holder.picture.setOnClickListener(SquareImgListener);
		} else {
			holder.picture.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A reply opens the question it answers; any other item, or a reply whose question did not
	 * come, opens itself. FLAG_ACTIVITY_NEW_TASK
	 * lets startActivity work even when the view's context is not an Activity.
	 */
	public void onClick(View v) {
		// v is the row view, whose tag createConverView set to the holder.
		ViewHolder viewHolder = (ViewHolder) v.getTag();
		DetailInfo info = (DetailInfo) viewHolder.contentText.getTag();
		boolean isReply = AskType.IsReply.equals(info.getAskType());
		
		Intent intent = new Intent();
		if (isReply && info.getHeadAsk() != null) {
			intent.putExtra("extra", info.getHeadAsk());
		} else {
			intent.putExtra("extra", info);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(v.getContext(), ReplyListDeatilActivity.class);
		v.getContext().startActivity(intent);
	}

	@Override
	public void setListData(List<DetailInfo> list) {
		// Stores the list reference as given, with no copy, and triggers no refresh here.
		dataList = list;
	}

	@Override
	public List<DetailInfo> getListData() {
		return dataList;
	}


	/**
	 * Holds one row's child views; the forward fields stay null when the layout lacks the
	 * forwarded block.
	 */
	static class ViewHolder {
		TextView userNameText;
		ImageView userface;
		TextView addTimeText;
		TextView contentText;
		TextView replyCountText;
		TextView thanksCountText;
		TextView forwardCountText;
		TextView askContentText;
		ImageView picture;
		View forwardLayout;
		TextView forwardText;
		ImageView forwardImage;
		ImageView forwardLineImg;
		TextView forwardExtraInfo;
	}


}
