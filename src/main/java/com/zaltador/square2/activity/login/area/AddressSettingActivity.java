/*
 * Lets the user keep up to five favourite places, each a district and business area picked in a
 * wheel dialog plus a short label. onCreate starts GetMyUserInfoTask, and InnerHandler takes its
 * list, or a no-data message, and installs an AddressSettingAdapter over AddressSetList, the one
 * list every handler edits. A tap on a row records itemPosition, opens the area chooser and then a
 * label dialog, and sets isSet. The footer row appends a blank entry. Save hands the whole list to
 * SaveUserAreaInfoTask, long-press delete goes through DeleteUserAreaTask, and both report back
 * through InnerHandler.
 */
package com.zaltador.square2.activity.login.area;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseActivity;
import com.zaltador.square2.activity.BaseHandler;
import com.zaltador.square2.activity.userinfo.GetMyUserInfoTask;
import com.zaltador.square2.components.AddressWheellViewChooser;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.vo.user.UserAddressInfo;
import com.zaltador.square2.vo.user.UserLocalInfo;

import java.util.ArrayList;
import java.util.List;

public class AddressSettingActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		android.widget.AdapterView.OnItemLongClickListener {
	private ListView userAreaListView;
	private AddressSettingAdapter addressAdapter;
	private Context ctx;
	private InnerHandler handler;
	/**
	 * The row being edited. Each row tap sets it, and setAddressDate and setTitleDate read it
	 * after their dialogs close.
	 */
	private int itemPosition;
	/**
	 * Handlers replace or change this list. The adapter holds the list it was built with, so each
	 * replacement is followed by a new adapter.
	 */
	private List<UserLocalInfo> AddressSetList;
	private View mViewListViewFoot;
	private String areaId;
	private String localid = null;
	/**
	 * The row chosen by the last long-press. The entry at this position is removed when
	 * DeleteAreaSucc arrives.
	 */
	private int longClickPosition;
	/**
	 * Becomes true once any entry is changed or deleted. While it is false, the save button only
	 * shows a warning.
	 */
	private boolean isSet = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		handler = new InnerHandler(ctx);
		AddressSetList = new ArrayList<UserLocalInfo>();
		mViewListViewFoot = LayoutInflater.from(ctx).inflate(
				R.layout.square_set_user_address_foot, null);
		mViewListViewFoot.setOnClickListener(this);
		// userAreaListView is only assigned in initBaseView, so this line needs that method to
		// have run inside super.onCreate. The footer takes the last list position, which
		// onItemClick leaves out.
		userAreaListView.addFooterView(mViewListViewFoot);
		areaId = getIntent().getStringExtra("extra");
		// A missing or empty extra falls back to area 501, which seeds the area chooser.
		if (areaId == null || "".equals(areaId))
			areaId = "501";// 默认区域
		// The list is filled only when this task's result reaches InnerHandler.
		new GetMyUserInfoTask(ctx, handler).execute();
	}

	@Override
	protected int getMainContentLayout() {
		return R.layout.square_set_user_address;
	}

	@Override
	protected void initBaseView() {
		setTitlBarTitle("添加常用地");
		setTitlBarLeftBtn(R.drawable.square_title_bar_btn_back, this);
		Button btn = setTitlBarRightBtn(R.drawable.square_title_bar_btn_default,
				this);
		btn.setText("保 存");
		btn.setPadding(0, 2, 0, 0);
		userAreaListView = (ListView) findViewById(R.id.areaList);
	}

	@Override
	protected void setListener() {
		userAreaListView.setOnItemClickListener(this);
		userAreaListView.setOnItemLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_right:
			if (isSet) {
				onSaveClick();
			} else {
				CommonUtil.showToast(ctx, "没有任何修改!");
			}
			break;
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.address_setting_foot:
			// There is a cap of five entries. The new entry is flagged newAdd, so
			// SaveUserAreaInfoTask sends it to the add URL rather than the update URL.
			if (AddressSetList.size() < 5) {
				UserLocalInfo info = new UserLocalInfo();
				info.setNewAdd(true);
				AddressSetList.add(info);
				addressAdapter.notifyDataSetChanged();
			} else {
				CommonUtil.showToast(ctx, "最多能设置5个常用地");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Makes sure there is at least one row to tap. The placeholder has no names, so the adapter
	 * shows the add prompt for it.
	 */
	private void initDate() {
		if (AddressSetList == null) {
			AddressSetList = new ArrayList<UserLocalInfo>();
		}
		if (AddressSetList.size() == 0) {
			UserLocalInfo info = new UserLocalInfo();
			info.setNewAdd(true);
			AddressSetList.add(info);
		}
		addressAdapter = new AddressSettingAdapter(ctx, AddressSetList);
		userAreaListView.setAdapter(addressAdapter);
	}

	private void showAreaChoserDialog() {
		final AddressWheellViewChooser choser = new AddressWheellViewChooser(
				ctx, areaId);
		choser.initChooserView(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button writes the selection and goes on to the label dialog.
				// Any other button just closes the chooser.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					isSet = true;
					UserAddressInfo placeName = choser.getArea();
					UserAddressInfo businessName = choser.getBusinessCircle();
					setAddressDate(placeName, businessName);
					showSetTitleDialog();
				}
				dialog.dismiss();
			}

		});
		choser.showDialog(null, null);
	}

	/**
	 * Writes the chooser's result into the entry at itemPosition. A null pick stores empty
	 * strings, not null. After that the adapter no longer shows the add prompt, and
	 * SaveUserAreaInfoTask still submits the entry, because it skips only a null district id.
	 */
	protected void setAddressDate(UserAddressInfo placeName,
			UserAddressInfo businessName) {
		UserLocalInfo info = AddressSetList.get(itemPosition);
		if (placeName != null) {
			info.setDistrict_name(placeName.getName());
			info.setDistrict_areaid(placeName.getId());
		} else {
			info.setDistrict_name("");
			info.setDistrict_areaid("");
		}
		if (businessName != null) {
			info.setBusiness_name(businessName.getName());
			info.setBd_lat(businessName.getBd_lat());
			info.setBd_lng(businessName.getBd_lng());
			info.setBusiness_areaid(businessName.getId());
		} else {
			info.setBusiness_name("");
			info.setBd_lat("");
			info.setBd_lng("");
			info.setBusiness_areaid("");
		}
	}

	protected void setTitleDate(String name) {
		UserLocalInfo info = AddressSetList.get(itemPosition);
		info.setAddress(name);
	}

	private void onSaveClick() {
		new SaveUserAreaInfoTask(this, handler).execute(this.AddressSetList);
	}

	protected void showSetTitleDialog() {
		final EditText title = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("请输入常用地备注，如家、学校")
				.setIcon(android.R.drawable.ic_dialog_info).setView(title)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty label falls back to a numbered default, and so does the cancel
						// button below. Editing the first row (itemPosition 0) gives 常用地1.
						if (title != null
								&& !"".equals(title.getText().toString()))
							setTitleDate(title.getText().toString());
						else
							setTitleDate("常用地" + (itemPosition + 1));
						addressAdapter.notifyDataSetChanged();
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				setTitleDate("常用地" + (itemPosition + 1));
				addressAdapter.notifyDataSetChanged();
			}
		});
		builder.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// 最后一项为列表底部的添加按钮
		if (position < parent.getAdapter().getCount() - 1) {
			// The parent's adapter counts the footer too. With three entries the count is 4, so
			// positions 0 to 2 open the chooser.
			itemPosition = position;
			showAreaChoserDialog();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only an entry with a non-empty server id offers delete. Otherwise the method returns
		// false and the press is left unconsumed.
		longClickPosition = position;
		localid = AddressSetList.get(position).getId();
		if (localid != null && !"".equals(localid)) {
			showDialog();
			return true;
		}
		return false;
	}

	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("操作选项");
		builder.setItems(new String[] { "删除当前记录" }, ocl);
		builder.create().show();
	}

	/**
	 * The options dialog has a single item, so index 0 is the delete action.
	 */
	DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == 0) {
				dialog.cancel();
				deleteArea();
			}
		}
	};

	/**
	 * Sends the id saved by the last long-press. The row is removed only when DeleteAreaSucc comes
	 * back.
	 */
	private void deleteArea() {
		new DeleteUserAreaTask(ctx, handler).execute(localid);
	}

	private class InnerHandler extends BaseHandler {
		public InnerHandler(Context ct) {
			super(ct);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleSelfMsg(Message msg) {
			switch (msg.what) {
			case App.GetUserInfoSucc:
				// A null list means there are no saved places, and initDate then creates one
				// placeholder entry.
				AddressSetList = (List<UserLocalInfo>) msg.obj;
				if (AddressSetList != null) {
					addressAdapter = new AddressSettingAdapter(ctx,
							AddressSetList);
					userAreaListView.setAdapter(addressAdapter);
				} else {
					initDate();
				}
				break;
			case App.GetAreaNathing:
				// Also starts the list with a single placeholder entry.
				initDate();
				break;
			// 保存结果，来自 SaveUserAreaInfoTask
			case App.EditUserInfoSucc:
				CommonUtil.showToast(ctx, "常用地设置成功！");
				// The screen closes only after the task has saved every submitted entry.
				finish();
				break;
			case App.EditUserInfoFail:
				CommonUtil.showToast(ctx, "常用地设置失败！");
				break;
			// 删除结果，来自 DeleteUserAreaTask
			case App.DeleteAreaFail:
				CommonUtil.showToast(ctx, "删除失败！");
				break;
			case App.DeleteAreaSucc:
				CommonUtil.showToast(ctx, "删除成功！");
				isSet = true;
				// Removes the entry at the position saved at long-press. isSet is set so that a
				// later save is allowed.
				AddressSetList.remove(longClickPosition);
				addressAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

		@Override
		public void failMsgCallback() {
		}
	}
}
