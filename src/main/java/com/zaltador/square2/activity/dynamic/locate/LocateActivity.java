/*
 * Lets the user pick a city and returns the chosen area id and name to the caller as an activity
 * result. The screen has a header row showing the current located city and an expandable list
 * holding a hot-cities group followed by provinces with their cities. onCreate starts a background
 * load of that list from AreaDao into areaInfos. It then either restores a saved location from
 * preferences or asks for a new one by broadcast, with LocateResultHandler reporting back. The
 * header TextView btnLocated carries the area id in its tag, and finish tears down the loader, the
 * location handler and the DAO.
 */
package com.zaltador.square2.activity.dynamic.locate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseActivity;
import com.zaltador.square2.activity.BaseAsyncTask;
import com.zaltador.square2.db.dao.AreaDao;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.service.locate.LocateResultHandler;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.vo.AreaInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocateActivity extends BaseActivity implements View.OnClickListener {
	private ExpandableListView exList;
	private LocateAdapter adapter;

	private TextView btnLocated;
	/**
	 * Holds the hot-cities group first, then each province that has cities; the adapter is given
	 * this same list, so the loader and the list view share it.
	 */
	private List<AreaInfo> areaInfos = new ArrayList<AreaInfo>(36);

	private AreaDao dao;
	private InnerAysnTask aysnTask;
	private LocateResultHandler<AreaInfo> handleResult;
	/**
	 * Guards getLocateInfo so a second request, such as from the re-locate button, is ignored
	 * while one is pending; onComplete resets it.
	 */
	private boolean isLocating = false;
	private SharePrefHelper prefHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefHelper = SharePrefHelper.getInstance(ctx);
		dao = new AreaDao(ctx);
		// The list load runs in the background, and initLocateData then runs at once on the main
		// thread without waiting for it.
		initCityData();
		initLocateData();
	}

	private void initCityData() {
		String[] topCityNames = getResources().getStringArray(
				R.array.top_citys);
		aysnTask = new InnerAysnTask(ctx, null);
		aysnTask.execute(topCityNames);
	}

	/**
	 * Uses the saved location only when both id and name are non-empty; otherwise, even when just
	 * one is stored, it starts a new request. btnLocated is assigned only in initBaseView, so that
	 * must already have run.
	 */
	private void initLocateData() {
		String usrAreaId = prefHelper.readData("locate_area_id",
				null);
		String usrAreaName = prefHelper.readData(
				"locate_area_name", null);
		if (usrAreaName == null || usrAreaName.length() == 0
				|| usrAreaId == null || usrAreaId.length() == 0) {
			getLocateInfo();
		} else {
			btnLocated.setText(usrAreaName);
			// The tag is the area id that onClick sends back as extra_area_id.
			btnLocated.setTag(usrAreaId);
			btnLocated.setClickable(true);
		}
	}

	/**
	 * Shows a busy label and asks for a location by broadcast; the handler's listener first maps
	 * the raw result string to a city in onBackgroundDoing, then updates the header in onComplete.
	 */
	private void getLocateInfo() {
		if (!isLocating) {
			isLocating = true;
			// The header can't be picked while it shows no real city.
			btnLocated.setClickable(false);
			btnLocated.setText("定位中...");
			// Kept in a field so finish can call onFinish on it.
			handleResult = new LocateResultHandler<AreaInfo>(this);
			handleResult
					.setListener(new LocateResultHandler.HandleListener<AreaInfo>() {
						@Override
						public AreaInfo onBackgroundDoing(String result) {
							// A null name or a name with no matching city yields null, which
							// onComplete treats as failure.
							return (result != null) ? dao
									.getCityByName(result) : null;
						}

						@Override
						public void onComplete(AreaInfo result) {
							if (result != null) {
								btnLocated.setText(result.getName());
								btnLocated.setTag(result.getId());
								btnLocated.setClickable(true);
								// Stores id, name and the time in milliseconds so later openings
								// reuse this city through initLocateData instead of locating
								// again.
								prefHelper.writeData(
										"locate_area_id",
										String.valueOf(result.getId()));
								prefHelper.writeData(
										"locate_area_name",
										result.getName());
								prefHelper.writeData(
										"locate_time",
										new Date().getTime());
							} else {
								btnLocated.setText("定位失败");
								// On failure the header stays non-clickable from getLocateInfo and
								// its tag is -1.
								btnLocated.setTag(-1);
								int bgColor = getResources().getColor(
										R.color.square_gray);
								btnLocated.setBackgroundColor(bgColor);
							}
							isLocating = false;
						}

						@Override
						public void onReceive(String result) {
						}
					});
			handleResult.onStart();
			sendBroadcast(new Intent("square.intent.action.RequestLocate"));
		}
	}

	@Override
	protected int getMainContentLayout() {
		return R.layout.square_locate_list;
	}

	@Override
	protected void initBaseView() {
		setTitlBarLeftBtn(R.drawable.square_title_bar_btn_back, this);
		setTitlBarRightBtn("重新定位", this);
		setTitlBarTitle("切换城市");
		View headView = getLayoutInflater().inflate(
				R.layout.square_locate_list_header_view, null);
		btnLocated = (TextView) headView.findViewById(R.id.tv_located_city);
		btnLocated.setOnClickListener(this);
		exList = (ExpandableListView) findViewById(android.R.id.list);
		adapter = new LocateAdapter();
		// Added before setAdapter, since older ListView versions accept header views only before
		// an adapter is set.
		exList.addHeaderView(headView);
		exList.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// getChild returns null for an out-of-range position, and then the click is not
				// consumed and no result is set.
				AreaInfo areaInfo = (AreaInfo) adapter.getChild(groupPosition,
						childPosition);
				boolean res = false;
				if (areaInfo != null) {
					Intent intent = new Intent();
					// The id goes back as a string under the same key and form the header click
					// uses.
					intent.putExtra("extra_area_id",
							String.valueOf(areaInfo.getId()));
					intent.putExtra("extra_area_name",
							areaInfo.getName());
					setResult(App.Result_Change_City, intent);
					finish();
					res = true;
				}
				return res;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_right:
			getLocateInfo();
			break;
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.tv_located_city:
			Intent i = new Intent();
			// String.valueOf of the tag gives the area id taken from preferences or from the
			// located city.
			i.putExtra("extra_area_id", String.valueOf(v.getTag()));
			i.putExtra("extra_area_name", ((TextView) v).getText()
					.toString());
			setResult(App.Result_Change_City, i);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		// Cancels the loader, stops the location handler and closes the DAO. areaInfos is the same
		// list the adapter holds, so clearing it also empties the adapter. A loader still running
		// uses both until it stops, so its onCancelled clears and closes them then.
		boolean loading = false;
		if (aysnTask != null) {
			// AsyncTask.cancel returns false once the task has completed or was already cancelled,
			// so in those cases cleanup runs here.
			loading = aysnTask.cancel(true);
		}
		aysnTask = null;
		if (handleResult != null) {
			handleResult.onFinish();
		}
		if (!loading) {
			areaInfos.clear();
			dao.close();
		}
		super.finish();
	}

	/**
	 * Loads the hot cities and all provinces with their cities from the DAO off the main thread
	 * into areaInfos, and hands the list to the adapter on success.
	 */
	private class InnerAysnTask extends BaseAsyncTask<String[], Void> {
		protected InnerAysnTask(Context ctx, Handler handler) {
			super(ctx, handler);
		}

		@Override
		protected void onPreExecute() {
			CommonUtil.showToast(ctx, "数据加载中");
		}

		@Override
		protected Integer doInBackground(String[]... params) {
			// With the single array passed by initCityData, params[0] is that array of hot city
			// names.
			if (params.length != 0) {
				List<AreaInfo> topCityList = dao.getCitysByNames(params[0]);
				// An entry with only a name set acts as the first group, holding the hot cities as
				// its children.
				AreaInfo info = new AreaInfo();
				info.setName("热门城市");
				info.setCityList(topCityList);
				areaInfos.add(info);
				List<AreaInfo> provinceList = dao.getAllProvinces();
				int len = provinceList.size();
				ArrayList<AreaInfo> newProvinceList = new ArrayList<AreaInfo>(
						len);
				for (int i = 0; i < len; i++) {
					AreaInfo province = provinceList.get(i);
					String pid = String.valueOf(province.getId());
					List<AreaInfo> cityList = dao.getCitysByProvinceId(pid);
					// Provinces without cities are dropped; for example, 34 provinces of which 2
					// have none give 1 hot group plus 32 province groups.
					if (cityList != null && cityList.size() > 0) {
						newProvinceList.add(province);
						province.setCityList(cityList);
					}
				}
				provinceList.clear();
				areaInfos.addAll(newProvinceList);
				return SUCC;
			}
			return FAIL;
		}

		@Override
		protected void onCancelled() {
			// Runs instead of onPostExecute once cancelled, doing the cleanup that finish skipped.
			areaInfos.clear();
			dao.close();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == SUCC) {
				// Only SUCC fills the view; FAIL leaves the list empty. Group 0 is the hot-cities
				// entry added first.
				adapter.setAreaInfos(areaInfos);
				adapter.notifyDataSetChanged();
				exList.expandGroup(0);// 展开第一组
			}
		}

	}
}
