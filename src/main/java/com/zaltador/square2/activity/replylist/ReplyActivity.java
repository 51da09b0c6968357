/*
 * Runs a text entry screen that posts either a reply to an ask or, when started with the
 * "post_repaste" action, a forward of a given post. onCreate reads the intent into the input box
 * and then builds the expression panel, whose picks are appended to the text. The title bar's
 * right button sends the text through PostReplyTask or NewPostTask and closes the screen at once
 * with a result code. A flag tracks whether the expression panel is attached to the bottom layout.
 */
package com.zaltador.square2.activity.replylist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseActivity;
import com.zaltador.square2.activity.BaseHandler;
import com.zaltador.square2.activity.post.NewPostTask;
import com.zaltador.square2.activity.replylist.task.PostReplyTask;
import com.zaltador.square2.components.ExpressionEdit.ExpressionEditView;
import com.zaltador.square2.service.TextHandle.TextTransferServ;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.vo.askview.DetailInfo;
import com.zaltador.square2.vo.question.QuestionInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * 回复界面
 */
public class ReplyActivity extends BaseActivity implements View.OnClickListener {
	private EditText inputBar;
	private String currentAskId;
	private InnerHandler handler;
	private CheckBox btnAddExpress;
	private LinearLayout layoutButtom;
	private TextTransferServ textTransferServ;
	private View expressEditView;
	/**
	 * True only while expressEditView is a child of layoutButtom. It is checked before adding, so
	 * the same view is never added twice, which Android rejects for a view that already has a
	 * parent.
	 */
	private boolean isLayoutAttached = false;
	private String actionString;
	private DetailInfo detailInfo = null;//for forward

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.handler = new InnerHandler(ctx);

		// handleIntent writes into inputBar, which is assigned in initBaseView, so initBaseView
		// must have run first.
		handleIntent();
		textTransferServ = TextTransferServ.getInstance(ctx);
		initExpressEditView();
	}
	
	private void handleIntent() {
		Intent intent = getIntent();//get askid
		actionString = intent.getAction();
		
		if(actionString!=null && actionString.equals("post_repaste")){
			setTitlBarTitle("转发");
			detailInfo = (DetailInfo)intent.getSerializableExtra("extra_deatil");
			// detailInfo must be present for this action. If that post is itself a forward, its
			// own text is prefilled; otherwise a default sharing text is used.
			boolean isforward = (detailInfo.getSourcAaskId() != null && detailInfo.getParentInfo() != null);
			if(isforward) {
				inputBar.setText(detailInfo.getContent());

			} else {
				inputBar.setText("转发分享");
			}
			
		}
		currentAskId = intent.getStringExtra("extra_askId");

		String replyUserName = intent.getStringExtra("extra_reply_user");
		// A reply target name is appended as a styled span after any prefilled text.
		if(replyUserName!=null){
			SpannableString ss = CommonUtil.getBlueString(ctx, replyUserName);
			inputBar.append(ss);
		}		
	}

	private void initExpressEditView() {
		ExpressionEditView expressView = new ExpressionEditView(ctx,
				textTransferServ.getTextNameMap());
		expressView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each expression item's tag holds its text name. It is appended to the input, and
				// the cursor moves to the end.
				String tagName = (String) view.getTag();
				Editable edit = inputBar.getText().append(tagName);
				inputBar.setSelection(edit.length());
			}
		});
		expressEditView = expressView.getEditView();
	}

	@Override
	protected int getMainContentLayout() {
		return R.layout.square_reply_view;
	}
	
	@Override
	protected void initBaseView() {
		setTitlBarTitle("回应");
		setTitlBarLeftBtn(R.drawable.square_title_bar_btn_back, this);
		TextView btnReplyPost = setTitlBarRightBtn(R.drawable.square_title_bar_btn_default, this);
		btnReplyPost.setText(R.string.square_post_messgae);
		
		inputBar = (EditText) findViewById(R.id.et_reply_content);
		inputBar.setOnClickListener(this);
		
		btnAddExpress = (CheckBox) findViewById(R.id.btn_add_expression);
		btnAddExpress.setOnClickListener(this);
		layoutButtom = (LinearLayout) findViewById(R.id.layout_buttom);
	}
	
	@Override
	protected void setListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_right://post reply
			onPostReply();
			break;
		case R.id.btn_top_left://return
			finish();
			break;
		case R.id.btn_add_expression: //表情
			onAddExpressClick();
			break;
		case R.id.et_reply_content://输入框点击事件
			onQuestionInputClick();
			break;
		}

	}

	private void onPostReply() {
		Editable edit = this.inputBar.getText();
		String contentString = edit.toString();
		if(actionString!=null && actionString.equals("post_repaste")){
			postForward(contentString);
		}else{
			postReply(contentString);
		}
	}
	private void postReply(String ama) {
		// Empty text only shows a toast and keeps the screen open. Otherwise the post runs
		// asynchronously, and the screen closes with result 2 without waiting for it.
		if (ama.length() == 0) {
			CommonUtil.showToast(ctx, "请您输入回复的内容...");
		} else {//回复或者提问
			MobclickAgent.onEvent(ctx, "square_user_active", "回复或者提问");
			PostReplyTask postTask = new PostReplyTask(this, handler);
			postTask.execute(currentAskId, ama);
			setResult(App.Result_Post_New_Reply);
			finish();
		}
	}
	//转发分享
	private void postForward(String ama) {
		MobclickAgent.onEvent(ctx, "square_user_active", "转发");
		// Prefixes the text with the forwarded author: author "bob" and text "hi" give "//@bob
		// :hi". Empty text uses the default sharing words instead.
		if(ama.length() == 0){
			ama = "//@"+detailInfo.getUsername() + " :转发分享";
		}else{
			ama = "//@"+detailInfo.getUsername() + " :"+ ama;
		}
		QuestionInfo questionInfo = setPostForwardParams(ama);
		NewPostTask newPostTask = new NewPostTask(this, handler);
		newPostTask.setEnableHistory(false);
		newPostTask.execute(questionInfo);
		setResult(App.Result_Post_New_Question);
		finish();
	}
	/**
	 * Copies the tags, target user and group from detailInfo, and uses the forwarded post's id as
	 * the parent ask id.
	 */
	private QuestionInfo setPostForwardParams(String ama){
		QuestionInfo questionInfo = new QuestionInfo();
		questionInfo.setTagsId(detailInfo.getTags());
		questionInfo.setToUserId(detailInfo.getUserid());
		questionInfo.setTagsname(detailInfo.getTagsName());
		questionInfo.setParentaskid(detailInfo.getId());
		questionInfo.setGroupsId(detailInfo.getGroupId());
		questionInfo.setPushAroundUser("-");
		questionInfo.setContent(ama);
		
		return questionInfo;
	}

	private void onQuestionInputClick() {
		// 点击输入框时收起表情框
		if (isLayoutAttached) {
			btnAddExpress.setChecked(false);
			layoutButtom.removeView(expressEditView);
			isLayoutAttached = false;
		}
	}

	private void onAddExpressClick() {
		// Hides the soft keyboard before toggling the panel.
		CommonUtil.hideInputWindow(this);
		if (isLayoutAttached) {
			layoutButtom.removeView(expressEditView);
			isLayoutAttached = false;
		} else {
			layoutButtom.addView(expressEditView);
			isLayoutAttached = true;
		}
	}

	private class InnerHandler extends BaseHandler {

		public InnerHandler(Context ctx) {
			super(ctx);
		}

		@Override
		public void failMsgCallback() {

		}

		@Override
		public void handleSelfMsg(Message message) {

		}

	}

}
