/*
 * Shows the community's posts in a pull-to-refresh list that can switch between all areas, the
 * user's city and the people the user follows. A DynamicListViewFlush drives all loading. It is
 * bound to the list and adapter, is given one data source at a time (DynamicByAreaFlushList keyed
 * by an area id, or DynamicByFollowFlushList), and reports back through InnerHandler. The city id
 * and name come from shared preferences; when no id is stored, a user detail request runs before
 * the first full load. Other screens are opened for results, and onActivityResult routes their
 * replies to reloads, city changes or the image upload flow. A broadcast receiver keeps the unread
 * message badge current.
 */
package com.zaltador.square2.activity.dynamic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.square2.App;
import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.activity.BaseHandler;
import com.zaltador.square2.activity.dynamic.locate.LocateActivity;
import com.zaltador.square2.activity.follow.FollowRecommendActivity;
import com.zaltador.square2.activity.message.MessageActivity;
import com.zaltador.square2.activity.picture.PictureHandleActivity;
import com.zaltador.square2.activity.post.PostActivity;
import com.zaltador.square2.activity.replylist.ReplyListDeatilActivity;
import com.zaltador.square2.components.PullToRefreshListView;
import com.zaltador.square2.components.imgChoser.ImageChoser;
import com.zaltador.square2.components.imgChoser.SuqareImgChooser;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.vo.NewsCount;
import com.zaltador.square2.vo.askview.DetailInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 社区动态列表
 */
public class DynamicActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener
{
	private final String TAG = "DynamicActivity";
	
	/**
	 * Title shown before the last type switch, put back when the follow screen returns without a
	 * new follow.
	 */
	private CharSequence lastTitleLabel;
	
	private TextView topLeftBtn;
	private ImageView topRightBtn;
	private TextView titleView;
	private TypeSwitchWindows typeSwitchWin;
	private TextView newsCountText;
	
	private SuqareImgChooser uploadImgDialog;
	
	/**
	 * An empty id means no city is chosen and the list covers all areas.
	 */
	private String currentCityName;
	private String currentCityId;
	
	private SharePrefHelper prefHelper;
	
	private DynamicInfoListAdapter adapter;
	private DynamicListViewFlush viewFlush;
	private PullToRefreshListView listView = null;
	//区域动态刷新
	private DynamicByAreaFlushList squareFlush;
	//关注动态刷新
	private DynamicByFollowFlushList followViewsFlush;
	
	private Context context = null;
	private Handler handler;
	private CommandReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_dynamic_view);
		
		// Order matters: the flushers need the handler and city id from the first step,
		// setTopTitle in setListener needs the adapter, and the first load needs all of them.
		initBaseVariable();
		initBaseUI();
		setListener();
		registReceiver();
		
		startByAreaid();
	}

	private void startByAreaid()
	{
		// No stored city: fetch the user's details first; the success callback then reads the city
		// id and name from preferences again before loading.
		if("".equals(currentCityId))
		{
			GetUserDeatilInfoTask task = new GetUserDeatilInfoTask(this, handler);
			task.setCallListener(new BaseAsyncTask.OnPostListener(){
				@Override
				public void onExecuteSucc(Object... object)
				{
					currentCityId = prefHelper.readData("locate_area_id", null);
					currentCityName = prefHelper.readData("locate_area_name", null);
					topLeftBtn.setText(currentCityName);
					setTopTitle(currentCityId);
					squareFlush.setReqId(currentCityId);
					viewFlush.onFlushListView(ListFlushType.FlushFullList);
				}
				
				@Override
				public void onExecuteFail(Object... object)
				{
					// A failed fetch still loads the list, with the empty id, so all areas are
					// shown.
					viewFlush.onFlushListView(ListFlushType.FlushFullList);
				}

			});
			task.execute();
		}
		else
		{
			viewFlush.onFlushListView(ListFlushType.FlushFullList);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean intercept;
		// Only the first press of Back is intercepted; it broadcasts an app-exit request instead
		// of finishing just this screen, and held repeats get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
		{
			Intent intent = new Intent("square.intent.action.AppExit");
			sendBroadcast(intent);
			intercept = true;
		}
		else
			intercept = super.onKeyDown(keyCode, event);

		return intercept;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy()
	{
		// The receiver and any running load are stopped before teardown, so no late broadcast or
		// result reaches this screen's views.
		unregisterReceiver(receiver);
		viewFlush.stopFlushAction();
		super.onDestroy();
	}
	
	/**
	 * 初始化基础变量
	 */
	private void initBaseVariable()
	{
		context = getApplicationContext();
		handler = new InnerHandler(context);
		prefHelper = SharePrefHelper.getInstance(context);
		// A missing id becomes the empty string, which setTopTitle and the area source treat as
		// all areas; a missing name shows as 所有.
		currentCityId = prefHelper.readData("locate_area_id", null);
		currentCityName = prefHelper.readData("locate_area_name", null);
		if(currentCityName == null)
			currentCityName = "所有";
		if(currentCityId == null)
			currentCityId = "";
	}
	
	private void initBaseUI()
	{
		// Both sources share the handler, so InnerHandler receives results whichever source is
		// active.
		followViewsFlush = new DynamicByFollowFlushList(context, handler);
		
		squareFlush = new DynamicByAreaFlushList(context, handler);
		squareFlush.setReqId(currentCityId);
		
		adapter = new DynamicInfoListAdapter(context);
		adapter.enableShowTags();
		// Starts from an empty list; 20 only presizes it.
		adapter.setListData(new ArrayList<DetailInfo>(20));
		
		listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView1);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		
		viewFlush = new DynamicListViewFlush(context, handler);
		// The area source is active first; onSelectFollowsView swaps in the follow source later.
		viewFlush.init(listView, adapter, squareFlush);
		
		newsCountText = (TextView) findViewById(R.id.img_count);
	}

	private void setListener()
	{
		findViewById(R.id.btn_camera).setOnClickListener(this);
		findViewById(R.id.tv_input).setOnClickListener(this);
		topRightBtn = (ImageView) findViewById(R.id.btn_top_right);
		topRightBtn.setOnClickListener(this);
		
		topLeftBtn = (TextView) findViewById(R.id.btn_top_left);
		topLeftBtn.setOnClickListener(this);
		topLeftBtn.setText(currentCityName);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setOnClickListener(this);
		titleView.setDrawingCacheEnabled(false);
		setTopTitle(currentCityId);
	}
	
	private void setTopTitle(String areaId)
	{
		// Only an empty id means all areas and shows each post's area; a null id falls to the else
		// branch and shows 同城.
		if(areaId != null && areaId.length() == 0)
		{
			adapter.setShowAreaInfo(true);
			titleView.setText("所有");
		}
		else
		{
			adapter.setShowAreaInfo(false);
			titleView.setText("同城");
		}
	}

	@Override
	public void onRefresh()
	{
		viewFlush.onFlushListView(ListFlushType.HeaderAddList);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Position 0 is the pull-to-refresh header, so item i sits at position i+1 and position
		// len+1 is the footer; with 5 items, positions 1 to 5 open details and 6 loads more.
		int len = adapter.getCount();
		if(position > 0 && position <= len)
		{
			DetailInfo info = (DetailInfo) adapter.getItem(position - 1);
			toDetailActivity(info);
		}
		else if(position == (len + 1))
		{
			// An empty list has nothing to append to, so a footer tap reloads in full.
			if(len > 0)
			{
				viewFlush.onFlushListView(ListFlushType.FooterAddList);
			}
			else
			{
				viewFlush.onFlushListView(ListFlushType.FlushFullList);
			}
		}
	}
	
	private void registReceiver()
	{
		receiver = new CommandReceiver();

		IntentFilter filter = new IntentFilter("square.intent.action.MessageSummary");
		registerReceiver(receiver, filter);
	}
	
	private class CommandReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			App.debugLog(TAG, "CommandReceiver:" + action);

			if("square.intent.action.MessageSummary".equals(action))
			{
				NewsCount newsCount = (NewsCount) intent.getSerializableExtra("extra");
				handleNewMsg(newsCount);
			}
		}

		private void handleNewMsg(NewsCount newsCount)
		{
			// The counts are kept on the button so onMessageClick can pass them to the message
			// screen.
			if(newsCount != null && newsCount.getSumCount() > 0)
			{
				topRightBtn.setTag(newsCount);
				int summary = newsCount.getSumCount();
				String sumString = String.valueOf(summary);
				// Counts above 9 show as N to fit the badge: 9 shows 9, 10 shows N.
				if(summary > 9)
					sumString = "N";
				
				newsCountText.setText(sumString);
				newsCountText.setVisibility(View.VISIBLE);
			}
			else
			{
				// Zero or missing counts hide the badge but keep its space in the layout.
				newsCountText.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btn_top_left:
				toLocateActivity();
				break;
			case R.id.tv_title:
				onTitleClick();
				break;
			case R.id.btn_top_right:
				onMessageClick();
				break;
			case R.id.btn_camera:
				onUploadImgClick();
				break;
			case R.id.tv_input:
				startPostActivity();
				break;
		}
	}
	
	private void onTitleClick()
	{
		if(typeSwitchWin == null)
			initTypeSwitchWindow();
		// The title stays highlighted while the popup is open; onDismiss clears it.
		int color = getResources().getColor(R.color.square_title_bar_select_text);
		titleView.setBackgroundColor(color);
		typeSwitchWin.show(titleView);
	}
	
	private void initTypeSwitchWindow()
	{
		typeSwitchWin = new TypeSwitchWindows();
		typeSwitchWin.setSwitchListener(new TypeSwitchWindows.TypeSwitchListener()
		{
			
			@Override
			public void onTypeSwitch(DynamicType type, CharSequence label)
			{
				// Saved before it is overwritten, so a follow selection that ends without a new
				// follow can put it back.
				lastTitleLabel = titleView.getText();
				titleView.setText(label);
				switch (type)
				{
					case Whole:
						// An empty id selects all areas; City reuses the stored city id.
						onCityChanged("");
						break;
					case City:
						onCityChanged(currentCityId);
						break;
					case Follow:
						onSelectFollowsView();
						break;
				}
			}
			
			@Override
			public void onDismiss()
			{
				int color = getResources().getColor(R.color.square_transparent);
				// Clears any background drawable before setting the transparent color.
				titleView.setBackgroundDrawable(null);
				titleView.setBackgroundColor(color);
				titleView.invalidate();
			}
		});
	}
	
	private void onMessageClick()
	{
		// The badge hides as soon as messages are opened; the counts kept in the button's tag go
		// along as an extra, or null if no broadcast has set them.
		newsCountText.setVisibility(View.GONE);
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction("square.intent.action.MessageReflash");
		i.putExtra("extra", (NewsCount)topRightBtn.getTag());
		i.setClass(context, MessageActivity.class);
		startActivity(i);
	}
	
	private void startPostActivity()
	{
		Intent i = new Intent();
		i.setClass(context, PostActivity.class);
		startActivityForResult(i, App.PostNewQuestionRequest);
	}
	
	/**
	 * 定位
	 */
	private void toLocateActivity()
	{
		Intent intent = new Intent();
		intent.setClass(this, LocateActivity.class);
		startActivityForResult(intent, App.Request_Change_City);
	}
	
	/**
	 * 关注好友
	 */
	private void startFollowActivity()
	{
		Intent i = new Intent();
		i.setClass(context, FollowRecommendActivity.class);
		// The action marks the follow screen as opened because the user follows nobody yet.
		i.setAction("action_no_follow");
		startActivityForResult(i, App.Request_Follow_Recommend);
	}
	
	/**
	 * 详情页
	 * @param info
	 */
	private void toDetailActivity(DetailInfo info)
	{
		Intent intent = new Intent();
		intent.putExtra("extra", info);
		intent.setClass(this, ReplyListDeatilActivity.class);
		startActivityForResult(intent, App.NormalRequest);
	}
	
	/**
	 * 跳转图片选择加工界面
	 */
	private void onUploadImgClick()
	{
		if(uploadImgDialog == null)
			uploadImgDialog = new SuqareImgChooser(this);
		uploadImgDialog.showChoserDialog();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request codes: 34 is post, 35 is locate, 40 is follow. 17 is used for details and picture
		// handling, which fall through to defaultHandle.
		if(requestCode == App.PostNewQuestionRequest && resultCode == App.Result_Post_New_Question)
		{//发表成功了
			viewFlush.onFlushListView(ListFlushType.HeaderAddList);
		}
		else if(requestCode == App.Request_Change_City && resultCode == App.Result_Change_City)
		{//刷新新地址
			// The returned id becomes the current city, so later City switches use it too.
			currentCityId = data.getStringExtra("extra_area_id");
			onCityChanged(currentCityId);
			
			currentCityName = data.getStringExtra("extra_area_name");
			topLeftBtn.setText(currentCityName);
		}
		else if(requestCode == App.Request_Follow_Recommend)
		{
			// 18 means the user now follows someone. Any other result restores the title saved in
			// onTypeSwitch and reloads the area list shown under it.
			if(resultCode == App.Result_Follow_Succ)
				onSelectFollowsView();
			else
			{
				titleView.setText(lastTitleLabel);
				onCityChanged("所有".contentEquals(lastTitleLabel) ? "" : currentCityId);
			}
		}
		else
			defaultHandle(requestCode, resultCode, data);
	}

	private void defaultHandle(int requestCode, int resultCode, Intent data)
	{
		// Picture editing returns this result; its path then goes to the post screen.
		if(resultCode == App.Result_Roate_Image)
		{//发表页面回调
			if(data != null)
			{
				// 处理获得的图片
				String path = data.getStringExtra("extra");
				onImgChosed(path);
			}
		}
		else if(resultCode == Activity.RESULT_OK && uploadImgDialog != null)
		{
			// The camera or gallery result goes to the chooser; only a file path is used, opening
			// the picture editor, whose result comes back through the branch above.
			uploadImgDialog.onActivityResult(requestCode, data, new ImageChoser.ImageChosedListener(){
				@Override
				public void onResult(Bitmap photo)
				{
					
				}

				@Override
				public void onResult(String path)
				{
					toRoateImg(path);
				}
			});
			super.onActivityResult(requestCode, resultCode, data);
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 跳转到旋转图片Activity
	 * @param path
	 */
	private void toRoateImg(String path)
	{
		Intent intent = new Intent();
		intent.putExtra("extra", path);
		intent.setClass(this, PictureHandleActivity.class);
		startActivityForResult(intent, App.NormalRequest);
	}
	
	/**
	 * 拍摄完图片后，填写文字后开始发表
	 * @param path
	 */
	private void onImgChosed(String path)
	{
		Intent intent = new Intent();
		intent.putExtra("extra", path);
		intent.setAction("square.intent.action.PostImage");
		intent.setClass(this, PostActivity.class);
		// Uses the same request code as a text post, so a successful image post also triggers the
		// header refresh in onActivityResult.
		startActivityForResult(intent, App.PostNewQuestionRequest);
	}
	
	/**
	 * 选择了同城或所有列表
	 * @param areaId
	 */
	protected void onCityChanged(String areaId)
	{
		// The running load is stopped before the flusher and area id change, so the following
		// header refresh is the only load for the new choice. The old area's rows go first.
		listView.onAutoRefresh();
		setTopTitle(areaId);
		viewFlush.stopFlushAction();
		adapter.getListData().clear();
		adapter.notifyDataSetChanged();
		viewFlush.updateListFlusher(squareFlush);
		squareFlush.setReqId(areaId);
		// Area lists are loaded without authorization; the follow view sets this to true.
		viewFlush.setNeedAuthorize(false);
		viewFlush.onFlushListView(ListFlushType.HeaderAddList);
	}

	/**
	 * 选择了关注列表
	 */
	protected void onSelectFollowsView()
	{
		adapter.setShowAreaInfo(false);
		listView.onAutoRefresh();
		viewFlush.stopFlushAction();
		// The follow source's start time is reset to "0" on each switch; unlike onCityChanged, the
		// current rows are not cleared before the reload.
		followViewsFlush.setStartTime("0");
		viewFlush.updateListFlusher(followViewsFlush);
		viewFlush.setNeedAuthorize(true);
		viewFlush.onFlushListView(ListFlushType.HeaderAddList);
	}
	
	private class InnerHandler extends BaseHandler
	{
		public InnerHandler(Context ct)
		{
			super(ct);
		}
		
		@Override
		public void handleSelfMsg(Message msg)
		{
			switch(msg.what)
			{
				// Runs on the thread that created the handler, the main thread here, so the
				// flusher can update the list.
				case App.FlushViewReady:
					viewFlush.onFlushListViewSucc();
					break;
				// The user follows nobody: the follow screen opens, and its result decides whether
				// the follow view stays.
				case App.FlushViewNoFollwObj:
					CommonUtil.showToast(ctx, "亲，你还没关注别人呢...");
					startFollowActivity();
					break;
			}
		}

		@Override
		public void failMsgCallback()
		{
			// The base handler's failure hook; the flusher ends its current load as failed.
			viewFlush.onFlushListViewFail();
		}
	}
}
