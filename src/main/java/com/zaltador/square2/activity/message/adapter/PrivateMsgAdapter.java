/*
 * List adapter for private-message conversations. Each row shows the other user's name, face,
 * latest content, time and a message count. Tapping a row opens PrivateInfoListActivity for that
 * user, and tapping the face goes to the shared face listener. The row listener finds the user by
 * reading the ViewHolder from the row's tag and then the UserInfo from the face view's tag.
 * setViewHolder must therefore keep tagging the face with the row's user.
 */
package com.zaltador.square2.activity.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.square2.R;
import com.zaltador.square2.activity.CustomBaseAdapter;
import com.zaltador.square2.activity.listener.UserFaceClickListener;
import com.zaltador.square2.activity.privateMsg.PrivateInfoListActivity;
import com.zaltador.square2.components.imgloader.UserFaceLoader;
import com.zaltador.square2.components.userface.UserFaceType;
import com.zaltador.square2.service.TextHandle.TextTransferServ;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.vo.privatemsg.PrivateListItem;
import com.zaltador.square2.vo.user.UserInfo;

import java.util.List;

public class PrivateMsgAdapter extends CustomBaseAdapter<PrivateListItem>
{
    private UserFaceLoader loader = null;
    private View.OnClickListener viewClicklistener = null;
    private UserFaceClickListener faceClickListener;
    private TextTransferServ textTransferServ;

    public PrivateMsgAdapter(Context ct){
        loader = new UserFaceLoader(ct, UserFaceType.Small);
        // One listener is shared by all rows. It reads the user from tags at click time, so a
        // recycled row opens the user it currently shows.
        viewClicklistener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ViewHolder viewHolder = (ViewHolder)v.getTag();
                UserInfo userInfo = (UserInfo)viewHolder.userface.getTag();

                Intent intent = new Intent();
                intent.putExtra("extra", userInfo);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(v.getContext(), PrivateInfoListActivity.class);
                v.getContext().startActivity(intent);
            }
        };

        faceClickListener = new UserFaceClickListener();
        textTransferServ = TextTransferServ.getInstance(ct);
    }

    public void setListData(List<PrivateListItem> list){
        dataList = list;
    }

    public List<PrivateListItem> getListData(){
        return dataList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated with the parent's context, while the constructor's context serves only
        // the loader and text service.
        Context ctx = parent.getContext();
        ViewHolder viewHolder;

        // Inflation and ViewHolder setup happen only for new rows; recycled rows reuse the holder
        // from the tag.
        if( convertView == null ){
            convertView = LayoutInflater.from(ctx).inflate(R.layout.square_message_private_item, null);

            viewHolder = new ViewHolder();
            viewHolder.userface    = (ImageView)convertView.findViewById(R.id.iv_user_face);
            viewHolder.username    = (TextView)convertView.findViewById(R.id.tv_user_name);
            viewHolder.content     = (TextView)convertView.findViewById(R.id.tv_body);
            viewHolder.datetime    = (TextView)convertView.findViewById(R.id.tv_add_time);
            viewHolder.count        =(TextView)convertView.findViewById(R.id.tv_count);


            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        PrivateListItem itemValue = dataList.get(position);
        setViewHolder(ctx, viewHolder, itemValue);
        convertView.setOnClickListener(viewClicklistener);

        return convertView;
    }

    private void setViewHolder(Context ctx, ViewHolder viewHolder, PrivateListItem itemValue){
        // userinfo is used without a null check, so every item must carry a user.
        UserInfo userInfo = itemValue.userinfo;
        String username = userInfo.getUsername();
        viewHolder.username.setText(username);

        String src = itemValue.content;
        viewHolder.content.setText(textTransferServ.formatContent(src));

        String addtime = itemValue.addtime;
        CommonUtil.setAddTimeView(viewHolder.datetime, addtime);

        // messagecount is a string. "3" shows as "[3]", while null, "0" or a negative value hides
        // the count. A non-numeric string makes Integer.valueOf throw NumberFormatException.
        if(itemValue.messagecount!= null && Integer.valueOf(itemValue.messagecount) > 0){
            viewHolder.count.setText("["+itemValue.messagecount+"]");
            viewHolder.count.setVisibility(View.VISIBLE);
        }
        else{
            // Hiding the count on every other bind keeps a recycled row from showing the previous
            // row's count.
            viewHolder.count.setVisibility(View.GONE);
        }

        String userFace = userInfo.getFace();
        loader.setViewImage(viewHolder.userface, userFace, R.drawable.img_user_face_small);
        // viewClicklistener reads this tag to find the user for the row, so it must be set on
        // every bind.
        viewHolder.userface.setTag(userInfo);
        viewHolder.userface.setOnClickListener( faceClickListener );
    }

    /**
     * Caches a row's child views; the row listener also reaches the face view through it.
     */
    private static class ViewHolder{
        public ImageView userface;
        public TextView  username;
        public TextView  content;
        public TextView  datetime;
        public TextView count;
    }
}
