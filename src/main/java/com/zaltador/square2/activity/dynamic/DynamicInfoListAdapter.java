/*
 * Binds DetailInfo items into rows of the square list, reusing each row's ViewHolder kept in the
 * view tag. getView fills a row in a fixed order: time, content, area and counts, then author and
 * face, the main picture, group name, the first extra data entry, and a forwarded parent post when
 * present, with tags only after enableShowTags. Content text is formatted by TextTransferServ, and
 * each content pass also sets the picture loader's wifi thumbnail mode from that item's action id.
 * setUserFaceClickable, enableShowTags and setShowAreaInfo only change flags that take effect when
 * rows are next bound.
 */
package com.zaltador.square2.activity.dynamic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.square2.R;
import com.zaltador.square2.activity.CustomBaseAdapter;
import com.zaltador.square2.activity.listener.SquareImgClickListener;
import com.zaltador.square2.activity.listener.UserFaceClickListener;
import com.zaltador.square2.activity.relateTagList.TagLayout;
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
import com.zaltador.square2.vo.user.UserInfo;

import java.util.List;

public class DynamicInfoListAdapter extends CustomBaseAdapter<DetailInfo>
{
	private UserFaceLoader faceLoader = null;
	private SquareImgLoader squareLoader = null;
	private SquareImgClickListener imgClickListener;
	private UserFaceClickListener faceClickListener;
	private TextTransferServ textTransferServ;

	private boolean faceCanClick = true;
	private boolean showTags = false;
	private boolean showAreaInfo = false;

	public DynamicInfoListAdapter(Context ctx)
	{
		faceLoader = new UserFaceLoader(ctx, UserFaceType.Small);
		squareLoader = new SquareImgLoader(ctx);
		imgClickListener = new SquareImgClickListener();
		faceClickListener = new UserFaceClickListener();
		textTransferServ = TextTransferServ.getInstance(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Context ctx = parent.getContext();
		ViewHolder holder = null;
		// A new row is inflated only when no recycled view is offered; recycled rows already carry
		// their ViewHolder in the tag.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(ctx).inflate(R.layout.square_square_list_item, null);
			holder = getViewHolder(convertView);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		DetailInfo info = (DetailInfo) getItem(position);

		setBaseInfoView(holder, info);
		setUserInfoView(holder, info);
		setSquareImgView(holder, info);
		setGroupInfoView(holder, info);
		setExtraData(ctx, holder.extraInfoText, info);
		setForwardView(holder, info);
		// When tags are off, the tag view is not touched, so it keeps whatever the layout or an
		// earlier bind left there.
		if (showTags)
		{
			setTagsLayout(holder, info);
		}
		return convertView;
	}

	private void setBaseInfoView(ViewHolder holder, DetailInfo info)
	{
		CommonUtil.setAddTimeView(holder.timeText, info.getAddtime());
		Spannable content = handleContentString(info.getAppActionId(), info.getContent(), null);
		holder.contentText.setText(content);
		if (showAreaInfo)
		{
			holder.areaText.setVisibility(View.VISIBLE);
			String areaStr = info.getArea();
			// A null or empty area shows blank text rather than empty parentheses.
			if (areaStr != null && areaStr.length() > 0)
			{
				holder.areaText.setText("(" + areaStr + ")");
			} else
			{
				holder.areaText.setText("");
			}
		} else
		{
			holder.areaText.setVisibility(View.GONE);
		}

		CommonUtil.setCountTextView(holder.replyCountText, info.getReplycount());
		CommonUtil.setCountTextView(holder.thanksCountText, info.getThanks());
		CommonUtil.setCountTextView(holder.forwardCountText, info.getForwardCount());
	}

	private void setTagsLayout(ViewHolder holder, DetailInfo info)
	{
		// Tags are drawn only when the view is an AutoReSizeView; a TagLayout is created once per
		// row view and cached in its tag, so recycled rows reuse it.
		if (holder.tagsLayout instanceof AutoReSizeView)
		{
			AutoReSizeView reSizeView = (AutoReSizeView) holder.tagsLayout;

			TagLayout tagsLayout = (TagLayout) holder.tagsLayout.getTag();
			if (tagsLayout == null)
			{
				tagsLayout = new TagLayout(reSizeView);
			}
			tagsLayout.setTagLayout(info);

			holder.tagsLayout.setTag(tagsLayout);
		}
	}

	private Spannable handleContentString(String appActionId, String contentStr, String header)
	{
		// Called first so the loader's thumbnail mode follows this item before its picture loads;
		// setForwardView relies on this for the parent's image as well.
		setSquareLoader(appActionId);
		if (appActionId != null)
		{
			int actionId = Integer.parseInt(appActionId);
			// Action ids 1 through 5 get a prefix from ActionSpanCreator; for "3" the content
			// becomes that action string followed by the content. A non-numeric id throws
			// NumberFormatException.
			if (actionId > 0 && actionId < 6)
			{
				contentStr = ActionSpanCreator.getAppActionString(appActionId) + contentStr;
			}
		}
		// The header, when given, goes before the action prefix; forwarded posts pass "@name: "
		// here.
		String head = header == null ? "" : header;
		return textTransferServ.formatContent(head + contentStr);
	}

	private void setForwardView(ViewHolder holder, DetailInfo infoDetail)
	{
		DetailInfo parentInfo = infoDetail.getParentInfo();
		// The forward block appears only when both a source ask id and the parent DetailInfo are
		// present.
		if (infoDetail.getSourcAaskId() != null && parentInfo != null)
		{
			holder.forwardLayout.setVisibility(View.VISIBLE);

			String userName = "@" + parentInfo.getUsername() + ": ";
			String content = parentInfo.getContent();
			String appActionId = parentInfo.getAppActionId();
			Spannable contentSpan = handleContentString(appActionId, content, userName);
			holder.forwardText.setText(contentSpan);

			Context ctx = holder.forwardLayout.getContext();
			// enableLine starts as whether the parent's extra data was shown; a parent picture
			// also turns it on, so the divider line shows if either is present.
			boolean enableLine = setExtraData(ctx, holder.forwardExtraInfo, parentInfo);

			String imgName = parentInfo.getPictureName();
			if (imgName != null && imgName.length() > 0)
			{
				squareLoader.setViewImage(holder.forwardImage, imgName, R.drawable.img_pictrue_loading);
				holder.forwardImage.setVisibility(View.VISIBLE);
				holder.forwardImage.setTag(imgName);
				holder.forwardImage.setOnClickListener(imgClickListener);
				enableLine = true;
			} else
			{
				holder.forwardImage.setVisibility(View.GONE);
			}

			if (enableLine)
			{
				holder.forwardLineImg.setVisibility(View.VISIBLE);
			} else
			{
				holder.forwardLineImg.setVisibility(View.GONE);
			}
		} else
		{
			holder.forwardLayout.setVisibility(View.GONE);
		}
	}

	private void setGroupInfoView(ViewHolder holder, DetailInfo info)
	{
		// Hidden first so a recycled row never keeps an earlier item's group label.
		holder.groupNameText.setVisibility(View.GONE);
		// A group id of "0" skips the label, and a literal "null" name string is treated as
		// missing too.
		if (!"0".equals(info.getGroupId()))
		{
			if (info.getGroupInfo() != null)
			{
				String groupName = info.getGroupInfo().getGroupName();
				if (groupName != null && !"null".equals(groupName))
				{
					holder.groupNameText.setText("来自：" + groupName);
					holder.groupNameText.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void setUserInfoView(ViewHolder holder, DetailInfo info)
	{
		UserInfo userInfo = info.getUserInfo();
		holder.userNameText.setText(userInfo.getUsername());

		String faceFile = userInfo.getFace();
		faceLoader.setViewImage(holder.userFaceImg, faceFile, R.drawable.img_user_face_small);
		// With clicks off, tag and listener are cleared so a recycled row does not keep the
		// earlier user's click.
		if (faceCanClick)
		{
			holder.userFaceImg.setTag(userInfo);
			holder.userFaceImg.setOnClickListener(faceClickListener);
		} else
		{
			holder.userFaceImg.setTag(null);
			holder.userFaceImg.setOnClickListener(null);
		}
	}

	private void setSquareImgView(ViewHolder holder, DetailInfo info)
	{
		String pictureName = info.getPictureName();
		if (pictureName != null && pictureName.length() > 0)
		{
			holder.pictureImg.setVisibility(View.VISIBLE);
			holder.pictureImg.setTag(pictureName);
			holder.pictureImg.setOnClickListener(imgClickListener);

			squareLoader.setViewImage(holder.pictureImg, pictureName, R.drawable.img_pictrue_loading);
		} else
		{
			holder.pictureImg.setVisibility(View.GONE);
		}
	}

	private void setSquareLoader(String appActionId)
	{
		// Action ids above 1 turn wifi thumbnail mode on; null, 1 or lower turn it off, so the
		// mode is reset for every item.
		if (appActionId != null && Integer.parseInt(appActionId) > 1)
		{
			squareLoader.setWifiThumbnail(true);
		} else
		{
			squareLoader.setWifiThumbnail(false);
		}
	}

	private boolean setExtraData(Context ctx, TextView extraText, DetailInfo info)
	{
		boolean shown = false;
		// Drawable and visibility are reset first so recycled rows lose any earlier item's extra
		// info; true is returned only when a line was shown.
		extraText.setCompoundDrawables(null, null, null, null);
		extraText.setVisibility(View.GONE);
		if ("1".equals(info.getHasExtra()))
		{
			List<ExtraData> datas = info.getExtraDataList();
			if (datas != null && datas.size() > 0)
			{
				// Only the first extra entry is displayed, as "name : value".
				ExtraData data = datas.get(0);
				extraText.setText(data.fieldname + " : " + data.fieldvalue);

				Drawable icon = ExtraDataManager.getExtraIcon(ctx, info.getAppId());
				// The icon is drawn at a fixed 22 by 22 pixels, since setCompoundDrawables uses
				// the bounds as given.
				icon.setBounds(0, 0, 22, 22);
				extraText.setCompoundDrawables(icon, null, null, null);
				extraText.setVisibility(View.VISIBLE);
				shown = true;
			}
		}
		return shown;
	}

	private ViewHolder getViewHolder(View convertView)
	{
		ViewHolder holder = new ViewHolder();
		holder.userNameText = (TextView) convertView.findViewById(R.id.tv_user_name);
		holder.areaText = (TextView) convertView.findViewById(R.id.tv_area_name);
		holder.userFaceImg = (ImageView) convertView.findViewById(R.id.iv_user_face);
		holder.timeText = (TextView) convertView.findViewById(R.id.tv_add_time);
		holder.contentText = (TextView) convertView.findViewById(R.id.tv_msg_body);
		holder.replyCountText = (TextView) convertView.findViewById(R.id.tv_reply_count);
		holder.pictureImg = (ImageView) convertView.findViewById(R.id.iv_picture);
		holder.extraInfoText = (TextView) convertView.findViewById(R.id.tv_extra_info);
		holder.groupNameText = (TextView) convertView.findViewById(R.id.tv_group_name);
		holder.thanksCountText = (TextView) convertView.findViewById(R.id.tv_thanks_count);
		holder.forwardCountText = (TextView) convertView.findViewById(R.id.tv_forward_count);
		holder.tagsLayout = convertView.findViewById(R.id.layout_tags);
		holder.forwardLayout = convertView.findViewById(R.id.layout_forward);
		// The forward child views are looked up only when the layout has a forward section.
		if (holder.forwardLayout != null)
		{
			holder.forwardText = (TextView) holder.forwardLayout.findViewById(R.id.tv_forward_text);
			holder.forwardImage = (ImageView) holder.forwardLayout.findViewById(R.id.iv_forward_picture);
			holder.forwardLineImg = (ImageView) holder.forwardLayout.findViewById(R.id.iv_forward_line);
			holder.forwardExtraInfo = (TextView) holder.forwardLayout.findViewById(R.id.tv_forward_extra_info);
		}

		convertView.setTag(holder);

		return holder;
	}

	@Override
	public long getItemId(int position)
	{
		long itemId = 0;
		// A null list or a position past the end gives id 0, as does a null item id; a non-numeric
		// id throws NumberFormatException.
		if (dataList != null && position < getCount())
		{
			String id = dataList.get(position).getId();
			itemId = id == null ? 0 : Long.parseLong(id);
		}
		return itemId;
	}

	@Override
	public void setListData(List<DetailInfo> list)
	{
		// The list is kept by reference; nothing here calls notifyDataSetChanged.
		dataList = list;
	}

	@Override
	public List<DetailInfo> getListData()
	{
		return dataList;
	}

	public void setUserFaceClickable(boolean able)
	{
		faceCanClick = able;
	}

	public void enableShowTags()
	{
		showTags = true;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	private static class ViewHolder
	{
		TextView userNameText;
		TextView areaText;
		ImageView userFaceImg;
		TextView timeText;
		TextView contentText;

		TextView replyCountText;
		TextView thanksCountText;
		TextView forwardCountText;

		ImageView pictureImg;

		TextView extraInfoText;
		TextView groupNameText;
		View tagsLayout;

		View forwardLayout;
		TextView forwardText;
		ImageView forwardImage;
		ImageView forwardLineImg;
		TextView forwardExtraInfo;
	}

	public void setShowAreaInfo(boolean showAreaInfo)
	{
		this.showAreaInfo = showAreaInfo;
	}
}
