/*
 * List adapter for questions asked of the user. Each row shows the asker, text, time, area, an
 * optional picture and a reply count. A tap opens the question's reply-list detail, and a long
 * press opens a three-option dialog to answer, ignore or view it. Listeners find the row's
 * DetailInfo through a view tag keyed by the layout id, which getView sets on every bind. Ignoring
 * runs IgnoreAskTask with the row view, so that task can disable the row.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.square2.R;
import com.zaltador.square2.activity.CustomBaseAdapter;
import com.zaltador.square2.activity.listener.SquareImgClickListener;
import com.zaltador.square2.activity.listener.UserFaceClickListener;
import com.zaltador.square2.activity.replylist.ReplyActivity;
import com.zaltador.square2.activity.replylist.ReplyListDeatilActivity;
import com.zaltador.square2.components.imgloader.SquareImgLoader;
import com.zaltador.square2.components.imgloader.UserFaceLoader;
import com.zaltador.square2.components.userface.UserFaceType;
import com.zaltador.square2.service.TextHandle.TextTransferServ;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.vo.askview.DetailInfo;
import com.zaltador.square2.vo.user.UserInfo;

import java.util.List;

public class AskMeAdapter extends CustomBaseAdapter<DetailInfo> implements View.OnClickListener, View.OnLongClickListener
{
    private UserFaceLoader loader = null;
    private SquareImgLoader squareLoader = null;
    /**
     * Serves both as the inflated layout and as the key for the DetailInfo tag on each row. This
     * keeps that tag apart from the ViewHolder stored under the plain tag.
     */
    private int LayoutKey = R.layout.square_message_askme_item;
    private Handler handler;
    private TextTransferServ textTransferServ;
    private Activity parentActivity;
    private Context ctx;
    private UserFaceClickListener faceListener;
    private SquareImgClickListener squareImgListener;

    public AskMeAdapter(Activity act, Handler h){
        handler = h;
        parentActivity = act;
        // The application context is used for loaders, inflation and starting activities. A
        // non-activity context needs FLAG_ACTIVITY_NEW_TASK, so every intent here sets it.
        ctx = act.getApplicationContext();
        loader = new UserFaceLoader(ctx, UserFaceType.Small);
        squareLoader = new SquareImgLoader(ctx);
        textTransferServ = TextTransferServ.getInstance(ctx);
        faceListener = new UserFaceClickListener();
        squareImgListener = new SquareImgClickListener();
    }

    public List<DetailInfo> getListData(){
        return dataList;
    }

    public void setListData(List<DetailInfo> list){
        dataList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Rows are inflated once and their child views cached in a ViewHolder. Recycled rows take
        // the holder back from the plain tag.
        if( convertView == null ){
            LayoutInflater inflater = LayoutInflater.from(ctx);
            convertView = inflater.inflate(LayoutKey, null);

            viewHolder = new ViewHolder();
            viewHolder.userface    = (ImageView)convertView.findViewById(R.id.iv_user_face);
            viewHolder.username    = (TextView)convertView.findViewById(R.id.tv_user_name);
            viewHolder.content     = (TextView)convertView.findViewById(R.id.tv_body);
            viewHolder.datetime    = (TextView)convertView.findViewById(R.id.tv_add_time);
            viewHolder.areaInfo    = (TextView)convertView.findViewById(R.id.tv_area);
            viewHolder.picture     = (ImageView)convertView.findViewById(R.id.iv_picture);
            viewHolder.replyCountText = (TextView)convertView.findViewById(R.id.tv_reply_count);

            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        DetailInfo detail = dataList.get(position);
        setViewHolder(viewHolder, detail);
        // Listeners and the keyed tag are set on every bind because a recycled row may now show a
        // different question.
        convertView.setOnLongClickListener(this);
        convertView.setOnClickListener(this);
        convertView.setTag(LayoutKey, detail);

        return convertView;
    }

    @Override
    public boolean onLongClick(View v) {
        final DetailInfo detail = (DetailInfo)v.getTag(LayoutKey);
        String[] items = {"回答问题", "忽略问题", "查看问题"};

        AlertDialog dlg = new AlertDialog.Builder(parentActivity).setTitle("问我的")
                .setItems(items, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into items: 0 answers, 1 ignores, 2 views the
                        // question.
                        switch (which) {
                            case 0:
                                // Answering passes only the question id to ReplyActivity, while
                                // viewing passes the whole DetailInfo.
                                Intent i = new Intent();
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.putExtra("extra_askId", detail.getId());
                                i.setClass(ctx, ReplyActivity.class);
                                ctx.startActivity(i);
                                break;
                            case 1:
                                // The pressed row view v goes to the task, so it can block clicks
                                // on that row while the ignore request runs.
                                new IgnoreAskTask(ctx, handler, v).execute(
                                        detail.getIndexId(), detail.getIndexAddtime());
                                break;
                            case 2:
                                startQuestionActivity(detail);
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }
                }).create();
        dlg.show();

        return true;
    }

    private void setViewHolder(ViewHolder viewHolder, DetailInfo detail){
        viewHolder.replyCountText.setText(String.valueOf(detail.getReplycount()));

        String src = detail.getContent();
        Spannable ss = textTransferServ.formatContent(src);
        viewHolder.content.setText(ss);

        String addtime = detail.getAddtime();
        CommonUtil.setAddTimeView(viewHolder.datetime, addtime);
        String areaStr = detail.getArea();
        // A null or empty area clears the text, so a recycled row does not keep the previous area.
        if( areaStr != null && areaStr.length() > 0) {
            viewHolder.areaInfo.setText("(" + areaStr + ")");
        } else {
            viewHolder.areaInfo.setText("");
        }

        UserInfo userInfo = detail.getUserInfo();
        // The name, face image, face tag and face listener are set only when the question carries
        // user info.
        if( userInfo != null ){
            viewHolder.username.setText(userInfo.getUsername());

            String userFace = userInfo.getFace();
            loader.setViewImage(viewHolder.userface, userFace, R.drawable.img_user_face_small);
            viewHolder.userface.setTag(userInfo);
            viewHolder.userface.setOnClickListener( faceListener );
        }

        String pictureName = detail.getPictureName();
        // The picture shows only when a name is present; otherwise it is GONE and takes no space.
        // The name becomes the view's tag.
        if( pictureName != null && pictureName.length() > 0 ){
            viewHolder.picture.setVisibility(View.VISIBLE);
            squareLoader.setViewImage(viewHolder.picture, pictureName, R.drawable.img_pictrue_loading);
            viewHolder.picture.setTag(pictureName);
            viewHolder.picture.setOnClickListener(squareImgListener);
        }
        else{
            viewHolder.picture.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A plain tap goes straight to the detail screen, the same as option 2 in the dialog.
        DetailInfo detail = (DetailInfo)v.getTag(LayoutKey);
        startQuestionActivity(detail);
    }

    private void startQuestionActivity(DetailInfo detail){
        Intent intent = new Intent();
        intent.putExtra("extra", detail);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(ctx, ReplyListDeatilActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is inflated.
     */
    private static class ViewHolder{
        public ImageView userface;
        public TextView  username;
        public TextView  content;
        public TextView  datetime;
        public TextView  areaInfo;
        public ImageView picture;

        public TextView replyCountText;
    }
}
