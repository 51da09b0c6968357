/*
 * Shows a two-wheel dialog for choosing an administrative district and then a business circle
 * under it. Both lists load asynchronously through AddressTask, and the results come back to the
 * inner handler. Call order matters: initChooserView must build the view and dialog before
 * showDialog starts the district query, because the handler fills the wheels from that view and
 * shows that dialog. A district result sets up the left wheel and queries business circles for the
 * first district. Each business-circle result rebuilds the right wheel, scrolls it to the top and
 * shows the dialog, and scrolling the left wheel queries circles for the district it settles on.
 */
package com.zaltador.square2.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.zaltador.square2.activity.BaseHandler;
import com.zaltador.square2.activity.login.area.AddressTask;
import com.zaltador.square2.components.wheellview.OnWheelChangedListener;
import com.zaltador.square2.components.wheellview.OnWheelScrollListener;
import com.zaltador.square2.components.wheellview.WheelView;
import com.zaltador.square2.components.wheellview.adapter.AbstractWheelTextAdapter;
import com.zaltador.square2.utils.CommonUtil;
import com.zaltador.square2.vo.AreaInfo;
import com.zaltador.square2.vo.user.UserAddressInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddressWheellViewChooser {
	private WheelView provinceWheelView;
	private WheelView cityWheelView;
	private Context  context;
	/**
	 * Parent area id passed to the first query in initData.
	 */
	private String areaId;
	private AlertDialog dialog;
	/**
	 * 省市列表
	 */
	private List<AreaInfo> provinceList;
	/**
	 * Districts from the latest area result; the left wheel's adapter and getArea read this list
	 * directly, so it must be set before either is used.
	 */
	private List<UserAddressInfo> areaList;
	/**
	 * Business circles for the selected district; each business result replaces it, and
	 * CityViewAdapter and getBusinessCircle read it.
	 */
	private List<UserAddressInfo> businessCircleList;
	/**
	 * 城市列表
	 */
	private HashMap<String, List<AreaInfo>> cityHashMap;
	private AreaHandler handler;
	/**
	 * Dialog content view inflated once in initViews; the handler looks up both wheels inside it.
	 */
	View view;
	public AddressWheellViewChooser(Context context,String areaid){
		this.context = context;
		areaId = areaid;
		handler = new AreaHandler(context);
	}
	
	/**
	 * Only builds the dialog; nothing is fetched until showDialog runs.
	 */
	public void initChooserView(DialogInterface.OnClickListener dialogMsg){
		initViews(dialogMsg);
	}
	
	private void initData(){
		new AddressTask(context,handler).execute("5",areaId,"areaLocation");
	}
	
	
	/**
	 * Both buttons share one listener, which tells them apart by the button argument
	 * DialogInterface.OnClickListener receives.
	 */
	private void initViews(DialogInterface.OnClickListener dialogMsg){
		view = LayoutInflater.from(context).inflate(R.layout.square_select_city_view, null);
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
				return areaList!=null?areaList.size():0;
			}
			
			@Override
			protected CharSequence getItemText(int index) {
				return areaList.get(index).getName();
			}
		};

		provinceWheelView.setViewAdapter(provinceAdapter);
		provinceWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});
		//滑动界面之后查询商圈和行政区
		provinceWheelView.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// When a scroll settles, the district at the settled index drives a new circle
				// query; its result replaces businessCircleList and the handler rebuilds the right
				// wheel.
				int currentItem = wheel.getCurrentItem();
				UserAddressInfo area = areaList.get(currentItem);
				String businessId = area.getId();
				new AddressTask(context,handler).execute("6",businessId,"businessLocation");//这个要放在areaList 数据获取之后，注意
			}
		});
	}
	
	
	/**
	 * Starts the district query; the handler shows the dialog later, once business-circle results
	 * arrive.
	 */
	public void showDialog(String province, String city) {
		initData();
	}
	
	public void dismiss() {
		dialog.dismiss();
	}
	
	/**
	 * 获取行政区
	 * @return 返回当前选择的行政区对象
	 */
	public UserAddressInfo getArea() {
		// The left wheel's items map one-to-one onto areaList, so its current index selects the
		// district.
		return areaList.get(provinceWheelView.getCurrentItem());

	}
	/**
	 * 获取商圈
	 * */
	
	public UserAddressInfo getBusinessCircle() {
		//获取商圈
		if(businessCircleList==null||businessCircleList.size()==0){
			return null;
		}
		// The right wheel's index maps straight into businessCircleList because CityViewAdapter
		// draws its rows from that list.
		int cityIndex = cityWheelView.getCurrentItem();
		return businessCircleList.get(cityIndex);

	}
	/**
	 * Redraws the right wheel from the current list and scrolls back by the current index; for
	 * example, from item 3 the call is scroll(-3, 0), which lands on item 0.
	 */
	private void updateCityWheelView() {
		//设置了适配器  这个方法一定要调用
		cityWheelView.invalidateWheel(true);
		//滑动回 0 的位置
		cityWheelView.scroll(0 - cityWheelView.getCurrentItem(), 0);
	}
	/**
	 * Moves both wheels only when both the province position and the city position are found;
	 * otherwise the wheels stay where they are.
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
	
	/**
	 * Returns the index of the first entry under the province key whose name equals city, or -1
	 * when either argument is null or nothing matches.
	 */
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
	
	class CityViewAdapter extends AbstractWheelTextAdapter {

		public CityViewAdapter(Context context, int itemResource, int itemTextResource) {
			super(context, itemResource, itemTextResource);
		}

		@Override
		public int getItemsCount() {
			// Returns zero until a circle result arrives, so the wheel shows no rows before the
			// first query returns.
			return businessCircleList!=null?businessCircleList.size():0;
		}
		@Override
		protected CharSequence getItemText(int index) {
			return businessCircleList.get(index).getName();
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}
		
	}
	/**
	 * 处理地域和商圈的查询结果
	 *
	 */
	private class AreaHandler extends BaseHandler{

		public AreaHandler(Context ct) {
			super(ct);
		}

		@Override
		public void failMsgCallback() {
			
		}

		@Override
		public void handleSelfMsg(Message msg) {
			switch (msg.what) {
			case App.AddressSucc://得到上一级的子地域信息
				areaList = (List<UserAddressInfo>) msg.obj;
				// A non-empty district list triggers a circle query for its first entry (index 0),
				// and then the left wheel is built over that list.
				if(areaList!=null&&areaList.size()>0){
					UserAddressInfo area = areaList.get(0);
					String areaId = area.getId();
					//查询该地域的商圈数据
					new AddressTask(context,handler).execute("6",areaId,"businessLocation");
					//设置行政区
					setProvinceWheelView(view);
					
				}else{
					// An empty or null list only shows a toast; on this path the wheels are not
					// built and the dialog is not shown.
					CommonUtil.showToast(ctx, "该地区没有行政区或商圈！");
				}
			   break;
			case App.AddressFail://查询上级地域失败
				CommonUtil.showToast(ctx, "地域信息获取失败！");
				break;
			case App.BusinessSucc://商圈查询成功
				
				
				businessCircleList = (List<UserAddressInfo>) msg.obj;
				// A null result becomes five references to one blank UserAddressInfo, so the right
				// wheel still gets five rows and getBusinessCircle returns that blank object
				// rather than null.
				if(businessCircleList==null){
					businessCircleList = new ArrayList<UserAddressInfo>();
					UserAddressInfo userAddress = new UserAddressInfo();
					businessCircleList.add(userAddress);
					businessCircleList.add(userAddress);
					businessCircleList.add(userAddress);
					businessCircleList.add(userAddress);
					businessCircleList.add(userAddress);
				}
				
				// Runs on every circle result, so each district change installs a fresh adapter
				// and calls show again on the same dialog.
				setCityWheelView(view);
				//滚轮滚动到最顶部
				updateCityWheelView();
				
				dialog.show();
				break;
			case App.BusinessFail://商圈查询失败
				CommonUtil.showToast(ctx, "商圈信息获取失败！");
				break;
			}
		}
		
	}
	
}
