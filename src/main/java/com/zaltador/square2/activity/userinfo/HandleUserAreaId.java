/*
 * Maps a user's area id to a replacement listed in an XML resource, fetching the id from the
 * server when none is given. getUserAreaId asks requestAreaId for a missing id; that method posts
 * the stored user id and saves any returned id to preferences. The replacement map is loaded once
 * and kept in a static field for later calls. Ids found in the map are swapped for their mapped
 * value, and all others come back unchanged.
 */
package com.zaltador.square2.activity.userinfo;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.zaltador.square2.R;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.utils.NetAccessUtil;
import com.zaltador.square2.vo.user.UserDetailInfoResult;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class HandleUserAreaId {
	private static HandleUserAreaId instance;

	/**
	 * Built on first use from R.xml.direct_city and shared by every later caller.
	 */
	private static HashMap<String, String> spacialCityFilter;
	private final String Tag_Name = "area";
	private final String Attribute_Name = "name";
	/**
	 * Sets only the map's initial capacity; it does not limit how many entries are read.
	 */
	private final int Max_Count = 102;

	private HandleUserAreaId() {
	}

	public static HandleUserAreaId getInstance() {
		if (instance == null) {
			instance = new HandleUserAreaId();
		}
		return instance;
	}

	/**
	 * 获得用户所在地区id值
	 * 
	 * @param areaid
	 *            用户所返回的地区id
	 * @return 地区id
	 */
	public String getUserAreaId(Context ctx, String areaid) {
		if (areaid == null) {
			areaid = requestAreaId(ctx);
		}

		if (spacialCityFilter == null) {
			spacialCityFilter = getKeyMap(ctx);
		}

		return spacialCityFilter.containsKey(areaid) == true ? spacialCityFilter
				.get(areaid) : areaid;
	}

	/**
	 * 当获取不到用户的id值时，则重新请求一次用户信息
	 */
	private String requestAreaId(Context ctx) {
		String areaid = null;
		SharePrefHelper pref = SharePrefHelper.getInstance(ctx);
		String userid = pref.readData("userId", null);
		UserDetailInfoResult result = getLastestInfo(ctx, userid);
		if (result != null) {
			String code = result.getErrCode();
			if ("0".equals(code)) {
				// Only a "0" code stores the new id; any other outcome returns null.
				areaid = result.getUserInfo().getAreaid();
				pref.writeData("areaid", areaid);
			}
		}
		return areaid;
	}

	private UserDetailInfoResult getLastestInfo(Context ctx, String uid) {
		NetAccessUtil netServ = NetAccessUtil.getInstance(ctx);
		String url = UrlConfig.getUserInfoURL();
		String result = netServ.doHttpPost(url, "id=" + uid);
		return result == null ? null : JsonUtil
				.jsonToBean(result, UserDetailInfoResult.class);
	}

	/**
	 * Reads each area element whose first attribute is name and maps that attribute to the
	 * element's text, so an area named X with text Y gives X to Y. currTag is cleared at every end
	 * tag, which stops text outside an area from being stored. Returns null if the first event is
	 * not START_DOCUMENT or if parsing fails, and the parser is closed in every case.
	 */
	protected HashMap<String, String> getKeyMap(Context ctx) {
		XmlResourceParser parser = ctx.getResources().getXml(
				R.xml.direct_city);
		try {
			// 当前事件类型
			int eventType = parser.next();
			if (eventType != XmlResourceParser.START_DOCUMENT) {
				return null;
			}
			String currTag = null;
			
			HashMap<String, String> keyMap = new HashMap<String, String>(
					Max_Count);
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlResourceParser.START_TAG:
					if (parser.getName().equals(Tag_Name)) {
						if (parser.getAttributeCount() > 0) {
							if (parser.getAttributeName(0).equals(
									Attribute_Name)) {
								currTag = parser.getAttributeValue(0);
							}
						}
					}
					break;
				case XmlResourceParser.TEXT:
					if(currTag != null){
						keyMap.put(currTag, parser.getText());
					}
					break;
				case XmlResourceParser.END_TAG:
					currTag = null;
					break;
				}
				eventType = parser.next();
			}
			return keyMap;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
		return null;
	}
}
