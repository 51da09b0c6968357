/*
 * Loads pages of list items and picks the source by flush type. A full load reads the local store
 * first and falls back to the network; a pull-down refresh and a footer load always ask the
 * network. Subclasses supply the URL, request parameters, JSON parser and data store. The same URL
 * and parameters key both the HTTP post and the stored JSON, so a saved response is found again by
 * the same request. A null network response sends App.NetException to the handler, if one is set,
 * and yields null.
 */
package com.zaltador.square2.activity;

import android.content.Context;
import android.os.Handler;

import com.zaltador.square2.App;
import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.db.dao.IDataDao;
import com.zaltador.square2.utils.NetAccessUtil;

import java.io.Serializable;
import java.util.List;

public abstract class ListDataFlush<T extends Serializable> {
	public static final int SUCC = 0x0;
	public static final int FAIL = 0x1;

	protected Context ctx;
	protected int PageSize = 20;

	protected String startTime = "0";
	/**
	 * Session id for authorized requests; ListViewFlush sets it before each flush that needs
	 * authorization.
	 */
	protected String reqId = null;

	protected Handler handler;
	protected NetAccessUtil netServ = null;

	public ListDataFlush(Context ct) {
		this.ctx = ct;
		netServ = NetAccessUtil.getInstance(ctx);
	}

	public ListDataFlush(Context ct, Handler h) {
		this.ctx = ct;
		this.handler = h;
		netServ = NetAccessUtil.getInstance(ctx);
	}

	/**
	 * Returns the list the caller should hold from now on, which is either the list passed in or a
	 * new one. For any type outside the three cases the result is null.
	 */
	public List<T> handleDataChange(ListFlushType type, List<T> list) {
		List<T> rList = null;

		switch (type) {
		case FlushFullList:
			rList = loadAll(list);
			break;
		case HeaderAddList:
			rList = loadHeader(list);
			break;
		case FooterAddList:
			rList = loadFooter(list);
			break;
		}

		return rList;
	}

	/*
	 * 下载更多 Footer > 下载更多
	 */
	protected List<T> loadFooter(List<T> list) {
		// The list passed in is the adapter's, which only the main thread may change, so a new page
		// comes back in a new list that starts with the old rows.
		List<T> rList = getDataFromWeb(ListFlushType.FooterAddList);
		if (rList != null && !rList.isEmpty()) {
			rList.addAll(0, list);
			return rList;
		}
		return list;
	}

	/*
	 * Header > 下拉刷新
	 */
	protected List<T> loadHeader(List<T> list) {
		List<T> rList = getDataFromWeb(ListFlushType.HeaderAddList);

		// A non-empty pull-down result replaces the whole list; the old one, still the adapter's, is
		// left alone. With no data, the old list is kept unchanged.
		if (rList == null || rList.isEmpty()) {
			rList = list;
		}
		return rList;
	}

	/*
	 * 进入界面: 先读缓存, 没有再请求网络
	 */
	protected List<T> loadAll(List<T> list) {

		// A null list, or one that already has rows, is returned untouched, so a full load only
		// fills an empty list. For example, a list already holding 20 rows causes no store or
		// network access.
		if (list == null || !list.isEmpty()) {
			return list;
		}

		// Cache first: a stored response for this URL and parameters avoids a request.
		List<T> rList = getDataFromDb(ListFlushType.FlushFullList);

		if (rList == null || rList.isEmpty()) {
			rList = getDataFromWeb(ListFlushType.FlushFullList);
		}

		// When neither source gives data, the empty list passed in is returned. Otherwise it is
		// cleared and the new list is returned in its place.
		if (rList != null) {
			list.clear();
			list = rList;
		}

		return list;
	}

	/*
	 * 从网络获取数据
	 */
	protected List<T> getDataFromWeb(ListFlushType type) {

		// A null result is the only failure signal seen here; it ends up as a null list, which
		// each loader treats as "no data".
		String result = doHttpReq(type);

		if (result == null) {
			if (handler != null) {
				handler.sendEmptyMessage(App.NetException);
			}
			return null;
		}

		// The raw JSON is stored before parsing, so getDataFromDb later parses the same text.
		saveData(type, result);

		return parserJson(result);
	}

	protected List<T> getDataFromDb(ListFlushType type) {
		IDataDao dao = getDataDao();
		if (dao != null) {
			String url = getUrl(type);
			String param = getReqParams(type);

			// A missing DAO or no stored JSON gives null, which loadAll treats as a cache miss.
			String jsonString = dao.getJson(url, param);
			if (jsonString != null) {
				return parserJson(jsonString);
			}
		}
		return null;
	}

	protected void saveData(ListFlushType type, String json) {

		IDataDao dao = getDataDao();
		// Footer pages are never stored, so the cache keeps only responses of full loads and
		// pull-down refreshes.
		if (dao != null && json != null
				&& type != ListFlushType.FooterAddList) {
			String url = getUrl(type);
			String param = getReqParams(type);
			dao.saveJson(url, param, json);
		}
	}

	protected String doHttpReq(ListFlushType type) {
		String url = getUrl(type);
		String param = getReqParams(type);

		return netServ.doHttpPost(url, param);

	}

	public abstract String getUrl(ListFlushType type);

	public abstract String getReqParams(ListFlushType type);

	protected abstract List<T> parserJson(String json);

	public abstract IDataDao getDataDao();

	public void setStartTime(String time) {
		startTime = time;
	}

	public void setPageSize(int ps) {
		PageSize = ps;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setReqId(String sessionId) {
		this.reqId = sessionId;
	}

	/**
	 * ListViewFlush.init calls this so that NetException messages reach the list view's handler.
	 */
	public void resetHandler(Handler handler) {
		this.handler = handler;
	}
}
