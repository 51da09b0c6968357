/*
 * Shows a private conversation with one user, whose UserInfo arrives as the "extra" intent extra,
 * and lets the current user send messages with an emoji panel. The list is loaded through
 * PrivateInfoFlushTask and is also refreshed by a timer that asks for newer messages. Each task
 * returns its merged list through InnerHandler, which swaps it into listData and redraws via
 * onFlushView. Sending goes through PostPrivateMsgTask; on success the sent text is appended
 * locally with the current user's info instead of reloading. FlushFlag, shared by loading and
 * redrawing, decides whether a load replaces or appends.
 */
package com.zaltador.square2.activity.privateMsg;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zaltador.square2.App;
import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseActivity;
import com.zaltador.square2.activity.BaseHandler;
import com.zaltador.square2.components.CustomProgressDialog;
import com.zaltador.square2.components.ExpressionEdit.ExpressionEditView;
import com.zaltador.square2.components.ListviewByHeader;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.service.TextHandle.TextTransferServ;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.utils.UserInfoUtil;
import com.zaltador.square2.vo.privatemsg.PostPrivateMsg;
import com.zaltador.square2.vo.privatemsg.PrivateDetail;
import com.zaltador.square2.vo.user.UserDetailInfo;
import com.zaltador.square2.vo.user.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PrivateInfoListActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "PrivateInfoListActivity";

	private Timer timer;
	private ReflashTimerTask timerTask;

	/**
	 * Frequency is in minutes; for example, a value of 5 gives 5 * 60 * 1000 = 300000 ms between
	 * refreshes.
	 */
	private final int ReflashFreq = App.Config.Frequency * 60 * 1000;
	private CustomProgressDialog dialog;
	private InnerHandler handler;

	private TextTransferServ textTransferServ;

	/**
	 * Starts as a full reload; once the list header is tapped, it stays HeaderAddList for every
	 * later load.
	 */
	private ListFlushType FlushFlag = ListFlushType.FlushFullList;

	private PrivateInfoListFlush listFlush;
	private List<PrivateDetail> listData = new ArrayList<PrivateDetail>();

	private PrivateInfoListAdapter adapter;
	private ListviewByHeader listview;
	private CheckBox btnAddExpress;
	private Button btnPost;
	private EditText inputText;
	private LinearLayout layoutButtom;
	private View expressEditView;
	/**
	 * Tracks whether expressEditView is currently a child of layoutButtom, so it is never added
	 * twice; adding a view that already has a parent throws.
	 */
	private boolean isLayoutAttached = false;

	private UserInfo toUserInfo;

	/**
	 * Filled by setUseInfo the first time a message is sent successfully.
	 */
	private UserInfo mySelfInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// toUserInfo is set only in initBaseView, which finishes the activity when the extra is
		// missing; in that case nothing below is set up.
		if (toUserInfo == null) {
			return;
		}

		// handler must exist before listFlush and the first task are created, since both post
		// their results to it.
		handler = new InnerHandler(ctx);

		listFlush = new PrivateInfoListFlush(ctx, handler);
		listFlush.setToUserId(toUserInfo.getId());
		listFlush.setOrderBy(2);

		initListView();
		getPrivateListData();
		startReflashTask();

		textTransferServ = TextTransferServ.getInstance(ctx);
		initExpressEditView();
	}

	private void initExpressEditView() {
		ExpressionEditView expressView = new ExpressionEditView(ctx, textTransferServ.getTextNameMap());
		expressView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 选择的表情名称
				String tagName = (String) view.getTag();
				// The clicked item's tag holds the expression name, which is appended as text to
				// the input box.
				Editable edit = inputText.getText().append(tagName);
				
				// 将光标移动到末尾
				inputText.setSelection(edit.length());
			}
		});

		expressEditView = expressView.getEditView();
	}

	@Override
	protected void onDestroy() {
		// timer is null when onCreate returned early, so there is nothing to cancel.
		if (timer != null) {
			stopReflashTask();
		}
		super.onDestroy();
	}

	private void initListView() {
		adapter = new PrivateInfoListAdapter(ctx, toUserInfo);

		listview = (ListviewByHeader) findViewById(R.id.listviewByHeader1);
		listview.setOnHeaderClickListener(new ListviewByHeader.OnHeaderClickListener() {

			@Override
			public void OnClick(View v) {
				// This load and every later one append messages newer than the last one held.
				FlushFlag = ListFlushType.HeaderAddList;
				getPrivateListData();
			}
		});
		listview.setAdapter(adapter);
	}

	private void getPrivateListData() {
		// onFlushView dismisses this dialog when the task's result comes back.
		showBusyDialog(getString(R.string.square_data_loading));

		if (FlushFlag == ListFlushType.HeaderAddList) {
			// Puts the list header into its loading state; onFlushView calls onLoadComplete to end
			// it.
			listview.prepareLaod();
		}

		new PrivateInfoFlushTask(this, handler).init(listFlush, listData).execute(FlushFlag);
	}

	@Override
	protected int getMainContentLayout() {
		return R.layout.square_private_msg_deatail_list;
	}

	@Override
	protected void initBaseView() {
		toUserInfo = (UserInfo) getIntent().getSerializableExtra("extra");
		if (toUserInfo == null) {
			finish();
			return;
		}

		setTitlBarTitle(toUserInfo.getUsername());
		setTitlBarLeftBtn(R.drawable.square_title_bar_btn_back, this);
	}

	@Override
	protected void setListener() {
		layoutButtom = (LinearLayout) findViewById(R.id.layout_buttom);
		btnAddExpress = (CheckBox) findViewById(R.id.btn_add_expression);
		btnAddExpress.setOnClickListener(this);

		btnPost = (Button) findViewById(R.id.btn_post);
		btnPost.setOnClickListener(this);

		inputText = (EditText) findViewById(R.id.et_input_bar);
		inputText.setOnClickListener(this);
		inputText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The post button is enabled only while the input holds text, so clearing the
				// input after a successful post disables it again.
				if (s.toString().length() > 0) {
					btnPost.setEnabled(true);
				} else {
					btnPost.setEnabled(false);
				}
			}
		});
	}

	protected void showBusyDialog(String msg) {
		// A new non-cancelable dialog is created on each call; dimissDialog dismisses it and drops
		// the reference.
		dialog = CustomProgressDialog.createCustomDialog(this);
		dialog.setCancelable(false);
		dialog.setContentMsg(msg);
		dialog.show();
	}

	protected void dimissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.btn_add_expression:
			onAddExpressClick();
			break;
		case R.id.et_input_bar:
			onQuestionInputClick();
			break;
		case R.id.btn_post:
			postPrivateMsg();
			break;
		}
	}

	private void onQuestionInputClick() {
		if (isLayoutAttached) {
			// Tapping the input closes the emoji panel and unchecks its button so both stay in
			// step.
			btnAddExpress.setChecked(false);
			layoutButtom.removeView(expressEditView);
			isLayoutAttached = false;
		}
	}

	private void onAddExpressClick() {
		// Hides the keyboard, then adds or removes the emoji panel in layoutButtom.
		CommonUtil.hideInputWindow(this);

		if (isLayoutAttached) {
			layoutButtom.removeView(expressEditView);
			isLayoutAttached = false;
		} else {
			layoutButtom.addView(expressEditView);
			isLayoutAttached = true;
		}
	}

	private void postPrivateMsg() {
		PostPrivateMsg msg = new PostPrivateMsg();
		msg.uid = toUserInfo.getId();
		msg.content = inputText.getText().toString();

		// Only the peer id and the text are filled in here; the task adds the session id.
		new PostPrivateMsgTask(this, handler).execute(msg);
	}

	private void onFlushView() {
		dimissDialog();

		if (FlushFlag == ListFlushType.HeaderAddList) {
			// Ends the header loading state started by prepareLaod.
			listview.onLoadComplete();
		}

		// The adapter holds this same list object, so later changes to it show on the next notify.
		adapter.setListData(listData);
		adapter.notifyDataSetChanged();

		int index = listData.size();
		// Scrolls to position listData.size(), the far end of the list, where appended and sent
		// messages go.
		listview.setSelection(index);
	}

	private class InnerHandler extends BaseHandler {
		public InnerHandler(Context ct) {
			super(ct);
		}

		@Override
		public void handleSelfMsg(Message msg) {
			if (msg.what == App.FlushViewReady) {
				// The task's merged list replaces the activity's list; later tasks start from this
				// one.
				listData = (List<PrivateDetail>) msg.obj;
				onFlushView();
				
			} else if (msg.what == App.PostNewPrivateSucc) {
				setUseInfo();

				PrivateDetail detail = new PrivateDetail();
				// Epoch milliseconds as a string, the format the adapter parses with
				// Long.parseLong.
				detail.addtime = String.valueOf(new Date().getTime());
				Editable edit = inputText.getText();
				detail.content = edit.toString();
				detail.setUserInfo(mySelfInfo);

				listData.add(detail);

				onFlushView();
				// Cleared only after the text was copied into detail.content.
				edit.clear();
			}
		}

		@Override
		public void failMsgCallback() {
			// Also redraws on failure, so the busy dialog and the header loading state are ended.
			onFlushView();
		}
	};

	private void setUseInfo() {
		// Worked out once and reused for every later sent message.
		if (mySelfInfo == null) {
			// 取用户发言的记忆位置
			if (listData != null && listData.size() > 0) {
				PrivateDetail detail = listData.get(listData.size() - 1);
				UserInfo info = detail.getUserInfo();

				// The last message is taken as the current user's own when its user differs from
				// the peer.
				if (!toUserInfo.equals(info)) {
					mySelfInfo = info;
					return;
				}
			}

			// 构造userinfo
			mySelfInfo = new UserInfo();

			// 第一步存储
			UserDetailInfo info = UserInfoUtil.getUserInfoObject(ctx);
			if (info != null) {
				mySelfInfo.setFace(info.getFaceUrl());
				mySelfInfo.setId(info.getUid());
				mySelfInfo.setUsername(info.getUserName());
			} else {
				// 第二步存储
				SharePrefHelper pref = SharePrefHelper.getInstance(ctx);
				// Falls back to stored preferences, with empty strings when they are missing; no
				// face URL is set on this path.
				String uid = pref.readData("userId", "");
				mySelfInfo.setId(uid);
				String uname = pref.readData("nickName", "");
				mySelfInfo.setUsername(uname);
			}
		}
	}

	private class ReflashTimerTask extends TimerTask {
		@Override
		public void run() {
			App.debugLog(TAG, "ReflashTask run");
			// Each run asks for messages newer than the last one held, starting from the
			// activity's current listData.
			new PrivateInfoFlushTask(PrivateInfoListActivity.this, handler).init(listFlush, listData).execute(ListFlushType.HeaderAddList);
		}
	}

	private void startReflashTask() {
		timerTask = new ReflashTimerTask();
		// A daemon timer, so it does not keep the process alive; the first run comes after one
		// full period.
		timer = new Timer(true);
		timer.scheduleAtFixedRate(timerTask, ReflashFreq, ReflashFreq);
	}

	private void stopReflashTask() {
		// Both the timer and the task are cancelled and dropped, so no further refreshes run after
		// the activity is destroyed.
		timer.cancel();
		timer = null;
		timerTask.cancel();
		timerTask = null;
	}
}
