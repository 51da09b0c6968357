/*
 * Shows one question, passed as the serializable "extra", as a list header followed by its paged
 * replies, with buttons to reply, share and thank it. onCreate uses listview, adapter and handler,
 * so setListener must have created them before its body runs. Replies are loaded through
 * DetailPagerListViewFlush and ReplyListDataFlush. When a page is ready, the activity asks the
 * server for the thanks state of every loaded reply plus the question. It marks the results and
 * only then reports the flush as succeeded. Thanks tasks for the question button are kept so that
 * a new tap, or destroying the activity, cancels the earlier one.
 */
package com.zaltador.square2.activity.replylist;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.zaltador.square2.App;
import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseActivity;
import com.zaltador.square2.activity.BaseHandler;
import com.zaltador.square2.activity.DetailPagerListViewFlush;
import com.zaltador.square2.activity.main.BackHomeReceiver;
import com.zaltador.square2.activity.replylist.task.CheckThanksStateTask;
import com.zaltador.square2.activity.replylist.task.OnCancleThanksTask;
import com.zaltador.square2.activity.replylist.task.OnThanksTask;
import com.zaltador.square2.components.ListviewByPager;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.vo.askview.DetailInfo;

import java.util.List;

public class ReplyListDeatilActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Page size for every reply request.
     */
    private final int MaxReplyCount = 6;
    private DetailInfo detailInfo = null;
    private ListviewByPager listview;
    private DetailHeaderView detailHeaderView;
    private Handler handler;
    private ReplyListDataFlush flusher;
    private DetailPagerListViewFlush viewFlush;
    private String defaultAskId;
    private ReplyListAdapter adapter;
    private BackHomeReceiver receiver;
    private CheckBox thanksBtn;
    private OnCancleThanksTask cancleThanksTask;
    private OnThanksTask thanksTask;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.hideInputWindow(getWindow());
        // Without a question passed in, there is nothing to show and the activity finishes.
        detailInfo = (DetailInfo) getIntent().getSerializableExtra("extra");
        if (detailInfo != null) {
            defaultAskId = detailInfo.getId();
            detailHeaderView = new DetailHeaderView();
            detailHeaderView.setUserInfo(this, detailInfo);
            View detailView = detailHeaderView.getDetailView(this, detailInfo);
            // The header is added before setAdapter, which ListView requires on older Android
            // versions.
            listview.addHeaderView(detailView);
            listview.setAdapter(adapter);
            flusher = new ReplyListDataFlush(ctx, handler);
            flusher.setPageSize(MaxReplyCount);
            flusher.setReqId(defaultAskId);
            viewFlush = new DetailPagerListViewFlush(ctx, handler);
            viewFlush.init(listview, adapter, flusher);
            setReplyList();
            receiver = new BackHomeReceiver(this);
            receiver.onRegister();
        } else {
            finish();
        }
    }

    private void setReplyList() {
        String countStr = detailInfo.getReplycount();
        // The reply count arrives as text and is parsed here. With zero replies, no list request
        // is made. Only the question's own thanks state is checked, and footer loading is turned
        // off.
        int count = Integer.parseInt(countStr);
        if (count == 0) {// 如果回复数为0
            new CheckThanksStateTask(ctx, handler).execute(defaultAskId);
            listview.disableFooterLoad();
        } else {
            listview.prepareFooterLaod();
            viewFlush.onFlushListView(ListFlushType.FlushFullList);
        }
    }

    @Override
    protected int getMainContentLayout() {
        return R.layout.square_question_reply_list;
    }

    @Override
    protected void initBaseView() {
        setTitlBarTitle("详情");
        setTitlBarLeftBtn(R.drawable.square_title_bar_btn_back, this);
        setTitlBarRightBtn(R.drawable.square_title_bar_btn_home, this);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void setListener() {
        listview = (ListviewByPager) findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                int len = adapter.getCount();
                // Position 0 is the header, so with len replies the footer sits at len + 1; for
                // example, 6 replies put it at 7. Tapping it loads the next page, or a full list
                // if nothing has loaded yet.
                if (position == len + 1) {
                    listview.prepareFooterLaod();
                    if (len > 0) {
                        viewFlush.onFlushListView(ListFlushType.FooterAddList);
                    } else {
                        viewFlush.onFlushListView(ListFlushType.FlushFullList);
                    }
                }
            }
        });
        // Created here, before onCreate's body, which passes them to the flushers and the list.
        handler = new InnerHandler(ctx);
        adapter = new ReplyListAdapter(ctx);
        adapter.setClickListener(new ReplyListAdapter.onItemClickListener() {
            @Override
            public void onClick(DetailInfo info) {
                Intent i = new Intent();
                i.putExtra("extra_askId", info.getId());
                // The reply text is prefilled with "回复@" and the tapped reply's user name.
                String replyUser = "回复@" + info.getUsername() + ":";
                i.putExtra("extra_reply_user", replyUser);
                i.setClass(ctx, ReplyActivity.class);
                startActivityForResult(i, App.NormalRequest);
            }
        });
        findViewById(R.id.btn_comment).setOnClickListener(this);
        findViewById(R.id.btn_repaste).setOnClickListener(this);
        thanksBtn = (CheckBox) findViewById(R.id.btn_thanks);
        thanksBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // There is no break: after the home broadcast this case falls through and finishes,
            // like the back button.
            case R.id.btn_top_right:
                // 首页
                sendBroadcast(new Intent("square.intent.action.BackHome"));
            case R.id.btn_top_left:
                finish();
                break;
            case R.id.btn_thanks:
                onThanksClick();
                break;
            case R.id.btn_comment:
                onReplyClick();
                break;
            case R.id.btn_repaste:
                onRepaste();
                break;
        }
    }

    // 回复评论
    private void onReplyClick() {
        Intent i = new Intent();
        i.putExtra("extra_askId", defaultAskId);
        i.setClass(ctx, ReplyActivity.class);
        startActivityForResult(i, App.NormalRequest);
    }

    // 点赞操作
    private void onThanksClick() {
        // The box has already toggled when the click arrives, so checked means the user wants to
        // thank. Only an earlier task of the same kind is cancelled before the new one starts.
        if (thanksBtn.isChecked()) {
            cancleTask(thanksTask);
            thanksTask = new OnThanksTask(ctx, handler, thanksBtn);
            thanksTask.execute(defaultAskId);
        } else {
            cancleTask(cancleThanksTask);
            cancleThanksTask = new OnCancleThanksTask(ctx, handler, thanksBtn);
            cancleThanksTask.execute(defaultAskId);
        }
    }

    private void cancleTask(AsyncTask task) {
        // Safe on null and on tasks that are already cancelled; cancel(true) may interrupt a
        // running background step.
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    // 分享
    private void onRepaste() {
        Intent i = new Intent();
        i.setAction("post_repaste");
        i.putExtra("extra_askId", defaultAskId);
        i.putExtra("extra_deatil", detailInfo);
        i.setClass(ctx, ReplyActivity.class);
        startActivityForResult(i, App.NormalRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CommonUtil.hideInputWindow(getWindow());
        // Only a posted reply reloads the list, from the header side; other results go to the base
        // class.
        if (resultCode == App.Result_Post_New_Reply) {
            viewFlush.onFlushListView(ListFlushType.HeaderAddList);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Tasks and the flush are stopped before the handler and views are cleared below.
        cancleTask(thanksTask);
        cancleTask(cancleThanksTask);
        if (viewFlush != null) {
            viewFlush.stopFlushAction();
        }
        this.handler = null;
        if (listview != null) {
            listview.setAdapter(null);
        }
        this.listview = null;
        if (adapter != null) {
            adapter.setListData(null);
        }
        this.adapter = null;
        if (receiver != null) {
            receiver.onUnRegister();
        }
        this.receiver = null;
        super.onDestroy();
    }

    /**
     * Lists the loaded reply ids in order with the question id last. For example, replies "11" and
     * "12" under question "7" give "11,12,7". Null items are skipped.
     */
    private String getCheckThanksParams() {
        List<DetailInfo> listData = viewFlush.getListData();
        StringBuilder sb = new StringBuilder();
        int len = listData.size();
        for (int i = 0; i < len; i++) {
            DetailInfo info = listData.get(i);
            if (info != null) {
                sb.append(info.getId()).append(",");
            }
        }
        sb.append(defaultAskId);
        return sb.toString();
    }

    private void updateByThanksState(String result) {
        if (result != null) {
            List<DetailInfo> listData = viewFlush.getListData();
            // The answer holds one flag per reply in the same order, with the question's flag
            // last; "1" means thanked. For example, "0,1,1" marks the second reply and checks the
            // question button. Flags only set true here and never clear.
            String[] ss = result.split(",");

            int len = ss.length;
            for (int i = 0; i < len - 1; i++) {
                if ("1".equals(ss[i])) {
                    listData.get(i).isThanked = true;
                }
            }
            if ("1".equals(ss[len - 1])) {
                // setChecked does not fire the button's OnClickListener, so this starts no thanks
                // task.
                thanksBtn.setChecked(true);
            }
        }
    }

    private class InnerHandler extends BaseHandler {
        public InnerHandler(Context ct) {
            super(ct);
        }

        @Override
        public void handleSelfMsg(Message msg) {
            switch (msg.what) {
                case App.FlushViewReady:
                    // 查询点赞状态
                    String askIds = getCheckThanksParams();
                    new CheckThanksStateTask(ctx, this).execute(askIds);
                    break;
                case App.ThanksSucc:
                    detailHeaderView.updateThanksText(true);
                    // 点赞成功
                    break;
                case App.CancleThanksSucc:
                    detailHeaderView.updateThanksText(false);
                    // 取消点赞成功
                    break;
                case App.CheckThanksSucc:
                    String items = String.valueOf(msg.obj);
                    updateByThanksState(items);
                    // The flush is completed only after the thanks flags are applied to the list
                    // data.
                    viewFlush.onFlushListViewSucc();
                    // Fewer than 4 replies turns off footer loading; for example, 3 replies leave
                    // no footer to load more.
                    if (viewFlush.getListData() != null && viewFlush.getListData().size() < 4 && listview != null) {
                        listview.disableFooterLoad();
                    }
                    break;
            }
        }

        @Override
        public void failMsgCallback() {
            // Any failure message ends the current flush as failed.
            viewFlush.onFlushListViewFail();
        }
    }
}
