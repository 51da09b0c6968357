/*
 * Fills an AutoReSizeView with clickable "#name" TextViews, one per tag, after clearing any
 * earlier ones. Tags come either from a DetailInfo's comma-separated id and name strings, paired
 * by position, or from a TagInfo list capped at MAX_TAG_NUM. Each view keeps the numeric tag id as
 * its view id and the name as its view tag, and click listeners read both back.
 */
package com.zaltador.square2.activity.relateTagList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltador.square2.R;
import com.zaltador.square2.activity.listener.TagClickListener;
import com.zaltador.square2.components.AutoReSizeView;
import com.zaltador.square2.vo.askview.DetailInfo;
import com.zaltador.square2.vo.tag.TagInfo;

import java.util.List;

/**
 * 标签 模板
 * 
 */
public class TagLayout {
    /** 列表中，最多显示的标签(相关标签)个数 */
    public static final int MAX_TAG_NUM = 8;
    public static final String TAG_LABEL = "#";
    private AutoReSizeView tagLayout;

    public TagLayout(AutoReSizeView scrollView) {
        this.tagLayout = scrollView;
    }

    public void setTagLayout(DetailInfo info) {
        // Uses a new TagClickListener from the listener package when the caller gives no listener.
        TagClickListener tagClickListener = new TagClickListener();
        setTagLayout(info, tagClickListener);
    }

    public void setTagLayout(DetailInfo info, View.OnClickListener listener) {
        if (tagLayout.getChildCount() > 0) {
            tagLayout.removeAllViews();
        }

        // 动态初始化详情内容
        String tagIds = info.getTags();
        String tagnames = info.getTagsName();

        // If either string is null, the whole tag view is hidden.
        if (tagIds != null && tagnames != null) {
            String[] tagIdArray = tagIds.split(",");
            String[] tagNameArray = tagnames.split(",");

            setTagTextViews(tagIdArray, tagNameArray, listener);

            tagLayout.setVisibility(View.VISIBLE);
        } else {
            tagLayout.setVisibility(View.GONE);
        }
    }

    private void setTagTextViews(String[] tagIds, String[] tagnames, View.OnClickListener listener) {
        // Loops over the ids and takes the name at the same index, so tagnames needs at least as
        // many entries as tagIds. For example, ids "3,7" with names "a,b" give views "#a" and "#b"
        // with ids 3 and 7.
        int len = tagIds.length;
        for (int i = 0; i < len; i++) {
            String tagName = tagnames[i];
            String tagId = tagIds[i];
            addNewTagView(tagId, tagName, listener);
        }
    }

    private void addNewTagView(String tagId, String tagName, View.OnClickListener listener) {
        Context ctx = tagLayout.getContext();
        // Pairs with an empty id or name are skipped; a non-numeric id makes Integer.parseInt
        // throw NumberFormatException.
        if (tagName.length() > 0 && tagId.length() > 0) {
            TextView tagView = (TextView) LayoutInflater.from(ctx).inflate(
                    R.layout.square_tags_name_view, null);
            tagView.setText(TAG_LABEL + tagName);
            tagView.setTag(tagName);
            tagView.setId(Integer.parseInt(tagId));
            tagView.setOnClickListener(listener);
            tagLayout.addView(tagView);
        }
    }

    public void setTagLayout(List<TagInfo> tagList, View.OnClickListener listener) {
        if (tagLayout.getChildCount() > 0) {
            tagLayout.removeAllViews();
        }

        int len = tagList.size();

        // With 12 tags, only the first 8 are added; the view is made visible even for an empty
        // list.
        for (int i = 0; i < len && i < MAX_TAG_NUM; i++) {
            TagInfo tagInfo = tagList.get(i);
            String tagName = tagInfo.getName();
            String tagId = tagInfo.getId();
            addNewTagView(tagId, tagName, listener);
        }
        tagLayout.setVisibility(View.VISIBLE);
    }
}
