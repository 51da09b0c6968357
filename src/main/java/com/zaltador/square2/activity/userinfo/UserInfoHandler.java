/*
 * Resolves the user's area id and maps special-city areas through a table read from the
 * direct_city XML resource. getUserAreaId falls back to requestAreaId when given null.
 * requestAreaId reads the stored userId, fetches the profile through getLastestInfo and saves the
 * returned area id to preferences. getKeyMap parses the area table when it is first needed, and
 * the table is kept in a static field shared by every caller.
 */
package com.zaltador.square2.activity.userinfo;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.zaltador.square2.R;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.utils.NetAccessUtil;
import com.zaltador.square2.vo.user.UserDetailInfoResult;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 获取本地用户信息的帮助类
 */
public class UserInfoHandler {
	
	private final String Tag_Name = "area";
	private final String Attribute_Name = "name";
	private static UserInfoHandler instance;
	private static HashMap<String, String> spacialCityFilter;
	private final int Max_Count = 102;
	
	private UserInfoHandler(){}
	
	public static UserInfoHandler getInstance(){
		if(instance == null)
			instance = new UserInfoHandler();
		return instance;
	}
	
	/**
	 * 获取用户所属区域id 先按 direct_city 配置过滤特殊城市的区域
	 */
	public String getUserAreaId(Context ctx, String areaid) {
		
		if(areaid == null)
			areaid = requestAreaId(ctx);
		if(spacialCityFilter == null)
			spacialCityFilter = getKeyMap(ctx);
		// An id found as a key is replaced by its mapped value: an entry mapping X to Y turns X
		// into Y. Any other id, including null from a failed lookup, comes back unchanged.
		return spacialCityFilter.containsKey(areaid) ? 
				spacialCityFilter.get(areaid) : areaid;
	}
	
	private String requestAreaId(Context ctx) {
		
		String areaid = null;
		SharePrefHelper pref = SharePrefHelper.getInstance(ctx);
 		String userid = pref.readData("userId", null);
 		
 		UserDetailInfoResult result = getLastestInfo(ctx, userid);
 		
 		if (result != null) {
			String code = result.getErrCode(); 
			
			// Only error code "0" counts, and the area id is then also written under "areaid". Any
			// other code, or a reply that does not parse, gives null.
			if ("0".equals(code)) {
				areaid = result.getUserInfo().getAreaid();
				pref.writeData("areaid", areaid);
			} 
 		}
		return areaid;
	}
	
	public UserDetailInfoResult getLastestInfo(Context ctx, String uid){
		NetAccessUtil netServ = NetAccessUtil.getInstance(ctx);
		String url = UrlConfig.getUserInfoURL();
		String result = netServ.doHttpPost(url, "id=" + uid);
		
		if(result == null)
			return null;
		
		return JsonUtil.jsonToBean(result, UserDetailInfoResult.class);
	}
	
	/**
	 * 解析 direct_city 配置, 返回 area 标签 name 属性到其文本内容的映射
	 */
	@SuppressWarnings("unchecked")
	protected HashMap<String, String> getKeyMap(Context ctx) {
		
		Resources res = ctx.getResources();
		XmlResourceParser parse = res.getXml(R.xml.direct_city);
		
		try {
			int eventType = parse.next(); 
			
			// Parsing begins only when the first event is START_DOCUMENT; otherwise null is
			// returned and no map is built.
			if(eventType != XmlPullParser.START_DOCUMENT)
				return null;
			
			HashMap<String, String> keyMap = new HashMap(Max_Count);
			String key = null;
			
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch (eventType) {
					case XmlPullParser.START_TAG:
						if(parse.getName().equals(Tag_Name)){
							//请修改这边代码的时候，注意parse.getAttributeCount>0 和parse.getAttributeName(0)的成立条件以及Attribute_Name的取值~~
							if(parse.getAttributeCount() > 0 && parse.getAttributeName(0).equals(Attribute_Name))
								key = parse.getAttributeValue(0);
						}
						
						break;
						
					case XmlPullParser.END_TAG:
						// Any end tag clears the key, so only text directly inside an area element
						// is stored. For example, <area name="X">Y</area> maps X to Y, and text
						// outside such an element is skipped.
						key = null;
						break;
						
					case XmlPullParser.TEXT:
						if(key != null){
							// A repeated name overwrites the earlier value.
							keyMap.put(key, parse.getText());
						}
						break;
	
					default:
						break;
				}
				eventType = parse.next();
			}
			
			return keyMap;
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			parse.close();
		}
		return null;
	}
}
