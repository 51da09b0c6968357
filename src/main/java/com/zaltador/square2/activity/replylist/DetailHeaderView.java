/*
 * Builds the header for a post detail screen. getDetailView inflates a layout and fills in the
 * counts, the content text, the group, the tags, the picture, any forwarded parent post and any
 * extra data rows. setUserInfo separately fills the author name, area and face in the hosting
 * Activity's own views. The context and post stored by getDetailView are later read by the
 * long-click handler, which offers to open the parent post, and by updateThanksText, so
 * getDetailView must run before either. Content text goes through handleContentString, which adds
 * a header and any action text and returns an image-substituted Spannable.
 */
package com.zaltador.square2.activity.replylist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltador.square2.R;
import com.zaltador.square2.activity.listener.SquareImgClickListener;
import com.zaltador.square2.activity.listener.UserFaceClickListener;
import com.zaltador.square2.activity.relateTagList.TagLayout;
import com.zaltador.square2.activity.replylist.task.GetTagsNameTask;
import com.zaltador.square2.api.ExtraDataManager;
import com.zaltador.square2.components.AutoReSizeView;
import com.zaltador.square2.components.imgloader.SquareImgLoader;
import com.zaltador.square2.components.imgloader.UserFaceLoader;
import com.zaltador.square2.components.userface.UserFaceType;
import com.zaltador.square2.service.TextHandle.ActionSpanCreator;
import com.zaltador.square2.service.TextHandle.TextTransferServ;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.vo.askview.DetailInfo;
import com.zaltador.square2.vo.askview.ExtraData;
import com.zaltador.square2.vo.group.GroupInfo;
import com.zaltador.square2.vo.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class DetailHeaderView implements View.OnLongClickListener {

	/**
	 * info and ctx are set by getDetailView and read later by toActivity, which sends info's
	 * parent post to the next screen.
	 */
	private DetailInfo info; 
	/**
	 * Assigned in setBaseViewInfo. updateThanksText reads its tag, so it needs getDetailView to
	 * have run first.
	 */
	private TextView thanksTextView;
	private GetTagsNameTask getTask;
	private Context ctx;

	/**
	 * The layout is inflated with a null root, so the returned view has no parent and the caller
	 * attaches it. The picture handled here is the post's own; the forwarded parent's picture is
	 * set inside setForwardView.
	 */
	public View getDetailView(Context ctx, DetailInfo info) {
		this.ctx = ctx;
		this.info = info;

		LayoutInflater inflater = LayoutInflater.from(ctx);
		View detailView = inflater.inflate(
				R.layout.square_question_reply_detail, null);

		setBaseViewInfo(detailView, info);
		setContentInfo(detailView, info);
		setGroupInfo(detailView, info);
		setTagLayout(detailView, info);
		
		//picture part
		ImageView picture = (ImageView)detailView.findViewById(R.id.iv_picture);
		String pictureName = info.getPictureName();
		setPictureAttr(ctx, picture, pictureName);
		
		//forward
		setForwardView(ctx, detailView, info);
		setExtraDataListView(detailView, info);
		
		return detailView;
	}
	
	/**
	 * set ExtraDataListView
	 * @param detailView
	 * @param info
	 */
	private void setExtraDataListView(View detailView, DetailInfo info) {
		// Rows are added only when the flag is the string "1"; otherwise layout_extradata keeps
		// the visibility it has in the layout.
		String hasExtra = info.getHasExtra();
		if("1".equals(hasExtra)) {
			LinearLayout layoutExtra = (LinearLayout)detailView.findViewById(R.id.layout_extradata);
			ExtraDataListView extraView = new ExtraDataListView();
			extraView.setViews(layoutExtra, info.getExtraDataList());
			layoutExtra.setVisibility(View.VISIBLE);
		}
	}

	private void setForwardView(Context ctx, View detailView, DetailInfo info) {
		DetailInfo parentInfo = info.getParentInfo();
		View forwardLayout = detailView.findViewById(R.id.layout_forward);
		// The forward block shows only when the post has a source ask id and its parent is loaded.
		// Each child view gets this class as its long-click listener, so holding anywhere in the
		// block offers to open the parent.
		if(info.getSourcAaskId()!=null && parentInfo!=null){//show forward text
			forwardLayout.setVisibility(View.VISIBLE);
			forwardLayout.setOnLongClickListener(this);
			// For a parent by "bob" with content "hi", the forwarded text becomes "@bob: hi"
			// before image substitution.
			String userName = "@" + parentInfo.getUsername() + ": ";
			
			String content = parentInfo.getContent();
			String appActionId = parentInfo.getAppActionId();
			TextTransferServ textTransferServ = TextTransferServ.getInstance(ctx);
			Spannable spanStr = handleContentString(ctx, appActionId, content, userName);
			//set text
			TextView forwardText = (TextView)forwardLayout.findViewById(R.id.tv_forward_text);
			forwardText.setOnLongClickListener(this);
			forwardText.setText(spanStr);
			// The parent's author is appended to its mention list to match the "@name: " prefix,
			// and the parent with that list is stored as the text view's tag.
			parentInfo.setMestionUsers(addUserInfo2Mestion(parentInfo));
			forwardText.setTag(parentInfo);
			textTransferServ.setLinkSpan(forwardText);
			
			//set extradata
			TextView forwardExtra = (TextView)forwardLayout.findViewById(R.id.tv_forward_extra_info);
			forwardExtra.setOnLongClickListener(this);
			setExtraData(ctx, forwardExtra, parentInfo);
			
			//set picture
			String imgName = parentInfo.getPictureName();
			ImageView forwardImg = (ImageView)forwardLayout.findViewById(R.id.iv_forward_picture);
			forwardImg.setOnLongClickListener(this);
			// Centers the forwarded picture horizontally. The cast requires the picture's parent
			// to be a LinearLayout.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)forwardImg.getLayoutParams();
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			forwardImg.setLayoutParams(layoutParams);
			boolean enableLine = setPictureAttr(ctx, forwardImg, imgName);
			
			//set line
			ImageView forwardLineImg = (ImageView)forwardLayout.findViewById(R.id.iv_forward_line);
			// The separator line shows only when the parent has a picture, as reported by
			// setPictureAttr.
			if(enableLine){
				forwardLineImg.setVisibility(View.VISIBLE);
				forwardLineImg.setOnLongClickListener(this);
			} else {
				forwardLineImg.setVisibility(View.GONE);
			}
			
			//set groupinfo
			GroupInfo groupInfo = parentInfo.getGroupInfo();
			// The forwarded group name is right-aligned and shown only when the parent has group
			// info; otherwise the view keeps its layout visibility.
			if(groupInfo != null) {
				TextView forwardGroup = (TextView)forwardLayout.findViewById(R.id.tv_forward_group);
				forwardGroup.setOnLongClickListener(this);
				LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams)forwardGroup.getLayoutParams();
				layoutParams2.gravity = Gravity.RIGHT;
				forwardGroup.setLayoutParams(layoutParams2);
				forwardGroup.setVisibility(View.VISIBLE);
				forwardGroup.setText(groupInfo.getGroupName());
			}

		} else {//hide forward text
			forwardLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Appends a UserInfo built from the parent's author id and name. It goes into the parent's
	 * existing mention list, or into a new one-slot list when there is none. Each call adds
	 * another entry.
	 */
	private List<UserInfo> addUserInfo2Mestion(DetailInfo parentInfo) {
		List<UserInfo> mestionUsers = parentInfo.getMestionUsers();
		if(mestionUsers == null){
			mestionUsers = new ArrayList<UserInfo>(1);
		}
		
		UserInfo userInfo = new UserInfo();
		userInfo.setId(parentInfo.getUserid());
		userInfo.setUsername(parentInfo.getUsername());
		mestionUsers.add(userInfo);
		return mestionUsers;
	}
	
	/**
	 * Resets the view to hidden with no icon first. When the flag is "1" and the list is
	 * non-empty, it shows only the first entry as "name : value" with the app's 22x22 icon on the
	 * left. Returns whether the view was shown.
	 */
	private boolean setExtraData(Context ctx, TextView extraText, DetailInfo info) {
		boolean shown = false;
		extraText.setCompoundDrawables(null, null, null, null);
		extraText.setVisibility(View.GONE);
		
		String hasExtra = info.getHasExtra();
		if("1".equals(hasExtra)) {
			List<ExtraData> datas = info.getExtraDataList();
			if(datas != null && datas.size()>0) {
				ExtraData data = datas.get(0);
				extraText.setText(data.fieldname + " : " + data.fieldvalue);
				
				Drawable icon = ExtraDataManager.getExtraIcon(ctx, info.getAppId());
				icon.setBounds(0, 0, 22, 22);
				extraText.setCompoundDrawables(icon, null, null, null);
				extraText.setVisibility(View.VISIBLE);
				
				shown = true;
			}
		}
		return shown;
	}

	private Spannable handleContentString(Context ctx, String appActionId, String contentStr,String header) {
		// A non-null appActionId must parse as an integer. Only ids 1 to 5 get the action text
		// prefixed: "3" gets it, while "0" and "6" do not. The header, empty when null, then goes
		// in front of the result, e.g. "@bob: " + action text + content.
		if(appActionId!=null){
			int id = Integer.parseInt(appActionId);
			if(id>0 && id<6){
				contentStr = ActionSpanCreator.getAppActionString(appActionId) + contentStr;
			}
		}

		if(header==null){
			header = "";
		}
		TextTransferServ textTransferServ = TextTransferServ.getInstance(ctx);
		return textTransferServ.replaceTextByImage(header + contentStr);
	}

	private void setBaseViewInfo(View detailView, DetailInfo info) {
		// thanks
		thanksTextView = (TextView) detailView.findViewById(R.id.tv_thanks_count);
		setCountLabel(thanksTextView, info.getThanks(),R.string.square_list_thanks_count);
		
		// reply
		TextView replyTextView = (TextView) detailView.findViewById(R.id.tv_reply_count);
		setCountLabel(replyTextView, info.getReplycount(),R.string.square_list_reply_count);
		
		// forward
		TextView forwardTextView = (TextView) detailView.findViewById(R.id.tv_forward_count);
		setCountLabel(forwardTextView, info.getForwardCount(),R.string.square_list_forward_count);
		
		// time
		TextView addTimeView = (TextView) detailView.findViewById(R.id.tv_add_time);
		CommonUtil.setAddTimeView(addTimeView, info.getAddtime());

	}

	/**
	 * A null count shows as "0". The text is the resource label followed by the count, while the
	 * tag keeps only the bare count string, which updateThanksText parses later.
	 */
	private void setCountLabel(TextView textView, String count, int labelId) {
		if(count==null){
			count = "0";
		}
		Context ctx = textView.getContext();
		Resources resources = ctx.getResources();
		String label = resources.getString(labelId);
		textView.setText(label + count);
		textView.setTag(count);
	}

	private void setContentInfo(View detailView, DetailInfo info) {
		TextView content = (TextView) detailView.findViewById(R.id.tv_content);
		// The post itself is stored as the tag, and the main content gets no header.
		content.setTag(info);
		String contentStr = info.getContent();
		String appActionId = info.getAppActionId();
		Context ctx = detailView.getContext();
		
		TextTransferServ textTransferServ = TextTransferServ.getInstance(ctx);
		Spannable spanStr = handleContentString(ctx, appActionId, contentStr, null);
		
		content.setText(spanStr);
		textTransferServ.setLinkSpan(content);
	}

	/**
	 * Shows the picture when a name is given, hides it otherwise.
	 * @param ctx
	 * @param picture
	 * @param pictureName
	 * @return whether the picture is shown
	 */
	private boolean setPictureAttr(Context ctx, ImageView picture,
			String pictureName) {
		final boolean hasPicture;
		// Both null and empty names hide the view. Otherwise the image loads with memory and file
		// caching disabled and big thumbnails on, showing the loading drawable meanwhile. The name
		// goes into the tag, and a click listener is attached.
		if ((pictureName != null) && (!"".equals(pictureName))) {
			hasPicture = true;
			picture.setVisibility(View.VISIBLE);

			SquareImgLoader squareLoader = new SquareImgLoader(ctx);
			squareLoader.disableMemoryCache();
			squareLoader.disableCreateFileCache();
			squareLoader.setBigThumbnail(true);
			squareLoader.setViewImage(picture, pictureName,
					R.drawable.img_pictrue_loading);
			picture.setTag(pictureName);
			
			SquareImgClickListener imgClickListener = new SquareImgClickListener();
			picture.setOnClickListener(imgClickListener);
		} else {
			hasPicture = false;
			picture.setVisibility(View.GONE);
		}
		return hasPicture;
	}

	private void setGroupInfo(View detailView, DetailInfo info) {
		TextView groupNameText = (TextView) detailView
				.findViewById(R.id.tv_group_name);

		String groupId = info.getGroupId();
		// The label shows only when groupId is not "0", group info exists, and its name is neither
		// null nor the literal string "null". Otherwise the visibility stays as laid out.
		if (!"0".equals(groupId) && info.getGroupInfo()!=null) {
			String groupName = info.getGroupInfo().getGroupName();
			if((groupName!=null)&&(!"null".equals(groupName))){
				groupNameText.setText("来自:" + groupName);
				groupNameText.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Fills views found in the Activity itself rather than in the inflated header view. A
	 * non-empty area is wrapped in parentheses, e.g. "(x)".
	 */
	public void setUserInfo(Activity parentActivity, DetailInfo info) {
		TextView userName = (TextView) parentActivity
				.findViewById(R.id.tv_user_name);
		userName.setText(info.getUsername());

		// area
		String areaStr = info.getArea();
		if ((areaStr != null) && (areaStr.length() > 0)) {
			areaStr = "(" + areaStr + ")";
			TextView areaName = (TextView) parentActivity
					.findViewById(R.id.tv_area_name);
			areaName.setText(areaStr);
		}
		
		UserInfo userInfo = info.getUserInfo();
		// When there is no user record, one is built from the post's author id and name with a
		// null face, which makes setUserFaceAttr fetch the face by id.
		if(userInfo==null) {
			userInfo = new UserInfo();
			userInfo.setId(info.getUserid());
			userInfo.setUsername(info.getUsername());
			userInfo.setFace(null);
		}

		setUserFaceAttr(parentActivity, userInfo);
		
	}

	/**
	 * The top layout and the face image carry the same UserInfo tag and share one click listener.
	 * A null face starts SetUserFaceTask with the user id and returns early. Otherwise the small
	 * face loads from the face value with a placeholder, using the application context.
	 */
	private void setUserFaceAttr(Activity parentActivity, UserInfo userInfo) {
		UserFaceClickListener listener = new UserFaceClickListener();
		View headLayout = parentActivity.findViewById(R.id.layout_top);
		headLayout.setTag(userInfo);
		headLayout.setOnClickListener(listener);

		ImageView userfaceImg = (ImageView) parentActivity.findViewById(R.id.iv_user_face);
		userfaceImg.setOnClickListener(listener);
		userfaceImg.setTag(userInfo);
		String faceFileString = userInfo.getFace();
		
		if (faceFileString == null) {
			SetUserFaceTask setTask = new SetUserFaceTask(userfaceImg);
			setTask.execute(userInfo.getId());
			return;
		}
		
		Context ctx = parentActivity.getApplicationContext();
		UserFaceLoader loader = new UserFaceLoader(ctx, UserFaceType.Small);		
		loader.setViewImage(userfaceImg, userInfo.getFace(),R.drawable.img_user_face_small);
	}

	/**
	 * set tag
	 * @param detailView
	 * @param info
	 */
	private void setTagLayout(View detailView, DetailInfo info) {
		AutoReSizeView view = (AutoReSizeView) detailView.findViewById(R.id.layout_tags);
		TagLayout tagsLayout = new TagLayout(view);
		tagsLayout.setTagLayout(info);
	}

	public void updateThanksText(boolean checked) {
		try {
			// The tag holds the bare count written by setCountLabel. Checking adds one; unchecking
			// subtracts one but never goes below zero, so 0 stays 0. A tag that does not parse is
			// only logged, and the text stays unchanged.
			int i = Integer.parseInt((String) thanksTextView.getTag());
			if (checked) {
				i++;
			} else {
				if(i>0){
					i--;
				}
			}
			String count = String.valueOf(i);
			thanksTextView.setText("感谢:" + count);
			thanksTextView.setTag(count);
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
	}

	public void onDestory() {
		if ((this.getTask != null) && (getTask.isCancelled())) {
			getTask.cancel(true);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		showDialog();
		// The long click is consumed, so releasing the press does not click the view as well.
		return true;
	}
	
	private void showDialog(){
		// The dialog has a single item, and choosing it opens the parent post.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setItems(new String[]{"查看原帖"},new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
				toActivity();
			}
		});
		builder.show();
	}
	private void toActivity(){
		Intent intent = new Intent();
		intent.setClass(ctx, ReplyListDeatilActivity.class);
		intent.putExtra("extra", info.getParentInfo());
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when ctx is not an Activity context.
		// The extra is the parent of the post passed to getDetailView.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
		ctx.startActivity(intent);
	}

}
