/*
 * Caches JSON responses in a table, keyed by request URL and by the query string with any sid
 * parameter removed. getInstance lazily creates one shared instance. saveJson looks up the key
 * through getJson and then updates or inserts a row stamped with the current time. Deciding how
 * long an entry stays valid is left to callers.
 */
package com.zaltador.square2.db.dao;

import android.content.Context;
import android.database.Cursor;

import com.zaltador.square2.db.HttpCacheDbHelper;
import com.zaltador.square2.vo.HttpCache;

import java.util.Date;

public class HttpCacheDao implements IDataDao {
	
	private HttpCacheDbHelper dbHelper;
	private static HttpCacheDao dao;
	
	public static HttpCacheDao getInstance(Context ctx){
		if (dao == null) {
			dao = new HttpCacheDao(ctx);
		}
		return dao;
	}

	private HttpCacheDao(Context ctx){
		dbHelper = new HttpCacheDbHelper(ctx);
	}

	/**
	 * キャッシュを取得。キャッシュがない場合はnullを返す。<br>
	 * キャッシュの有効時間の判断は呼び出し側に委ねる
	 */
	@Override
	public String getJson(String url, String params) {
		
		
		String jsonString = null;
		
		// Removing sid lets the same request made in different sessions share one cache row.
		params = trimSid(params);
		
		Cursor cursor = dbHelper.query(url, params);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int index = cursor.getColumnIndex("json");
				jsonString = cursor.getString(index);
				
			}
			cursor.close();
		}
		return jsonString;
	}

	@Override
	public void saveJson(String url, String params, String json) {
		
		params = trimSid(params);
		
		HttpCache cache = new HttpCache();
		cache.json = json;
		cache.reqUrl = url;
		cache.params = params;
		cache.addtime = new Date().getTime();
		
		// getJson strips sid again, which changes nothing here because params no longer contains
		// it.
		if(getJson(url, params)!=null){
			dbHelper.update(cache);
		}else{
			dbHelper.insert(cache);
		}
		
	}
	
	// trim sid in param
	private String trimSid(String param) {
		if (param.indexOf("sid")>-1) {	
			// Examples: "a=1&sid=x&b=2" becomes "a=1&b=2"; "sid=x&b=2" first becomes "&b=2", and
			// replaceFirst then drops the leading "&".
			param = param.replaceAll("(^|&)sid=[^&]*", "").replaceFirst("^&", "");
		}
		return param;
	}


	public void clear() {
		dbHelper.deleteAll();
	}
}
