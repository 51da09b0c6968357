/*
 * Shows the posts filed under one tag in a paged list with a panel of related tags; the tag
 * arrives as a serialized TagInfo in the "extra" intent extra. Each load goes through
 * flushListView, which starts a new RelateTagsFlushTask on the shared RelateTagsFlushList. The
 * task posts its result list to InnerHandler, which swaps it into listData, refreshes the adapter
 * and rebuilds the tag panel from the same response. Tapping a related tag, or coming back with a
 * new post, reloads this screen in place through initByTagInfo. Opening a post, posting and
 * tapping tags first check the login flag and otherwise show the login prompt.
 */
package com.zaltador.square2.activity.relateTagList;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zaltador.square2.App;
import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseActivity;
import com.zaltador.square2.activity.BaseHandler;
import com.zaltador.square2.activity.dynamic.DynamicInfoListAdapter;
import com.zaltador.square2.activity.login.NotLoginControler;
import com.zaltador.square2.activity.main.BackHomeReceiver;
import com.zaltador.square2.activity.post.PostActivity;
import com.zaltador.square2.activity.replylist.ReplyListDeatilActivity;
import com.zaltador.square2.components.AutoReSizeView;
import com.zaltador.square2.components.ListviewByPager;
import com.zaltador.square2.vo.askview.DetailInfo;
import com.zaltador.square2.vo.tag.TagInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RelateTagActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kind of the most recent load; setListViewSelection reads it to decide whether to keep the
     * scroll position.
     */
    private ListFlushType           FlushFlag           = ListFlushType.FlushFullList;

    private ListviewByPager         listView            = null;

    private DynamicInfoListAdapter  adapter             = null;

    /**
     * Current list contents; passed to each task and replaced by the list the handler receives.
     */
    private List<DetailInfo>        listData            = new ArrayList<DetailInfo>(0);

    private RelateTagsFlushList     flushList           = null;

    /**
     * Tag id sent as the request's tagid parameter; changed only by initByTagInfo.
     */
    private String                  currentTagId        = null;

    private Handler                 handler;

    private NotLoginControler       loginControler;

    /**
     * Copied from App.Config once when the activity is constructed; nothing in this class updates
     * it afterwards.
     */
    private boolean                 islogined           = App.Config.IsLogined;

    private TagInfo                 tagInfo;

    private TagClickListener        tagClickListener;

    private BackHomeReceiver        receiver            = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable obj = this.getIntent().getSerializableExtra("extra");
        if (obj == null) {
            finish();
        }
        adapter = new DynamicInfoListAdapter(ctx);
        // 开启 标签 点击查看
        adapter.enableShowTags();
        // Needs listView, which setListener assigns; this line depends on that having run before
        // it.
        listView.setAdapter(adapter);
        handler = new InnerHandler(ctx);
        flushList = new RelateTagsFlushList(ctx, handler);
        tagInfo = (TagInfo) obj;
        // Without a tag the screen is already finishing and loads nothing.
        if (tagInfo != null) {
            initByTagInfo(tagInfo);
        }
        // Registered here and unregistered in onDestroy.
        receiver = new BackHomeReceiver(this);
        receiver.onRegister();
    }

    /**
     * 通过标签信息，初始化界面
     * @param tagInfo
     */
    protected void initByTagInfo(TagInfo tagInfo) {
        // Tag clicks also call this to switch tags without a new activity: the title, tag id and
        // list are all replaced. The list is emptied before the full load so that no rows of the
        // previous tag remain.
        this.tagInfo = tagInfo;
        setTitlBarTitle(tagInfo.getName());
        currentTagId = tagInfo.getId();
        listData.clear();
        flushListView(ListFlushType.FlushFullList);
    }

    @Override
    protected int getMainContentLayout() {
        return R.layout.square_relate_tags_view;
    }

    @Override
    protected void initBaseView() {
        setTitlBarRightBtn(R.drawable.square_title_bar_btn_home, this);
        setTitlBarLeftBtn(R.drawable.square_title_bar_btn_back, this);
    }

    @Override
    protected void setListener() {
        listView = (ListviewByPager) findViewById(R.id.listView1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row sits after the data rows, so a position equal to the item count
                // is the footer. With 20 items, position 20 loads the next page; with 0 items, it
                // reloads the full list instead.
                int len = adapter.getCount();

                if (position == len) {
                    listView.prepareFooterLaod();
                    if (len > 0) {
                        flushListView(ListFlushType.FooterAddList);
                    } else {
                        flushListView(ListFlushType.FlushFullList);
                    }
                }

                // Data rows need login; without it the login prompt opens instead of the detail
                // screen.
                if (position > -1 && position < len) {
                    if (islogined) {
                        DetailInfo info = (DetailInfo) adapter.getItem(position);
                        toDetailActivity(info);
                    } else {
                        showControlDialog();
                    }
                }
            }
        });
        findViewById(R.id.btn_comment).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_top_right:
                // After the back-home broadcast, control continues into the back button's case, so
                // this screen finishes too.
                this.sendBroadcast(new Intent("square.intent.action.BackHome"));
            case R.id.btn_top_left:
                finish();
                break;
            case R.id.btn_comment:
                if (islogined) {
                    Intent intent = new Intent();
                    // Passes only the tag name, under extra_tag_info.
                    intent.putExtra("extra_tag_info", tagInfo.getName());
                    intent.setClass(this, PostActivity.class);
                    // The request code is not checked on return; only resultCode 13 (posted)
                    // triggers a reload.
                    startActivityForResult(intent, App.NormalRequest);
                } else {
                    showControlDialog();
                }
            default:
                break;
        }
    }

    private void showControlDialog() {
        // Created on first need and reused for later prompts.
        if (loginControler == null) {
            loginControler = new NotLoginControler(this);
        }
        loginControler.toLogin();
    }

    private void toDetailActivity(DetailInfo info) {
        Intent intent = new Intent();
        intent.putExtra("extra", info);
        intent.setClass(this, ReplyListDeatilActivity.class);
        startActivityForResult(intent, App.NormalRequest);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from onCreate and clears the adapter data, the flusher's stored
        // result and the list before the references are dropped.
        listView.setAdapter(null);
        listView = null;
        adapter.setListData(null);
        adapter = null;
        listData.clear();
        listData = null;
        flushList.setReqresult(null);
        flushList = null;
        handler = null;
        receiver.onUnRegister();
        receiver = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning screen that reports 13 (a new post) causes a full reload of the current tag.
        if (resultCode == App.Result_Post_New_Question) {// 将当前内容再次刷新
            initByTagInfo(tagInfo);
        }
    }

    /**
     * 刷新listView
     * @param type
     */
    protected void flushListView(ListFlushType type) {
        // Stored before the task starts so that onFlushListView, which runs later on the result,
        // knows which kind of load it was. A new task is built for every load, with currentTagId
        // as its single parameter.
        FlushFlag = type;
        new RelateTagsFlushTask(this, handler).init(FlushFlag, flushList, listData).execute(currentTagId);
    }

    protected void onFlushListView() {
        // Ends the footer's loading state, then binds the new list and sets the scroll position.
        listView.onFooterLoadComplete();
        adapter.setListData(listData);
        adapter.notifyDataSetChanged();
        setListViewSelection();
    }

    private void setListViewSelection() {
        int x = 0, y = 0;
        // Footer loads return to the offsets the list recorded, unless either offset is -1. Full
        // loads, and footer loads with no recorded offset, scroll to the top at (0,0).
        if (FlushFlag == ListFlushType.FooterAddList) {
            if (listView.scrolledX != -1 && listView.scrolledY != -1) {
                x = listView.scrolledX;
                y = listView.scrolledY;
            }
        }
        listView.scrollTo(x, y);
    }

    protected void onFlushListViewFail() {
        listView.onFooterLoadComplete();
    }

    private class InnerHandler extends BaseHandler {

        public InnerHandler(Context ct) {
            super(ct);
        }

        @Override
        public void handleSelfMsg(Message msg) {
            // A load that ends after onDestroy finds no list left to fill.
            if (msg.what == App.FlushView && msg.obj != null && listView != null) {
                // The task's list replaces listData, so the next footer load reads its last item
                // from this list and appends to it.
                listData = (List<DetailInfo>) msg.obj;
                onFlushListView();

                // The related tags come from the same response that the flusher kept for this
                // load.
                List<TagInfo> tagList = flushList.getReqresult().getTagList();
                initTagsLayout(tagList);
            }
        }

        @Override
        public void failMsgCallback() {
            // A failed load only ends the footer's loading state; the list keeps its rows.
            if (listView != null) {
                onFlushListViewFail();
            }
        }
    }

    /**
     * 相关标签
     * @param tags
     */
    protected void initTagsLayout(List<TagInfo> tags) {
        View recommandTagsLayout = findViewById(R.id.recommand_tags);
        // An empty or null list hides the whole related-tags panel. Otherwise a new TagLayout
        // refills the tag view with at most TagLayout.MAX_TAG_NUM tags.
        if (tags != null && tags.size() != 0) {
            recommandTagsLayout.setVisibility(View.VISIBLE);
            // One listener is shared by all tag views.
            if (tagClickListener == null) {
                tagClickListener = new TagClickListener();
            }
            AutoReSizeView view = (AutoReSizeView) findViewById(R.id.layout_tags);
            TagLayout tagLayout = new TagLayout(view);
            tagLayout.setTagLayout(tags, tagClickListener);
        } else {
            recommandTagsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 标签点击事件
     * 
     */
    private class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (islogined) {
                // TagLayout stores the tag id as the view id and the name as the view tag, so both
                // are read back here to build the new TagInfo.
                TextView view = (TextView) v;
                TagInfo info = new TagInfo();
                info.setId(String.valueOf(view.getId()));
                info.setName(String.valueOf(view.getTag()));
                // Reloads this screen for the clicked tag instead of opening another.
                initByTagInfo(info);
            } else {
                showControlDialog();
            }
        }
    }
}
