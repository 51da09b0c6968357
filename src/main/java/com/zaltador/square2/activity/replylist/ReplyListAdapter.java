/*
 * Binds each reply (DetailInfo) to a recycled row that shows the user name, add time, formatted
 * content, user face and a thanks check box. The adapter is itself the click and checked-change
 * listener for every row. A click on the box starts a thanks or cancel-thanks task for that
 * reply's id, depending on the box's new state. A click on the row passes its item to the
 * onItemClickListener set through setClickListener. Every checked change is written back to the
 * isThanked flag of the item the box is tagged with.
 */
package com.zaltador.square2.activity.replylist;

import android.content.Context;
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
import com.zaltador.square2.activity.replylist.task.OnCancleThanksTask;
import com.zaltador.square2.activity.replylist.task.OnThanksTask;
import com.zaltador.square2.components.imgloader.UserFaceLoader;
import com.zaltador.square2.components.userface.UserFaceType;
import com.zaltador.square2.service.TextHandle.TextTransferServ;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.vo.askview.DetailInfo;

import java.util.List;

/**
 * 回复列表Adapter
 * 
 */
public class ReplyListAdapter extends CustomBaseAdapter<DetailInfo> implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups; getViewHolder
     * stores it as the row's plain tag.
     */
    private static class ViewHolder {
        TextView username;
        TextView addtime;
        TextView content;
        ImageView userface;
        CheckBox btnThanks;
    }

    /**
     * onClick calls this without a null check, so it must be set through setClickListener before
     * any row can be clicked.
     */
    private onItemClickListener clickListener;
    private UserFaceLoader loader;
    // 用户头像点击事件监听者
    private UserFaceClickListener faceClickListener = null;
    private Context ctx;
    private TextTransferServ textTransferServ;

    public ReplyListAdapter(Context ctx) {
        this.ctx = ctx;
        // One small-face loader is shared by all rows.
        loader = new UserFaceLoader(ctx, UserFaceType.Small);
        faceClickListener = new UserFaceClickListener();
        textTransferServ = TextTransferServ.getInstance(ctx);
    }

    public interface onItemClickListener {
        void onClick(DetailInfo info);
    }

    @Override
    public int getCount() {
        // With no list set the adapter reports 0 rows, so getView is not reached with a null
        // dataList.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context ctx = parent.getContext();
        ViewHolder holder = null;
        if (convertView == null) {
            // Only a freshly inflated row gets a new holder; a recycled convertView already
            // carries its holder as its plain tag.
            convertView = LayoutInflater.from(ctx).inflate(R.layout.square_reply_list_item, null);
            holder = getViewHolder(ctx, convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DetailInfo detailInfo = dataList.get(position);
        holder.username.setText(detailInfo.getUsername());
        CommonUtil.setAddTimeView(holder.addtime, detailInfo.getAddtime());
        Spannable spanString = textTransferServ.formatContent(detailInfo.getContent());
        holder.content.setText(spanString);
        // 设置头像
        String faceFile = detailInfo.getUserInfo().getFace();
        loader.setViewImage(holder.userface, faceFile, R.drawable.img_user_face_small);
        holder.userface.setTag(detailInfo.getUserInfo());
        holder.userface.setOnClickListener(faceClickListener);
        // A recycled row carries the box state of the item it showed before. The item is tagged
        // first, as the box's changes are written back to the tagged item.
        holder.btnThanks.setTag(detailInfo);
        holder.btnThanks.setChecked(detailInfo.isThanked);
        holder.btnThanks.setOnClickListener(this);
        holder.btnThanks.setOnCheckedChangeListener(this);
        // 列表点击事件
        convertView.setOnClickListener(this);
        // The item goes under a keyed tag, because the plain tag already holds the ViewHolder.
        convertView.setTag(R.layout.square_reply_list_item, detailInfo);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // A click on the CheckBox arrives here as a CompoundButton; any other click is handled
        // only when the row root is a ViewGroup.
        if (v instanceof CompoundButton) {
            CompoundButton buttonView = (CompoundButton) v;
            DetailInfo detailInfo = (DetailInfo) buttonView.getTag();
            String askId = detailInfo.getId();
            // The box has already toggled when the click is delivered, so isChecked is the new
            // state: checked starts thanks, unchecked starts cancel, both for this reply's id.
            if (buttonView.isChecked()) {
                new OnThanksTask(ctx, null, buttonView).execute(askId);
            } else {
                new OnCancleThanksTask(ctx, null, buttonView).execute(askId);
            }
        } else if (v instanceof ViewGroup) {
            // Reads the item from the keyed tag set in getView, not the plain tag holding the
            // ViewHolder.
            DetailInfo info = (DetailInfo) v.getTag(R.layout.square_reply_list_item);
            clickListener.onClick(info);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The item follows its box: the user's tap, and the task putting it back on a refusal.
        ((DetailInfo) buttonView.getTag()).isThanked = isChecked;
    }

    @SuppressWarnings("deprecation")
    private ViewHolder getViewHolder(Context ctx, View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.addtime = (TextView) convertView.findViewById(R.id.tv_add_time);
        holder.content = (TextView) convertView.findViewById(R.id.tv_msg_body);
        holder.username = (TextView) convertView.findViewById(R.id.tv_user_name);
        holder.userface = (ImageView) convertView.findViewById(R.id.iv_user_face);
        holder.btnThanks = (CheckBox) convertView.findViewById(R.id.btn_thanks);
        // The holder is kept as the plain tag so getView can reuse it on recycled rows.
        convertView.setTag(holder);
        return holder;
    }

    @Override
    public void setListData(List<DetailInfo> list) {
        // Keeps the caller's list reference; passing null makes getCount return 0.
        this.dataList = list;
    }

    @Override
    public List<DetailInfo> getListData() {
        return this.dataList;
    }

    public void setClickListener(onItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
