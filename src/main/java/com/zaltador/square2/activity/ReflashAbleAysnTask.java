/*
 * Puts a JSON cache in front of the base task's HTTP post. Unless caching is off or a refresh is
 * requested, a stored response for the same URL and parameters is returned with no request.
 * Otherwise the network is asked and any non-null response is stored. With no data store from the
 * subclass, every call goes to the network and nothing is saved.
 */
package com.zaltador.square2.activity;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.db.dao.IDataDao;

public abstract class ReflashAbleAysnTask<Params, Progress> extends BaseAsyncTask<Params, Progress> {

	private boolean requsetFlash = false;
	private boolean enableCache = true;

	protected ReflashAbleAysnTask(Context ctx, Handler handler) {
		super(ctx, handler);
	}

	public void setRequsetFlash(boolean requsetFlash) {
		this.requsetFlash = requsetFlash;
	}

	public boolean isRequsetFlash() {
		return requsetFlash;
	}

	@Override
	protected String doHttpPost(String url, String params) {
		String result = null;

		// A requested refresh skips the read only; the fresh response is still stored, so later
		// non-refresh calls see it.
		if (enableCache && !requsetFlash) {
			result = getDataFromDb(url, params);
			if (result != null) {
				return result;
			}
		}

		result = doHttpRequest(url, params);

		return result;
	}

	private String doHttpRequest(String url, String params) {
		// Calls the base post directly, since calling doHttpPost here would come back into the
		// cached override.
		String jsonString = super.doHttpPost(url, params);
		if (enableCache && jsonString != null) {
			saveData(url, params, jsonString);
		}
		return jsonString;
	}

	protected abstract IDataDao getDataDao();

	protected String getDataFromDb(String url, String param) {
		IDataDao dao = getDataDao();
		if (dao != null) {
			return dao.getJson(url, param);
		}
		return null;
	}

	protected void saveData(String url, String param, String json) {

		IDataDao dao = getDataDao();
		if (dao != null && json != null) {
			dao.saveJson(url, param, json);
		}
	}

	/**
	 * Stops both reading and writing the cache; nothing here turns it back on.
	 */
	public void disableCache(){
		enableCache = false;
	}

}
