/*
 * Collects feedback text and contact details and posts them to the feedback URL, or stores them in
 * a local feedback table when there is no network. Each time the activity is created, a background
 * thread first retries the stored entries and deletes each one that the server answers with "1".
 * An online submission is posted on a new thread, and the form is cleared and the thanks shown at
 * once, without waiting for the reply.
 */
package com.zaltador.square2.activity.userinfo.setting;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseActivity;
import com.zaltador.square2.components.EditTextEx;
import com.zaltador.square2.db.LogDBHelper;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.utils.NetAccessUtil;

public class FeedbackActivity extends BaseActivity {

	private EditTextEx content;
	private EditTextEx contcat;

	private Button submit;

	public final static String FEEDBACK_URL = "http://mobile.transit.example/getPost.php";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The thread is a field built anew with each activity instance, so starting it once per
		// onCreate is allowed.
		sendFeedbackThread.start();
	}

	@Override
	protected int getMainContentLayout() {
		return R.layout.square_feedback_layout;
	}

	@Override
	protected void initBaseView() {

		setTitlBarTitle("意见反馈");

		setTitlBarLeftBtn(R.drawable.square_title_bar_btn_back,
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});

		content = (EditTextEx) findViewById(R.id.content);
		contcat = (EditTextEx) findViewById(R.id.contcat);
		submit = (Button) findViewById(R.id.btn_submit);

		submit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				sendFeedback();
			}

		});

	}

	@Override
	protected void setListener() {
	}

	/*
	 * action=3&content=内容&imei=手机识别码
	 */
	public void sendFeedback() {
		// Only the content is required; the contact may be empty.
		if (content.getText() == null || "".equals(content.getText())) {
			CommonUtil.showToast(this, "请输入您的意见，感谢您对我们的支持");
			return;
		}
		// The fields are joined with "|": content with apostrophes turned into a typographic
		// quote, contact, app version, Android release and device model, then a fixed suffix. For
		// content "hi" and contact "me" the string starts "hi|me|".
		final String contentStr = content.getText().replace("'", "‘") + "|"
				+ contcat.getText() + "|" + CommonUtil.getAppVer(this) + "|"
				+ Build.VERSION.RELEASE + "|" + Build.MODEL + "@DemoApp";
		// 4: no network available, store the feedback locally
		if (NetAccessUtil.getInstance(this).checkNetworkState() == 4) {
			LogDBHelper dbHelper = new LogDBHelper(
					this,
					"CREATE TABLE if not exists feedback (_id integer primary key autoincrement,_content nvarchar(2000),_time time)");
			StringBuilder bulder = new StringBuilder();
			bulder.append("insert into feedback");
			bulder.append("(_content)");
			bulder.append(" values(");
			// Doubling single quotes keeps any quote left in the contact text inside the SQL
			// string literal.
			bulder.append("'").append(contentStr.replace("'", "''")).append("')");
			boolean flag = dbHelper.execSql(bulder.toString());
			if (!flag) {
				CommonUtil.showToast(this, "添加反馈出错！");
			} else {
				content.setText("");
				contcat.setText("");
				CommonUtil.showToast(this, "提交成功，感谢您对我们的支持。");
			}
			dbHelper.close();
		} else {
			Runnable ra = new Runnable() {
				public void run() {
					String param = "action=3" + "&content=" + NetAccessUtil.encode(contentStr)
							+ "&imei=" + CommonUtil.getIMEI(FeedbackActivity.this);
					NetAccessUtil.getInstance(FeedbackActivity.this).doHttpPost(
							FEEDBACK_URL, param);
				}
			};
			Thread t = new Thread(ra);
			t.start();
			// The form clears and the success toast shows before the post finishes, whatever its
			// result.
			content.setText("");
			contcat.setText("");
			CommonUtil.showToast(this, "提交成功，感谢您对我们的支持。");
		}

	}

	// Sends feedback stored while offline and deletes each one the server accepted
	private Thread sendFeedbackThread = new Thread() {
		@Override
		public void run() {
			if (NetAccessUtil.getInstance(getApplicationContext())
					.checkNetworkState() == 4) {
				return;
			} else {
				try {
					// Creating the helper with the same table statement lets this run before any
					// offline submission has created the table.
					LogDBHelper dbHelper = new LogDBHelper(
							getApplicationContext(),
							"CREATE TABLE if not exists feedback (_id integer primary key autoincrement,_content nvarchar(2000),_time time)");
					Cursor cursor = dbHelper.querySql(
							"select _id,_content from feedback", null);
					if (cursor != null) {
						while (cursor.moveToNext()) {
							String content = cursor
									.getString(cursor.getColumnIndex("_content"));
							String result = NetAccessUtil.getInstance(
									getApplicationContext()).doHttpPost(
									FEEDBACK_URL,
									"action=3&content="
											+ NetAccessUtil.encode(content)
											+ "&imei="
											+ CommonUtil
													.getIMEI(getApplicationContext()));
							// Only a reply of exactly "1" counts as accepted; other rows stay for
							// the next creation.
							if ("1".equals(result)) {
								dbHelper.execSql("delete from feedback where _id="
										+ cursor.getString(cursor
												.getColumnIndex("_id")));
							}
						}
					}
					cursor.close();
					dbHelper.close();
				} catch (Exception e) {
				}
			}
		}
	};

}
