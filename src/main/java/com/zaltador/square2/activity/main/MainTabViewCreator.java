/*
 * Builds the three tabs of a TabActivity: Square, Discover and Profile. Each tab has an inflated
 * icon-and-title indicator, and its content is an activity run through the parent's
 * LocalActivityManager. While adding tabs it records each title's tab index. The constructor
 * prepares the TabHost, and initTabViews must run before getTabIndexByStringId or getKeyIndexMap
 * give results.
 */
package com.zaltador.square2.activity.main;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zaltador.square2.R;
import com.zaltador.square2.activity.discover.DiscoverActivity;
import com.zaltador.square2.activity.dynamic.DynamicActivity;
import com.zaltador.square2.activity.userinfo.profile.ProfileActivity;

import java.util.HashMap;

public class MainTabViewCreator {
	public String tabHomeName;
	public String tabDiscoverName;
	public String tabProfileName;
	private Context ctx;
	private LocalActivityManager activityManager;
	private TabHost tabHost;
	private HashMap<String, Integer> keyIndexMap;

	public HashMap<String, Integer> getKeyIndexMap() {
		return keyIndexMap;
	}

	public MainTabViewCreator(TabActivity parent) {
		this.ctx = parent.getApplicationContext();
		this.activityManager = parent.getLocalActivityManager();
		this.tabHost = parent.getTabHost();
		tabHost.setup();
	}

	public void initTabViews() {
		// The map is rebuilt on each call, while every call adds three more tabs to the same host.
		keyIndexMap = new HashMap<String, Integer>(5);
		int layout = R.layout.square_tab_item_selector;
		tabHomeName = ctx.getString(R.string.square_tab_square);
		setIndicator(R.drawable.square_tab_home_selector, layout, tabHomeName,
				DynamicActivity.class);
		tabDiscoverName = ctx.getString(R.string.square_tab_discover);
		setIndicator(R.drawable.square_tab_discover_selector, layout,
				tabDiscoverName, DiscoverActivity.class);
		tabProfileName = ctx.getString(R.string.square_tab_profile);
		setIndicator(R.drawable.square_tab_me_selector, layout, tabProfileName,
				ProfileActivity.class);

	}

	private void setIndicator(int imageResouce, int layout, String tabName,
			Class<?> cls) {
		LayoutInflater inflater = LayoutInflater.from(tabHost.getContext());
		View tabItem = inflater.inflate(layout, null);
		ImageView iv = (ImageView) tabItem.findViewById(R.id.tab_image);
		iv.setBackgroundResource(imageResouce);
		TextView tv = (TextView) tabItem.findViewById(R.id.tab_name);
		tv.setText(tabName);
		// The index is the map size before the put, so tabs get 0, 1 and 2 in the order added. A
		// repeated title would overwrite the earlier index.
		keyIndexMap.put(tabName, keyIndexMap.size());
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabName)
				.setIndicator(tabItem)
				.setContent(new DummyTabFactory(ctx, activityManager, cls));
		tabHost.addTab(tabSpec);
	}

	/**
	 * Makes a tab's content by starting the given activity class inside the LocalActivityManager
	 * and returning its window's decor view.
	 */
	static class DummyTabFactory implements android.widget.TabHost.TabContentFactory {
		private LocalActivityManager activityManager;
		private Context ctx;
		private Class<?> cls;
		public DummyTabFactory(Context ctx,LocalActivityManager activityManager,Class<?> cls) {
			this.activityManager = activityManager;
			this.ctx = ctx;
			this.cls=cls;
		}

		@Override
		public View createTabContent(String tag) {
			Intent intent = new Intent();
			intent.setClass(ctx, cls);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// The activity's simple class name is its id in the LocalActivityManager.
			Window subActivity = activityManager.startActivity(
					cls.getSimpleName(), intent);
			return subActivity.getDecorView();
		}
	}

	/**
	 * 根据资源ID获取当前TAB名字索引
	 */
	public int getTabIndexByStringId(int resId) {
		// Resolves the resource to its text, so resId must be the string used as the tab title; an
		// unknown title gives -1.
		String key = ctx.getString(resId);
		Integer index = this.keyIndexMap.get(key);
		return index == null ? -1 : index.intValue();
	}
}
