/*
 * Loads one user's follow or follower list page by page and marks each entry with whether the
 * current session follows it. parserJson parses the reply and, on success, calls checkFollowState.
 * That method splits entries by follow type into comma-separated id strings while remembering each
 * entry's position. It checks groups and then users with a handler-less CheckFollowState and
 * writes isMyFollow back by those positions. infoType, set through setType, is sent as the list
 * type and picks which id of each entry is checked.
 */
package com.zaltador.square2.activity.userinfo.followinfo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zaltador.square2.App;
import com.zaltador.square2.ListFlushType;
import com.zaltador.square2.activity.ListDataFlush;
import com.zaltador.square2.api.UrlConfig;
import com.zaltador.square2.db.dao.IDataDao;
import com.zaltador.square2.utils.JsonUtil;
import com.zaltador.square2.vo.follow.FollowInfo;
import com.zaltador.square2.vo.follow.FollowInfoResult;
import com.zaltador.square2.vo.follow.FollowState;

import java.util.ArrayList;
import java.util.List;

public class FollowFlushList extends ListDataFlush<FollowInfo> {

	private int infoType = InfoType.FollowType;
	
	public FollowFlushList(Context ct, Handler h) {
		super(ct, h);
	}

	@Override
	public IDataDao getDataDao() {
		return null;
	}

	@Override
	public String getUrl(ListFlushType flushType) {
		return UrlConfig.getFollowListUrl();
	}

	@Override
	public String getReqParams(ListFlushType flushType) {
		
		// offset is sent PageSize and page is sent startTime. FollowInfoActivity treats startTime
		// as a page number and adds one per footer load; a full load or a pull starts at page 0.
		if (flushType != ListFlushType.FooterAddList)
			startTime = "0";
		StringBuilder sb = new StringBuilder();
		sb.append("userid=").append(reqId)
			.append("&offset=").append(PageSize)
			.append("&page=").append(startTime)
			.append("&type=").append(infoType)
			.append("&orderbyaddtime=2");
		
		return sb.toString();
	}
	
	public void setType(int type){
		infoType = type;
	}

	@Override
	protected List<FollowInfo> parserJson(String jsonStr) {
		
		List<FollowInfo> dataList = null;
		FollowInfoResult info = JsonUtil.jsonToBean(jsonStr, FollowInfoResult.class);
		if(info == null){
			if(handler != null)
				handler.sendEmptyMessage(App.ServerException);
		}else{
			String code = info.getErrCode();
			if(code.equals("0")){
				dataList = info.getFollowlist();
				// The entries are marked in place before the list is returned, so the caller
				// receives them with isMyFollow already set.
				checkFollowState(dataList);
			}else if(handler != null){
				String errmsg = App.getErrMsgByCode(Integer.parseInt(code));
				Message msg = handler.obtainMessage(App.FlushViewError, errmsg);
				handler.sendMessage(msg);
			}
		}
		return dataList;
	}
	
	/**
	 * Each index list holds, in request order, the positions in the page of the ids in the
	 * matching string.
	 */
	static class CheckParam{
		String userIds, groupids;
		List<Integer> userIndexList = new ArrayList<Integer>(), groupIndexList = new ArrayList<Integer>();
	}
	
	private void checkFollowState(List<FollowInfo> dataList){
		
		CheckFollowState checker = new CheckFollowState(ctx);
		CheckParam param = getCheckParams(dataList);
		
        boolean isOnlyCheckGroup, isSucc =true;
        // With no groups, users are checked. With groups and users, users are checked only if the
        // group check succeeded. With groups but no users, only groups are checked.
        boolean groupEmptyFlag = (param.groupids == null || param.groupids.length() == 0)?true:false;
        if(param.userIds == null || param.userIds.length() == 0)
        	isOnlyCheckGroup = true;
        else
        	isOnlyCheckGroup = false;
        
        isSucc = setResultState(checker, dataList, FollowType.FollowGroup, param.groupids, param.groupIndexList);
        if(groupEmptyFlag || (!isOnlyCheckGroup && isSucc)){
        	setResultState(checker, dataList, FollowType.FollowUser, param.userIds, param.userIndexList);
        }
	}
	
	private boolean setResultState(CheckFollowState checker, List<FollowInfo> dataList, int followType, 
			String ids, List<Integer> indexList) {
		
		List<FollowState> result = null;
		// An empty id string makes no request and returns false, leaving the entries unmarked.
		if(ids.length() > 0){
			result = checker.check(ids, followType);
		}
		
		if(result != null){
			int index, size = result.size();
        	for(int i=0; i<size; i++){
        		// The i-th state is paired with the i-th id sent. With [user u1, group g1, user
        		// u2] the user index list is [0, 2], so the second user state marks entry 2.
        		index = indexList.get(i);
        		dataList.get(index).isMyFollow = result.get(i).isFollow();
        	}
			
        	return true;
		}	
		return false;
	}

	private CheckParam getCheckParams(List<FollowInfo> dataList) {
		
		StringBuilder sb4User = new StringBuilder();
        StringBuilder sb4Group = new StringBuilder();
        CheckParam param = new CheckParam();
        int type, len = dataList.size();
        FollowInfo info;
        for(int i=0; i<len; i++){
        	info = dataList.get(i);
        	type = info.getFollowtype();
        	// Entries of any other follow type are left out of both checks.
        	if(type == FollowType.FollowUser){
        		appendData(info, sb4User, i, len);
        		param.userIndexList.add(i);
        	}else if(type == FollowType.FollowGroup){
        		appendData(info, sb4Group, i, len);
        		param.groupIndexList.add(i);
        	}
        }
        param.groupids = sb4Group.toString();
        param.userIds = sb4User.toString();
        
        return param;
	}

	private void appendData(FollowInfo info, StringBuilder sb, int index, int length) {
		
		// The comma goes before every id but the first of this type. For example, with [user u1,
		// group g1, user u2] the user string becomes "u1,u2".
		if(sb.length() > 0)
			sb.append(",");
		
		// The follow list sends each entry's followid, and the follower list sends its userid.
		if(infoType == InfoType.FollowType)
			sb.append(info.getFollowid());
		else
			sb.append(info.getUserid());
	}
}
