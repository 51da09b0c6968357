/*
 * Turns rows returned by AreaDbHelper into AreaInfo objects for provinces, cities and name
 * lookups. Every method closes its cursor before it returns. The list methods return null when the
 * query yields no rows, not an empty list. getCityInfoById resolves the province name with a
 * second query on the row's reid.
 */
package com.zaltador.square2.db.dao;

import android.content.Context;
import android.database.Cursor;

import com.zaltador.square2.db.AreaDbHelper;
import com.zaltador.square2.vo.AreaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 地域情報データアクセスオブジェクト
 * 
 * 
 */
public class AreaDao {

	// ////////////////////
	// 変数
	// ////////////////////
	/**
	 * 地域情報DBHelper
	 */
	private AreaDbHelper dbHelper = null;
	
	/**
	 * コンテキスト
	 */
	private Context ctx = null;

	/**
	 * constructor
	 * 
	 * @param context コンテキスト
	 */
	public AreaDao(Context context) {
		ctx = context;
		dbHelper = new AreaDbHelper(ctx);	
	}

	/**
	 * 所有Provinces取得
	 * @return
	 */
	public List<AreaInfo> getAllProvinces() {
		List<AreaInfo>infos = null; 
		// 所有Provinces取得
		Cursor cursor = dbHelper.getAllProvinces();
		// With no rows the result stays null, so callers must check for null.
		if (cursor.moveToFirst()) {
			// 35 is only the starting capacity; the list grows if there are more rows.
			infos = new ArrayList<AreaInfo>(35);
			do {
				// 取得データ
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				int atype = cursor.getInt(cursor.getColumnIndex("atype"));

				// 地域情報
				AreaInfo info = new AreaInfo();
				info.setId(id);
				info.setName(name);
				info.setAtype(atype);

				infos.add(info);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return infos;
	}

	/**
	 * 廃止。常にnullを返す。
	 * @return null
	 */
	@Deprecated
	public List<AreaInfo> getAllProvinceOrderByName() {
		// Always returns null, whatever the database holds.
		return null;
	}

	/**
	 * City取得
	 * @param provinceReId 省の内部ID
	 * @return
	 */
	public List<AreaInfo> getCitysByProvinceId(String provinceReId) {
		List<AreaInfo>infos = null; 

		// IDに一致するProvincesのCitys取得
		Cursor cursor = dbHelper.getCitysByPId(provinceReId);
		// Same rule as getAllProvinces: null when the province has no cities.
		if (cursor.moveToFirst()) {
			//　地域情報
			infos = new ArrayList<AreaInfo>();
			do {
				//取得データ
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));

				//　地域情報
				AreaInfo info = new AreaInfo();
				info.setId(id);
				info.setName(name);

				//　追加
				infos.add(info);

			} while (cursor.moveToNext());
		}
		cursor.close();
		return infos;
	}


	/**
	 * 名前を取得IDと地域情報
	 * @param id 地域情報ID
	 * @return 名前
	 */
	public String getNameById(String id) {
		Cursor cursor = dbHelper.getNameById(id);
		String name = null;
		if (cursor != null) {
			// Only column 0 of the first row is read; the result is null when the cursor is null
			// or empty.
			if (cursor.moveToFirst()) {
				// name	
				name = cursor.getString(0);
			}

			cursor.close();
		}

		// 該当地域名前

		return name;
	}

	/**
	 * 地域 区県名区間取得
	 * @param names 地域 区県名
	 * @return 地域情報
	 */
	public List<AreaInfo> getCitysByNames(String[] names) {
		int len = names.length;
		// An empty array returns null, but names that all fail to match return an empty list.
		if (len == 0) {
			return null;
		}

		List<AreaInfo> infos = new ArrayList<AreaInfo>(len);
		
		for (int i = 0; i < len; i++) {
			Cursor cursor = dbHelper.getCityByName(names[i]);
			if (cursor != null) {
				// Only the first row per name is used, and names with no match are skipped. The
				// result can therefore be shorter than names, and it keeps their order.
				if (cursor.moveToFirst()) {
					AreaInfo info = getFromCursor(cursor);
					if (info != null) {
						infos.add(info);
					}
				}
				cursor.close();
			}
		}
		return infos;
	}
	
	/**
	 * 地域 区県名取得
	 * @param name 地域 区県名
	 * @return 地域情報
	 */
	public AreaInfo getCityByName(String name) {	
		Cursor cursor = dbHelper.getCityByName(name);
		AreaInfo info = null; 
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				info = getFromCursor(cursor);
			}
			cursor.close();
		}

		return info;
	}	
	
	/**
	 * 地域情報取得
	 * @param cursor カーソル
	 * @return 地域情報
	 */
	protected AreaInfo getFromCursor(Cursor cursor) {
		AreaInfo info = null; 
		if (cursor != null) {
			info = new AreaInfo();

			int idx = cursor.getColumnIndex("id");
			// getColumnIndex returns -1 for a column the query did not select, so that field keeps
			// its default; this lets one mapper serve queries with different column sets.
			if (idx > -1) {
				info.setId(cursor.getInt(idx));	
			}

			idx = cursor.getColumnIndex("reid");
			if (idx > -1) {
				info.setReid(cursor.getInt(idx));	
			}

			idx = cursor.getColumnIndex("name");
			if (idx > -1) {
				info.setName(cursor.getString(idx));
			}
		}
		return info;
	}
		
	/**
	 * cityの中からcityInfoを抽出して返す。 
	 * 
	 * @param city
	 *            　地域情報ID
	 * @return cityInfo 
	 */
	public AreaInfo getCityInfoById(String city) {		
		Cursor cursor = dbHelper.getCityID(city);
		AreaInfo cityInfo=new AreaInfo();
		if (cursor.moveToFirst()) {
			// cityInfo
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			String reid = cursor.getString(cursor.getColumnIndex("reid"));
			String cityName = cursor.getString(cursor.getColumnIndex("name"));																
			String provinceName;
			// A reid of "0" marks a top-level entry, whose own name is used as the province name;
			// for example reid "12" instead takes the name from the row that getCityNameById("12")
			// returns.
			if(!reid.equals("0")){
				provinceName=getProvinceByReid(reid);
			}else{
				provinceName=cityName;
			}
			
			cityInfo.setId(id);
			cityInfo.setName(cityName);
			cityInfo.setProvinceName(provinceName);
			
			cursor.close();									
		}else{
			cursor.close();
			// No matching row gives null, not an empty AreaInfo.
			cityInfo=null;
		}
		
		// 対応するcityInfo
		return cityInfo;		
	}
	
	/**
	 * 省名取得
	 * @param reid 地域情報外部ID
	 * @return 省名
	 */
	private String getProvinceByReid(String reid){
		// 省IDの取得
		Cursor curProv= dbHelper.getCityNameById(reid);
		// 省名
		String provinceName = null;
		// The province name is null when no row matches reid.
		if (curProv.moveToFirst()) {			
			provinceName=curProv.getString(curProv.getColumnIndex("name"));	
		}
		curProv.close();
		
		return provinceName;
	}
		
	/**
	 * データベースをクローズする
	 */
	public void close() {
		dbHelper.close();
	}



}
