/*
 * List adapter that shows an array of face image paths as fixed-size image cells, loading each
 * through a UserFaceLoader built for the Big face size with memory caching turned off. The array
 * is supplied by setDataArray and read by getCount, getItem and getView; with no array the adapter
 * reports zero items.
 */
package com.zaltador.square2.components.userface;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zaltador.square2.R;
import com.zaltador.square2.components.imgloader.UserFaceLoader;

/**
 * 用户头像列表适配器
 */
public class UserFaceDialogAdapter extends BaseAdapter {

    private UserFaceLoader loader;

    /**
     * 头像路径列表
     */
    private String[] resource;

    /**
     * 构造函数
     *
     * @param ctx 用户Context
     */
    public UserFaceDialogAdapter(Context ctx) {
        loader = new UserFaceLoader(ctx, UserFaceType.Big);
        loader.notUseMemoryCache();
    }

    /**
     * 设置头像数据
     *
     * @param face_paths 头像路径数组
     */
    public void setDataArray(String[] face_paths){
        // Keeps the caller's array reference as is; notifyDataSetChanged is not called here.
        resource = face_paths;
    }

    @Override
    public int getCount() {
        return resource != null ? resource.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // An index at or past the end yields null instead of throwing.
        return resource != null && resource.length > position
                ? resource[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 初始化
        if (convertView == null) {
            // A fresh 84 by 84 pixel ImageView is built only when no recycled view is offered; a
            // recycled view keeps its earlier size and is just given a new image.
            convertView = new ImageView(parent.getContext());
            convertView.setLayoutParams(new AbsListView.LayoutParams(84, 84));
        }
        ImageView view = (ImageView) convertView;

        // 绘制头像
        if(resource != null && resource.length > position) {
            String filename = resource[position];
            loader.setViewImage(view, filename, R.drawable.img_user_face_small);
        }

        return convertView;
    }
}
