/*
 * Shows a dialog with two wheels for picking a province and one of its cities, reading both lists
 * synchronously from the local AreaDao in initData. initChooserView loads the data and builds the
 * dialog, so it must run before showDialog, getProvince and getCity. Provinces without cities are
 * grouped under one synthetic entry placed first, and that entry's city list is those provinces
 * themselves. The city adapter reads the province wheel's current item on every call. The province
 * wheel's change listener redraws and rewinds the city wheel, so the two wheels stay in step.
 */
package com.zaltador.square2.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltador.square2.R;
import com.zaltador.square2.components.wheellview.OnWheelChangedListener;
import com.zaltador.square2.components.wheellview.WheelView;
import com.zaltador.square2.components.wheellview.adapter.AbstractWheelTextAdapter;
import com.zaltador.square2.db.dao.AreaDao;
import com.zaltador.square2.vo.AreaInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *这是一个city的选择控件，用两个wheelview选择省和城市
 * 
 */
public class CityWheellViewChooser {
	private WheelView provinceWheelView;
	private WheelView cityWheelView;
	private Context  context;
	private AlertDialog dialog;
	/**
	 * 省市列表
	 */
	private List<AreaInfo> provinceList;
	
	/**
	 * 城市列表
	 */
	private HashMap<String, List<AreaInfo>> cityHashMap;
	public CityWheellViewChooser(Context context){
		this.context = context;
	}
	
	public void initChooserView(DialogInterface.OnClickListener dialogMsg){
		//获取城市数据
		initData();
		initViews(dialogMsg);
	}
	
	private void initData(){
		AreaDao areaDao = new AreaDao(context);
		provinceList = areaDao.getAllProvinces();
		cityHashMap = new HashMap<String, List<AreaInfo>>();
		
		//对直辖市处理 ，直辖市  31  之前的都是直辖市
		ArrayList<AreaInfo> specitalCity = new ArrayList<AreaInfo>(4);

		// A province keeps its own name-keyed entry if it has a non-empty city list or an id of 31
		// or higher. Because && binds tighter than ||, id 35 with no cities is still kept with its
		// null or empty list, while id 2 with no cities moves into the group.
		int size = provinceList.size();
		for (int i = 0; i < size; i++) {
			AreaInfo province = provinceList.get(i);
			
			List<AreaInfo> cityList = areaDao.getCitysByProvinceId(String.valueOf(province.getId()));
			if(cityList!=null&&cityList.size()!=0||province.getId() >=31){//不是直辖市就添加到城市里面去
				cityHashMap.put(province.getName(), cityList);
			}else{//是直辖市就加到特辖市里面去
				specitalCity.add(province);
			}
		}
		//2  移除所有直辖市
		provinceList.removeAll(specitalCity);
		//3  把直辖市的数据插入到 城市列表列表，该名字可在strings文件中修改
		AreaInfo specialCity = getSpeaiclCity();
		// The synthetic group goes to index 0, making it the province wheel's first row; its
		// cities are the grouped provinces.
		provinceList.add(0, specialCity);
		//4  把直转市的data添加到城市数据中
		cityHashMap.put(specialCity.getName(), specitalCity);
		
		// The DAO is closed only after the loop, since every pass runs a city query through it.
		areaDao.close();
	}
	/**
	 * 获得直辖市字符串
	 */
	private AreaInfo getSpeaiclCity(){
		// Id -1 keeps this entry apart from the real province ids; like any other province, it is
		// found by name in cityHashMap.
		AreaInfo specialCity = new AreaInfo();
		specialCity.setName(context.getString(R.string.square_special_city_name));
		specialCity.setId(-1);
		return specialCity;
	}
	
	private void initViews(DialogInterface.OnClickListener dialogMsg){
		View view = LayoutInflater.from(context).inflate(R.layout.square_select_city_view, null);
		// The province wheel is set before the city wheel because CityViewAdapter reads
		// provinceWheelView on each call.
		setProvinceWheelView(view);
		setCityWheelView(view);
		dialog = new AlertDialog.Builder(context).setView(view)
					.setPositiveButton("确定",dialogMsg)
					.setNeutralButton("取消",dialogMsg)
					.create();
	}
	private void setCityWheelView(View view) {
		cityWheelView =	(WheelView) view.findViewById(R.id.wheelViewCity);
		cityWheelView.setViewAdapter(new CityViewAdapter(context, R.layout.square_select_city_city, R.id.textViewSelectCityCity));
	}
	private void setProvinceWheelView(View view) {
		provinceWheelView =	(WheelView) view.findViewById(R.id.wheelViewProvince);
		AbstractWheelTextAdapter provinceAdapter = new AbstractWheelTextAdapter(context, R.layout.square_select_city_province, R.id.textViewSelectCityProvince) {
			
			@Override
			public int getItemsCount() {
				return provinceList!=null?provinceList.size():0;
			}
			
			@Override
			protected CharSequence getItemText(int index) {
				return provinceList.get(index).getName();
			}
		};

		provinceWheelView.setViewAdapter(provinceAdapter);
		provinceWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A new province means a new city list; redrawing and rewinding keeps the city
				// index inside the new list's range.
				updateCityWheelView();
			}
		});
	
	}
	
	/**
	 * Rewinds the city wheel first, then preselects only when both names are given.
	 */
	public void showDialog(String province, String city) {
		
		//滚轮滚动到最顶部
		updateCityWheelView();
		//如果一开始就有信息
		if (province != null && city != null) {
			setCitySelection(province, city);
		}
		
		dialog.show();
	}
	
	public void dismiss() {
		dialog.dismiss();
	}
	
	/**
	 * Returns null when no city list is mapped for the selected province's name; otherwise returns
	 * the entry at the city wheel's index.
	 */
	public AreaInfo getCity() {
		int index = provinceWheelView.getCurrentItem();
		AreaInfo province = provinceList.get(index);
		List<AreaInfo> cityList = cityHashMap.get(province.getName());
		return cityList == null ? null : cityList.get(cityWheelView.getCurrentItem());
	}
	
	public AreaInfo getProvince() {
		int index = provinceWheelView.getCurrentItem();
		return provinceList.get(index);
	}
	
	private void updateCityWheelView() {
		//设置了适配器  这个方法一定要调用
		cityWheelView.invalidateWheel(true);
		//滑动回 0 的位置
		cityWheelView.scroll(0 - cityWheelView.getCurrentItem(), 0);
	}
	/**
	 * The province is moved before the city because the city adapter's rows depend on the province
	 * wheel's current item.
	 */
	private void setCitySelection(String province, String city) {
		int provincePosition = getProvincePosition(province);
		int cityPosition = -1;
		if (provincePosition != -1) {
			cityPosition = getCityPosition(province, city);
		}
		if (provincePosition > -1 && cityPosition > -1) {
			provinceWheelView.setCurrentItem(provincePosition);
			cityWheelView.setCurrentItem(cityPosition);
		}
	}
	
	private int getCityPosition(String province, String city) {
		if(province!=null&&city != null){
			for (int i = 0; i < cityHashMap.get(province).size(); i++) {
				String cityName = cityHashMap.get(province).get(i).getName();
				if (cityName.equals(city)) {
					return i;
				}
			}
		}
		return -1;

	}
	/**
	 * Compares each list entry with the given value using equals and returns the first match's
	 * index, or -1.
	 */
	private int getProvincePosition(String province) {
		if(province!=null){
			for (int i = 0; i < provinceList.size(); i++) {
				if (provinceList.get(i).equals(province)) {
					return i;
				}
			}
		}
		return -1;
	}
	
	private class CityViewAdapter extends AbstractWheelTextAdapter {

		public CityViewAdapter(Context context, int itemResource, int itemTextResource) {
			super(context, itemResource, itemTextResource);
		}

		@Override
		public int getItemsCount() {
			// Looked up on every call rather than cached, so after invalidateWheel the count
			// follows the newly selected province; a province with no mapped list gives zero rows.
			String provinceName = provinceList.get(provinceWheelView.getCurrentItem()).getName();
			List<AreaInfo> cityList = cityHashMap.get(provinceName);
			return cityList != null ? cityList.size() : 0;
		}
		@Override
		protected CharSequence getItemText(int index) {
			AreaInfo province = provinceList.get(provinceWheelView.getCurrentItem());
			List<AreaInfo> cityList = cityHashMap.get(province.getName());
			AreaInfo city = cityList.get(index);
			return city.getName();
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		
	}
}
