/*
 * Lets the user pick up to three help targets, either groups from a server-loaded list or users
 * found by typing, shows them as chips in a SequenceGroup, and returns them as ReqHelpInfo items.
 * On create, a handler loads stored users for local suggestions, targets passed in the "extra"
 * intent value are decoded into chips, and GetGroupListTask fills the group list. Typing swaps the
 * list to the user-filter adapter. A filter with no matches starts GetUserInfoTask, whose results
 * arrive through InnerHandler. Confirming encodes the chips, saves users fetched from the server,
 * and sets the result.
 */
package com.zaltador.square2.activity.post.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseActivity;
import com.zaltador.square2.activity.BaseHandler;
import com.zaltador.square2.components.RichEditText.AutoScrollView;
import com.zaltador.square2.components.RichEditText.SequenceGroup;
import com.zaltador.square2.components.RichEditText.SequenceItem;
import com.zaltador.square2.db.dao.UserInfoDao;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.vo.ReqHelpInfo;
import com.zaltador.square2.vo.group.GroupInfo;
import com.zaltador.square2.vo.user.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class EditGroupsActivity extends BaseActivity implements View.OnClickListener, Filter.FilterListener {

    /**
     * Receives the results of the database runnable, GetGroupListTask and GetUserInfoTask; both
     * async tasks are handed this instance.
     */
    private InnerHandler handler;
    private SequenceGroup seqGroup;
    private ListView listView;
    private GroupListAdapter groupAdapter;// 初始列表
    private UserListAdapter autoAdapter; // 筛选列表
    /**
     * Whichever of the two adapters is attached to listView. The item click listener reads
     * positions against it, so restoreListview and setListViewAfterFilter must keep it in step
     * with the list.
     */
    private MultiSelectAdapter adapter; // 当前视图
    private View headerLabelView;
    private ProgressBar loadingImg;

    /**
     * Latest text from the chip group's input field. The text watcher sets it and onFilterComplete
     * reads it once filtering finishes.
     */
    private CharSequence inputSequence;
    /**
     * Only one server suggestion lookup is tracked at a time; a running one is cancelled before a
     * new one starts.
     */
    private GetUserInfoTask autoTextTask;

    private List<UserInfo> localAutoTextList = new ArrayList<UserInfo>(0); // 本地筛选数据
    /**
     * Every user list the server returns while this screen is open is appended here, and
     * finish(ArrayList) writes it to the database.
     */
    private List<UserInfo> newAutoTextList = new ArrayList<UserInfo>(0); // 最新筛选数据
    private HashSet<String> inputStrings = new HashSet<String>(); // 本地查找失败的关键字
    /**
     * Chips are counted without the input field, and a click is refused once the count equals
     * this.
     */
    private static final int MaxSelectNumber = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new InnerHandler(ctx);
        // The database read is posted to the handler, so it runs later rather than inside
        // onCreate. Its result comes back as GetDBUserInfoSucc, which hides the progress bar.
        handler.post(new GetUserInfoFromDB());

        // Stays visible until a handler message clears it.
        setBusyState();

        // Targets chosen earlier arrive under the same "extra" key that finish(ArrayList) writes,
        // so reopening the screen restores the chips.
        ArrayList<ReqHelpInfo> helpInfos = (ArrayList<ReqHelpInfo>) getIntent().getSerializableExtra("extra");
        setSequenceGroupByHelpInfo(helpInfos);

        // Called with no page argument, so the request carries only the page size and the area id.
        new GetGroupListTask(this, handler, groupAdapter).execute();
    }

    private void setSequenceGroupByHelpInfo(ArrayList<ReqHelpInfo> helpInfos) {
        // Null or empty input leaves the chip group untouched.
        if (null != helpInfos && 0 != helpInfos.size()) {
            List<SequenceItem> seqlist = ReqHelpTransfer.decodeReqInfo(helpInfos);
            seqGroup.addItem(seqlist);
        }
    }

    @Override
    protected int getMainContentLayout() {
        return R.layout.square_groups_edit_view;
    }

    @Override
    protected void initBaseView() {
        setTitlBarTitle("选择求助对象");
        setTitlBarLeftBtn(R.drawable.square_title_bar_btn_back, this);
        setTitlBarRightBtn("确定", this);

        headerLabelView = findViewById(R.id.tv_label);

        groupAdapter = new GroupListAdapter(ctx);
        adapter = groupAdapter;
        autoAdapter = new UserListAdapter(ctx);
        // Starts as an empty list; the database load replaces it through setOrigList.
        autoAdapter.setOrigList(localAutoTextList); // default first

        listView = (ListView) findViewById(R.id.list_groups);
        // Attaches the group adapter and shows the header label, the same state used whenever the
        // input is empty.
        restoreListview();
        loadingImg = (ProgressBar) findViewById(R.id.progressBar);

        AutoScrollView scrollView = (AutoScrollView) findViewById(R.id.autoScrollView1);
        scrollView.startScroll();

        seqGroup = (SequenceGroup) findViewById(R.id.sequenceGroup1);
        seqGroup.setMaxEms(6);
    }

    private void setBusyState() {
        loadingImg.setVisibility(View.VISIBLE);
    }

    private void clearBusyState() {
        loadingImg.setVisibility(View.GONE);
    }

    private void restoreListview() {
        if (null != headerLabelView) {
            headerLabelView.setVisibility(View.VISIBLE);
        }
        adapter = groupAdapter;
        listView.setAdapter(groupAdapter);
        listView.invalidate();
    }

    /**
     * Hides the header and points both the list and the adapter field at the user suggestions;
     * this runs on every nonempty text change.
     */
    private void setListViewAfterFilter() {
        if (null != headerLabelView) {
            headerLabelView.setVisibility(View.GONE);
        }
        adapter = autoAdapter;
        listView.setAdapter(autoAdapter);
        listView.invalidate();
    }

    @Override
    public void onFilterComplete(int count) {
        // count -->> 筛选数量
        if (count < 1 && inputSequence.length() != 0) {
            if (!inputStrings.contains(inputSequence)) {
                // A lookup still running for older text is cancelled and dropped before the new
                // one starts.
                if (null != autoTextTask && autoTextTask.isRunning()) {
                    autoTextTask.cancel(true);
                    autoTextTask = null;
                }
                setBusyState();
                autoTextTask = new GetUserInfoTask(ctx, handler);
                autoTextTask.execute(inputSequence.toString());
            }
        }
    }

    @Override
    protected void setListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    CommonUtil.hideInputWindow(EditGroupsActivity.this);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // A null value, from an adapter of neither expected type, ends the click with no
                // change.
                Serializable itemValue = getItemValue(adapter, position);
                if (null == itemValue) {
                    return;
                }

                SequenceItem item = getSequenceItem(itemValue, position);

                // The input field counts as an item when present, so it is subtracted. With three
                // chips plus the field, getItemCount gives 4, count becomes 3, and enableClick
                // refuses with a toast.
                int count = seqGroup.getItemCount();
                if (seqGroup.hasEditText()) {
                    count--;
                }
                if (enableClick(count)) {
                    // Adds the item only when seqGroup reports it is not already present.
                    if (!seqGroup.isItemExited(item)) {
                        seqGroup.addItem(item);
                    }
                }
                // User items carry canRemove false. Picking a suggestion therefore returns the
                // list to groups and clears the typed text, even when the limit blocked the add.
                if (!item.canRemove) {
                    restoreListview();
                    seqGroup.clearInput();
                }
            }

            public Serializable getItemValue(MultiSelectAdapter adapter, int position) {
                Serializable v = null;
                if (adapter instanceof GroupListAdapter) {
                    v = (GroupInfo) adapter.getItem(position);
                } else if (adapter instanceof UserListAdapter) {
                    v = (UserInfo) adapter.getItem(position);
                }
                return v;
            }

            public SequenceItem getSequenceItem(Serializable itemValue, int position) {

                SequenceItem item = new SequenceItem();
                // The id is the list position, not the server id; the server id is kept in other.
                item.id = String.valueOf(position);

                if (itemValue instanceof GroupInfo) {
                    GroupInfo group = (GroupInfo) itemValue;
                    item.name = group.getGroupName();
                    item.other = group.getId();
                    item.tag = group.getFirstTagName();
                } else if (itemValue instanceof UserInfo) {
                    UserInfo user = (UserInfo) itemValue;
                    item.name = user.getUsername();
                    item.other = user.getId();
                    // canRemove false marks a user, and ReqHelpTransfer.encodeReqInfo maps such an
                    // item to UserId instead of groupId.
                    item.canRemove = false;
                }
                return item;
            }

            private boolean enableClick(int count) {
                boolean flag = true;
                if (count == MaxSelectNumber) {
                    flag = false;
                    CommonUtil.showToast(ctx, "最多只能选" + MaxSelectNumber + "个对象");
                }
                return flag;
            }

        });

        seqGroup.setEditTextKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_DEL:
                    // Only the key-down half of a delete is handled; key-up and all other keys
                    // return false and pass through.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        return handleDeleteKey(v);
                    }
                }
                return false;
            }

            private boolean handleDeleteKey(View v) {
                boolean hasHandle = false;
                if (v instanceof EditText) {
                    EditText edit = (EditText) v;
                    String text = edit.getText().toString();
                    // Delete on an empty field removes the child at index count - 2, the one just
                    // before the last; with three children that is index 1. With one child or
                    // none, nothing is removed and the key is not consumed.
                    if (text.length() <= 0) {
                        int count = seqGroup.getChildCount();
                        if (count > 1) {
                            seqGroup.removeItem(count - 2);
                            hasHandle = true;
                        }
                    }
                }
                return hasHandle;
            }
        });

        seqGroup.setTextWatcher(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputSequence = s;
                // Empty text restores the group list. Any other text filters the users, and the
                // filter result reaches onFilterComplete.
                if (inputSequence.length() > 0) {
                    setListViewAfterFilter();
                    autoAdapter.getFilter().filter(inputSequence, EditGroupsActivity.this);
                } else {
                    restoreListview();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        seqGroup.onReady();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_top_right:
            onConfigCilck();
            break;
        case R.id.btn_top_left:
            finish();
            break;
        }
    }

    private void onConfigCilck() {
        ArrayList<SequenceItem> list = seqGroup.getAll();
        int len = list.size();
        // With no chips the screen stays open and shows a prompt.
        if (len == 0) {
            CommonUtil.showToast(ctx, "请选择求助的组织");
        } else {
            ArrayList<ReqHelpInfo> helpInfos = ReqHelpTransfer.encodeReqInfo(list);
            finish(helpInfos);
        }
    }

    /**
     * Users fetched from the server during this screen are stored locally before returning.
     */
    private void finish(ArrayList<ReqHelpInfo> helpInfos) {
        Intent i = new Intent();
        i.putExtra("extra", helpInfos);

        // Only users fetched from the server during this screen are written. The save runs as a
        // separate task and is not awaited before the screen finishes.
        if (newAutoTextList.size() > 0) {
            new SaveNewUserInfoTask(ctx).execute(newAutoTextList);
        }

        setResult(RESULT_OK, i);
        finish();
    }

    /** 加载本地数据 */
    private class GetUserInfoFromDB implements Runnable {

        @Override
        public void run() {
            // Reads every stored user and posts the list, even a null one, as GetDBUserInfoSucc.
            UserInfoDao userDao = UserInfoDao.getInstance(ctx);
            List<UserInfo> userInfos = userDao.getAllUser();
            if (handler != null) {
                Message msg = handler.obtainMessage(App.GetDBUserInfoSucc, userInfos);
                handler.sendMessage(msg);
            }
        }
    }

    private class InnerHandler extends BaseHandler {

        public InnerHandler(Context ctx) {
            super(ctx);
        }

        @Override
        public void handleSelfMsg(Message msg) {
            switch (msg.what) {
            case App.GetDBUserInfoSucc: // 本地用户数据加载完成
                if (null != msg.obj) {
                    @SuppressWarnings("unchecked")
                    List<UserInfo> userInfos = (List<UserInfo>) msg.obj;
                    // A null result keeps the empty list the adapter already has, but the progress
                    // bar is still hidden.
                    localAutoTextList = userInfos;
                    autoAdapter.setOrigList(localAutoTextList);
                }
                clearBusyState();
                break;
            case App.GetAutoUserTextSucc: // 接口返回新的用户数据
                if (null != msg.obj) {
                    @SuppressWarnings("unchecked")
                    List<UserInfo> userInfos = (List<UserInfo>) msg.obj;
                    // The results are kept for saving on confirm, and are passed to
                    // autoAdapter.updateDataList and redrawn so the current filter view shows
                    // them.
                    newAutoTextList.addAll(userInfos);
                    autoAdapter.updateDataList(userInfos);
                    autoAdapter.notifyDataSetChanged();
                }
                clearBusyState();
                break;
            case App.GetAutoUserTextFail: // 接口返回错误
                // The task supplies the error text from App.getErrMsgByCode as the message object.
                CommonUtil.showToast(ctx, String.valueOf(msg.obj));
                clearBusyState();
                break;
            }
        }

        @Override
        public void failMsgCallback() {
            clearBusyState();
        }
    }
}
