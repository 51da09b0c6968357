/*
 * Screen for writing and sending a post, either a plain post or a help request addressed to chosen
 * helpers, with optional tags, one attached image and inline expression codes. Start-up reads the
 * launching intent (an ACTION_SEND share, an image post, or tag and helper extras) and then offers
 * any saved draft from PostHistoryHandler. A picked image goes from the chooser to
 * PictureHandleActivity, while helper and tag choices come back through onActivityResult and are
 * merged into the input text, the tags label and helpInfo. The bare tag string lives in the tags
 * view's tag, and UploadImgFilePath names the image file that finish() deletes unless publishing
 * cleared it. Sending checks the input, builds a QuestionInfo and hands it to NewPostTask before
 * closing.
 */
package com.zaltador.square2.activity.post;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseActivity;
import com.zaltador.square2.activity.BaseHandler;
import com.zaltador.square2.activity.ObservableScrollView;
import com.zaltador.square2.activity.login.LoginActivity;
import com.zaltador.square2.activity.picture.DeleteImgHandleTask;
import com.zaltador.square2.activity.picture.PictureHandleActivity;
import com.zaltador.square2.activity.post.group.EditGroupsActivity;
import com.zaltador.square2.activity.post.group.ReqHelpTransfer;
import com.zaltador.square2.activity.post.tag.TagsEditActivity;
import com.zaltador.square2.components.ExpressionEdit.ExpressionEditView;
import com.zaltador.square2.components.imgChoser.ImageChoser;
import com.zaltador.square2.components.imgChoser.SuqareImgChooser;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.service.TextHandle.TextTransferServ;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.utils.ImageUtil;
import com.zaltador.square2.utils.SDCardFileUtil;
import com.zaltador.square2.vo.ReqHelpInfo;
import com.zaltador.square2.vo.question.QuestionInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PostActivity extends BaseActivity implements View.OnClickListener,
		View.OnLongClickListener {
	private RadioGroup radioGroup = null;
	private EditText questionInput = null;
	private SuqareImgChooser imgChoser = null;

	/**
	 * True while the expression checkbox is checked; onSizeChanged then shows the expression grid
	 * instead of dismissing the floating window when the layout grows.
	 */
	private boolean isLayoutAttached = false;

	// ////////////////////////////////////

	private TextView helperText;
	private TextView tagsText;
	private Button btnAddImg;
	private ImageView imgPasted;
	private ObservableScrollView scrollView;

	// ////////////////////////////////////

	private FloatingView floatingView;
	private View expressEditView;
	/**
	 * Only its trimmed form ":" is used to split and search the input text; the spaced form builds
	 * the label strings.
	 */
	private final String splitStr = " : ";
	private final String labelHelpString = "求助对象";
	private final String labelTagsString = "标签";
	private final String POST_IMAGE_TAG = "随手拍";

	private TextTransferServ textTransferServ;

	// ////////////////////////////////////

	protected InnerHandler handler;

	/**
	 * Shows a toast for App.GetUserImgFail and ignores every other message; the failure callback
	 * does nothing.
	 */
	private class InnerHandler extends BaseHandler {
		public InnerHandler(Context context) {
			super(context);
		}

		@Override
		public void handleSelfMsg(Message msg) {
			switch (msg.what) {
			case App.GetUserImgFail: {
				CommonUtil.showToast(ctx, "获取图片失败...");
				break;
			}
			default:
				break;
			}
		}

		@Override
		public void failMsgCallback() {

		}
	}

	// ////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new InnerHandler(ctx);
		// The expression view is built before the intent is read, and initByIntent uses radioGroup
		// and tagsText, so the views assigned in setListener must already exist here.
		initExpressEditView();
		initByIntent();
		checkPostHistory();
	}

	private void initByIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		// A share from another app needs a login first. The login screen returns through request
		// 38, where result 8 (login) or 11 (sign-up) resumes the share and result 10 closes this
		// screen.
		if (Intent.ACTION_SEND.equals(action)) {
			if (isLogined()) {
				handleShareReq();
			} else {
				Intent i = new Intent();
				i.setAction("square.intent.action.LoginForShare");
				i.setClass(this, LoginActivity.class);
				startActivityForResult(i, App.Request_Login);
			}
		} else if ("square.intent.action.PostImage".equals(action)) {
			((CompoundButton) radioGroup.findViewById(R.id.btn_to_post))
					.setChecked(true);
			// An image post checks the post button, preselects the image tag and attaches the path
			// passed as "extra" directly, without going through PictureHandleActivity.
			setTagText(POST_IMAGE_TAG);
			onImgChosed(intent.getStringExtra("extra"));
		} else {
			// Any other launch may carry initial tags and a helper list; handleHelperInfo returns
			// early when the list is absent or empty.
			String extraTagNames = intent.getStringExtra("extra_tag_info");
			if (extraTagNames != null)
				setTagText(extraTagNames);

			handleHelperInfo(intent);
		}
	}

	private void checkPostHistory() {
		// A null result means no draft was read.
		final QuestionInfo info = PostHistoryHandler.readPostHistory(ctx);
		if (info != null) {
			DialogControler.showPostHistoryDialog(this,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The first button resends the draft at once, first moving a backup
							// image made near the draft's creation time back into the upload file;
							// the second deletes the draft and its backup image.
							if (which == DialogInterface.BUTTON1) {
								PostHistoryHandler.restoreLastImage(info.getCreateTime());
								publishNewMsg(info);
							} else if (which == DialogInterface.BUTTON2) {
								PostHistoryHandler.deleteHistory(ctx);
							}
						}
					});
		}
	}

	/**
	 * A stored, non-empty access token counts as logged in, as at App start.
	 */
	protected boolean isLogined() {
		String token = SharePrefHelper.getInstance(ctx).readData(
				"accesstoken", null);
		return (token != null && token.length() > 0);
	}

	private void handleShareReq() {
		Intent intent = getIntent();
		// Shared text replaces the input; a shared stream is resolved to a file path and sent
		// through PictureHandleActivity like a chosen image.
		String shareContent = intent.getStringExtra(Intent.EXTRA_TEXT);
		if (shareContent != null) {
			questionInput.setText(shareContent);
		}

		Parcelable parcelable = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (parcelable != null) {
			String path = ImageUtil.Uri2Path(ctx, (Uri) parcelable);
			toRoateImg(path);
		}
	}

	private void initExpressEditView() {
		this.textTransferServ = TextTransferServ.getInstance(ctx);
		ExpressionEditView expressView = new ExpressionEditView(ctx,
				textTransferServ.getTextNameMap());
		// Each grid item's view tag holds the code appended to the input; the cursor is then moved
		// to the end.
		expressView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				String tagName = (String) v.getTag();
				Editable edit = questionInput.getText().append(tagName);
				questionInput.setSelection(edit.length());
			}
		});
		expressEditView = expressView.getEditView();
	}

	private void prepareFinish() {
		// Asks for confirmation only when text has been typed; an attached image alone closes
		// without asking.
		if (questionInput.length() > 0) {
			DialogControler.showQiutDialog(this,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (which == DialogInterface.BUTTON1)
								finish();
						}
					});
		} else {
			finish();
		}
	}

	@Override
	public void finish() {
		if (expressEditView != null) {
			expressEditView = null;
		}
		// floatingView is created in setListener, so finish relies on that having run.
		floatingView.dismiss();
		// Deletes the attached image file unless publishing already cleared the path.
		if (UploadImgFilePath != null) {
			SDCardFileUtil.deleteFile(UploadImgFilePath);
		}

		super.finish();
	}

	@Override
	protected void onStop() {
		floatingView.dismiss();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		imgChoser.destory();
		super.onDestroy();
	}

	// ////////////////////////////////////

	@Override
	protected int getMainContentLayout() {
		return R.layout.square_post_question_view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press is handled, so a held key does not open the quit
		// dialog repeatedly; returning true keeps the default back action from closing the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			prepareFinish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void initBaseView() {
		setTitlBarTitle("发布");
		setTitlBarLeftBtn(R.drawable.square_title_bar_btn_back, this);
		setTitlBarRightBtn(R.drawable.square_title_bar_btn_default, this)
				.setText(R.string.square_post_messgae);
	}

	protected void setListener() {
		// 问题正文
		questionInput = (EditText) findViewById(R.id.et_question_body);
		questionInput
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						CommonUtil.hideInputWindow(PostActivity.this);
					}
				});

		// 求助对象
		helperText = (TextView) findViewById(R.id.tv_help);
		helperText.setOnClickListener(this);
		// 标签
		tagsText = (TextView) findViewById(R.id.tv_tags);
		tagsText.setOnClickListener(this);

		// 添加图片
		btnAddImg = (Button) findViewById(R.id.btn_add_img);
		btnAddImg.setOnClickListener(this);
		imgPasted = (ImageView) findViewById(R.id.iv_add_img);
		imgPasted.setOnLongClickListener(this);

		// 图片选择器
		imgChoser = new SuqareImgChooser(this);

		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		// The helper label is shown only in help mode; switching back to post hides it but keeps
		// helpInfo, which publishNewMsg ignores outside help mode.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						if (checkedId == R.id.btn_to_help) {
							helperText.setVisibility(View.VISIBLE);
						} else if (checkedId == R.id.btn_to_post) {
							helperText.setVisibility(View.GONE);
						}
					}
				});

		floatingView = new FloatingView(ctx);
		scrollView = (ObservableScrollView) findViewById(R.id.layout_scroll);
		scrollView.setOnScrollListener(new ObservableScrollView.ScrollViewListener() {
			public void onScrollChanged(ObservableScrollView scrollView, int x,
					int y, int oldx, int oldy) {
			}

			// Heights are compared only after a first layout (oldh > 0). A shrink scrolls the form
			// by the input's height and reopens the floating bar at the new bottom edge h with
			// this activity as its button listener; a growth adds the expression grid at h if the
			// expression box is checked, otherwise closes the bar.
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				if (oldh > 0) {
					if (h < oldh) {
						scrollView.scrollBy(0, questionInput.getHeight());
						floatingView.dismiss();
						floatingView.show(R.layout.square_express_win, 0, h);
						floatingView.addChildListener(PostActivity.this);
					} else if (h > oldh) {
						if (isLayoutAttached) {
							floatingView.addSubView(expressEditView, 0, h);
						} else {
							floatingView.dismiss();
						}
					}
				}
			}
		});
	}

	/**
	 * The expression button returns before the floating window is dismissed and the keyboard
	 * hidden, since onAddExpressionClick manages both itself; every other button closes both
	 * first.
	 */
	public void onClick(View v) {
		// 表情选择框的按钮处理
		if (v.getId() == R.id.btn_add_expression) {
			onAddExpressionClick(v);
			return;
		}

		// 悬浮窗口
		floatingView.dismiss();
		// 软键盘消失
		CommonUtil.hideInputWindow(this);

		switch (v.getId()) {
		case R.id.btn_top_right: {
			onPostQuestion();
			break;
		}
		case R.id.btn_top_left: {
			prepareFinish();
			break;
		}
		case R.id.btn_add_img: {
			onImgClick();
			break;
		}
		case R.id.tv_help: {
			onHelperClick();
			break;
		}
		case R.id.tv_tags: {
			onAddTagsClick();
			break;
		}
		default:
			break;
		}
	}

	private void onAddExpressionClick(View v) {
		if (v instanceof CheckBox) {
			CheckBox cb = (CheckBox) v;
			// Checking sets the flag and hides the keyboard, so that when the layout next grows
			// onSizeChanged adds the expression grid; unchecking closes the floating window and
			// brings the keyboard back.
			if (cb.isChecked()) {
				isLayoutAttached = true;
				CommonUtil.hideInputWindow(PostActivity.this);
			} else {
				isLayoutAttached = false;
				floatingView.dismiss();
				CommonUtil.popupInputWindow(ctx);
			}
		}
	}

	private void onPostQuestion() {
		// Checks run in order: empty text, any '&', then in help mode a chosen helper and text
		// after the first ':'. The first failing check shows its toast and nothing is sent.
		final String input = questionInput.getText().toString();
		if (input.length() == 0) {
			CommonUtil.showToast(ctx, "请填写发布的内容");
		} else if (input.indexOf("&") > -1) {
			CommonUtil.showToast(ctx, "发布内容含有非法字符");
		} else if (radioGroup.getCheckedRadioButtonId() == R.id.btn_to_help
				&& helpInfo == null) {
			CommonUtil.showToast(ctx, "请选择求助的对象");
		} else if (radioGroup.getCheckedRadioButtonId() == R.id.btn_to_help
				&& !checkProblemForHelp(input)) {
			CommonUtil.showToast(ctx, "请输入你的求助问题");
		} else {
			MobclickAgent.onEvent(ctx, "square_user_active", "回复或者提问");
			// With high-quality images on and Wi-Fi not enabled in App.Config, the user must
			// confirm before sending; cancelling keeps the screen open.
			if (App.Config.IsImgHightQuanity && !App.Config.WifiConnEnable) {
				DialogControler.showUploadAlertDialog(this,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (which == DialogInterface.BUTTON1) {
									publishNewMsg(input);
								}
							}
						});
			} else {
				publishNewMsg(input);
			}
		}
	}

	/**
	 * Splits on ":" with String.split, which drops trailing empty parts, and needs a non-blank
	 * second part. For example "Ann: fix this" gives ["Ann", " fix this"] and passes, while "Ann:"
	 * gives ["Ann"] and fails.
	 */
	private boolean checkProblemForHelp(String input) {
		String[] list = input.split(splitStr.trim());
		if (list.length >= 2 && list[1] != null && !"".equals(list[1].trim()))
			return true;
		else
			return false;
	}

	private void publishNewMsg(String msg) {
		// Tag and user ids start blank; only help mode fills the group and user ids from helpInfo.
		QuestionInfo info = new QuestionInfo();
		String sid = SharePrefHelper.getInstance(ctx).readData("sessionId",
				null);
		info.setSid(sid);
		info.setTagsId("");
		info.setToUserId("");
		String tags = getTagText();
		// A visible image adds POST_IMAGE_TAG once: tags "a" become "a," followed by
		// POST_IMAGE_TAG, and empty tags become just POST_IMAGE_TAG.
		if (imgPasted.getVisibility() == View.VISIBLE) {
			if (!tags.contains(POST_IMAGE_TAG)) {
				if (tags.length() > 0)
					tags += ",";
				tags += POST_IMAGE_TAG;
			}
		}
		info.setTagsname(tags);

		// 透传区域时，用 “-” 标示
		info.setPushAroundUser("-");
		info.setContent(msg);
		if (radioGroup.getCheckedRadioButtonId() == R.id.btn_to_help) {
			if (helpInfo != null) {
				if (helpInfo.groupId != null) {
					info.setGroupsId(helpInfo.groupId);
				}

				if (helpInfo.UserId != null) {
					info.setToUserId(helpInfo.UserId);
				}
			}
		}

		publishNewMsg(info);
		// The result code is set and the screen closed right after the task is started, without
		// waiting for it.
		setResult(App.Result_Post_New_Question);
		finish();
	}

	private void publishNewMsg(QuestionInfo info) {
		// Clearing the path keeps finish() from deleting the image file.
		UploadImgFilePath = null;
		new NewPostTask(this, handler).execute(info);
	}

	/**
	 * Path of the attached image, set by onImgChosed; null when none is attached or after
	 * publishing.
	 */
	private String UploadImgFilePath;

	private void onImgClick() {
		imgChoser.showChoserDialog();
	}

	private void onAddTagsClick() {
		Intent intent = new Intent();
		intent.setClass(ctx, TagsEditActivity.class);
		String tags = getTagText();
		// Current tags are passed only when non-empty; the editor's result replaces them in
		// handleTagsInfo.
		if (tags.length() > 0)
			intent.putExtra("extra_post_tag", tags);
		startActivityForResult(intent, App.Request_Tags);
	}

	private void onHelperClick() {
		Intent intent = new Intent();
		intent.setClass(ctx, EditGroupsActivity.class);
		// The last helper list is passed back as "extra" when the picker is opened again.
		if (helpInfoList != null)
			intent.putExtra("extra", helpInfoList);
		startActivityForResult(intent, App.Request_Helper);
	}

	public boolean onLongClick(View v) {
		// Item 0 picks a new image; item 1 removes it and clears every tag, not only the image
		// tag. The long click is always consumed.
		if (v.getId() == R.id.iv_add_img) {
			DialogControler.showImgHandleDialog(this,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							switch (which) {
							case 0:
								onImgClick();
								break;
							case 1:
								onImgDelete();
								break;
							default:
								break;
							}
						}
					});
		}
		return true;
	}

	private void onImgDelete() {
		new DeleteImgHandleTask(this, handler, imgPasted).execute();
		clearTagText();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case App.Request_Helper: { // 回调更新 帮助
			// Results without data are ignored, leaving the previous helper choice.
			if (resultCode == RESULT_OK && data != null) {
				handleHelperInfo(data);
			}
			break;
		}
		case App.Request_Tags: {
			if (resultCode == RESULT_OK && data != null) {
				handleTagsInfo(data);
			}
			break;
		}
		// Result 10 closes the screen, and result 8 (login) or 11 (sign-up) means the user is now
		// logged in, so the share is handled now.
		case App.Request_Login: {
			if (resultCode == App.Result_NotLogin)
				finish();
			else if (resultCode == App.Result_Login_Succ || resultCode == App.Result_Signup_Succ)
				handleShareReq();

			break;
		}
		default:
			// All other request codes, including App.NormalRequest from toRoateImg, go to
			// defaultHandle.
			defaultHandle(requestCode, resultCode, data);
			break;
		}
	}

	private void defaultHandle(int requestCode, int resultCode, Intent data) {
		// An App.Result_Roate_Image result carries a path in "extra" that is attached directly; a
		// RESULT_OK goes to the image chooser, and any path it yields is sent on to
		// PictureHandleActivity.
		if (resultCode == App.Result_Roate_Image) {
			if (data != null) {
				String path = data.getStringExtra("extra");
				onImgChosed(path);
			}
		} else if (resultCode == RESULT_OK) {
			if (imgChoser != null) {
				imgChoser.onActivityResult(requestCode, data,
						new ImageChoser.ImageChosedListener() {

							public void onResult(Bitmap photo) {
							}

							public void onResult(String path) {
								toRoateImg(path);
							}
						});
				// super.onActivityResult runs only on this RESULT_OK path and only when imgChoser
				// exists.
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Merged helper used for the help request; kept when a later result carries no list.
	 */
	private ReqHelpInfo helpInfo;
	private ArrayList<ReqHelpInfo> helpInfoList;

	private void handleHelperInfo(Intent data) {
		// A missing or empty list leaves helpInfo unchanged, though helpInfoList itself is still
		// replaced.
		helpInfoList = (ArrayList) data.getSerializableExtra("extra");
		if (helpInfoList == null || helpInfoList.size() == 0)
			return;
		// ReqHelpTransfer combines the list into one ReqHelpInfo whose tagName, text and names
		// drive the tags, the input prefix and the label below.
		helpInfo = ReqHelpTransfer.transferListInObj(helpInfoList);
		if (helpInfo != null) {
			if (helpInfo.tagName != null) {
				String oldTags = getTagText();
				if (oldTags.length() > 0)
					oldTags += ",";
				// Merges the old tags with the helper's tag, skipping empty ones and any tag already in
				// the result. For example "a,b" plus "b" gives "a,b,", with a trailing comma.
				String[] list = (oldTags += helpInfo.tagName).split(",");
				String newTags = "";
				for (String tag : list) {
					if (tag.length() > 0 && ("," + newTags).indexOf("," + tag + ",") == -1) {
						newTags += tag + ",";
					}

				}

				setTagText(newTags);
			}
			if (helpInfo.text != null) {
				String hasInputStr = questionInput.getText().toString();
				// Drops everything up to and including the first ':' and puts the helper text in
				// front. For example input "Ann: fix it" with helper text "Bob:" gives index 3 and
				// the result "Bob: fix it". Input without ':' is kept whole after the prefix.
				int index = hasInputStr.indexOf(splitStr.trim());
				if (index > -1) {
					hasInputStr = hasInputStr.substring(index + 1,
							hasInputStr.length());
				}
				String contentString = helpInfo.text + hasInputStr;

				questionInput.setText(contentString);
				questionInput.setSelection(contentString.length());
			}

			CharSequence text = labelHelpString + splitStr + helpInfo.names;
			helperText.setText(text);
		}
	}

	private void handleTagsInfo(Intent data) {
		// Tags are cleared first, so the editor's result fully replaces them.
		clearTagText();
		if (data != null) {
			String tags = data.getStringExtra("extra_post_tag");
			setTagText(tags);
		}
	}

	/**
	 * Sends the path to PictureHandleActivity under App.NormalRequest, whose result comes back
	 * through defaultHandle.
	 */
	private void toRoateImg(String path) {
		Intent intent = new Intent();
		intent.putExtra("extra", path);
		intent.setClass(ctx, PictureHandleActivity.class);
		startActivityForResult(intent, App.NormalRequest);
	}

	private void onImgChosed(String path) {
		// Reads the full-size bitmap and makes the preview visible; publishNewMsg(String) treats
		// that visibility as having an image.
		UploadImgFilePath = path;
		Bitmap bitmap = ImageUtil.readOrignalBitmap(path);
		imgPasted.setVisibility(View.VISIBLE);
		imgPasted.setImageBitmap(bitmap);
		imgPasted.invalidate();
	}

	private String getTagText() {
		// The view's tag keeps the bare comma-separated tags while its text carries the label; a
		// null or empty tag reads as an empty string.
		String tags = (String) tagsText.getTag();
		if (tags == null || tags.length() <= 0)
			tags = "";
		return tags;
	}

	private void setTagText(String tagStr) {
		CharSequence text = labelTagsString + splitStr + tagStr;
		tagsText.setText(text);
		tagsText.setTag(tagStr);
	}

	private void clearTagText() {
		// Shows the bare label and drops the stored tags, so getTagText returns an empty string
		// afterwards.
		tagsText.setText(labelTagsString);
		tagsText.setTag(null);
	}
}
