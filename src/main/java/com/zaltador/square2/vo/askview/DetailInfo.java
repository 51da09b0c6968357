/*
 * Models one ask or reply: its text, tags, author, time, area, picture, thanks details and counts.
 * It links to related records in two forms: ids (parent, source, head, reply) and nested
 * DetailInfo objects, so a record can embed the ask it answers or heads, nested as deep as the
 * JSON goes. Mentioned groups and users, extra key/value data, a group and app action fields
 * complete the record. As a Gson InstanceCreator, it supplies empty objects or lists for the
 * nested types it recognises.
 */
package com.zaltador.square2.vo.askview;

import com.zaltador.square2.vo.group.GroupInfo;
import com.zaltador.square2.vo.user.UserInfo;
import com.google.gson.InstanceCreator;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DetailInfo implements Serializable ,InstanceCreator<Serializable>{
	/**
	 * These flag values are strings, matching string-typed fields below such as hasextra and
	 * groupid.
	 */
	public static final String NoGroupInfo = "0";
	public static final String IsHasExtra = "1";
	
	private static final long serialVersionUID = -2770125934902820390L;
	
	/**
	 * Every scalar field is a String named after its JSON key, so numbers and times arrive
	 * unparsed; for example, replycount holds "12", not 12.
	 */
	private String id;
	private String content;
	private String tags;
	private String userid;
	private String username;
	private String addtime;
	private String replycount;
	
	private String areaid;
	private String area;
	private String picture;
	
	private String thanks;
	private String thankuserid;
	private String thanktime;
	private String thankid;
	
	/**
	 * Holds an ask-type code as a string; AskType defines "0" for an ask and "1" for a reply.
	 */
	private String asktype;
	
	private String parentaskid;
	
	private String sourceaskid;
	
	/**
	 * userinfo is the author's profile, while thankuserinfo is the profile that goes with the
	 * thanks fields above.
	 */
	private UserInfo userinfo;
	private UserInfo thankuserinfo;
	
	/**
	 * These hold ids only. The matching objects are stored separately in headask and replyask, and
	 * nothing here forces an id and its object to be set together.
	 */
	private String headaskid;
	private String replyaskid;
	
	public String getParentAskId() {
		return parentaskid;
	}
	public void setParentAskId(String parentaskid) {
		this.parentaskid = parentaskid;
	}
	public String getSourcAaskId() {
		return sourceaskid;
	}
	public void setSourceAskId(String sourceaskid) {
		this.sourceaskid = sourceaskid;
	}
	
	/**
	 * Exposed through getForwardCount and setForwardCount instead of an accessor named after the
	 * field.
	 */
	private String reasknum;
	
	/**
	 * The same names, index_id and index_addtime, appear as query keys in the string
	 * IgnoreAskResult.toString builds.
	 */
	private String index_id;
	private String index_addtime;
	
	private String hasextra;
	
	private GroupInfo groupinfo;
	
	//额外的扩展信息
	private List<ExtraData> extradata;
	
	/**
	 * metiongroups and metionusers are read and written through the getMestion and setMestion
	 * accessors. JSON binds to the field names, not the accessor names.
	 */
	private List<GroupInfo> metiongroups;
	
	private List<UserInfo> metionusers;
	
	/**
	 * Nested records of this same type, each created through createInstance below, so a reply can
	 * hold its head ask, which can hold its own nested records in turn.
	 */
	private DetailInfo replyask;
	private DetailInfo headask;
	private DetailInfo parentinfo;
	
	private String appid;
	private String app_actionid;
	private String app_action_info;
	
	private String groupid;
	
	private String tagsname;
	
	/**
	 * 是否已经感谢过
	 */
	public boolean isThanked = false;
	
	public UserInfo getThankUserInfo() {
		return thankuserinfo;
	}
	public void setThankUserInfo(UserInfo thankUserInfo) {
		this.thankuserinfo = thankUserInfo;
	}
	
	public String getHasExtra() {
		return hasextra;
	}
	public void setHasExtra(String hasExtra) {
		this.hasextra = hasExtra;
	}
	
	public void setMestionGroups(List<GroupInfo> mestionGroups){
		this.metiongroups = mestionGroups;
	}
	
	public List<GroupInfo> getMestionGroups(){
		return metiongroups;
	}
	
	public List<UserInfo>  getMestionUsers(){
		return metionusers;
	}
	
	public void setMestionUsers(List<UserInfo> mestionUsers){
		this.metionusers = mestionUsers;
	}
	
	public List<ExtraData> getExtraDataList(){
		return extradata;
	}
	
	/**
	 * Accepts only an ArrayList, although the field and getter use List, so other List
	 * implementations must be copied into an ArrayList before being set.
	 */
	public void setExtraDataList(ArrayList<ExtraData> extraDataList){
		this.extradata = extraDataList;
	}
	
	public String getGroupId(){
		return groupid;
	}
	
	public void setGroupId(String groupId){
		this.groupid = groupId;
	}
	
	public GroupInfo getGroupInfo(){
		return groupinfo;
	}
	
	public void setGroupInfo(GroupInfo groupInfo){
		this.groupinfo = groupInfo;
	}
	
	public String getAppId(){
		return appid;
	}
	
	public void setAppId(String appId){
		this.appid = appId;
	}
	
	public String getAppActionId(){
		return app_actionid;
	}
	
	public void setAppActionId(String appActionId){
		this.app_actionid = appActionId;
	}
	
	public String getAppActionInfo(){
		return app_action_info;
	}
	
	public void setAppActionInfo(String appActionInfo){
		this.app_action_info = appActionInfo;
	}
	
	public DetailInfo getReplyAsk(){
		return replyask;
	}
	
	public void setReplyAsk(DetailInfo replyAsk){
		this.replyask = replyAsk;
	}
	
	public DetailInfo getHeadAsk(){
		return headask;
	}
	
	public void setHeadAsk(DetailInfo headAsk){
		this.headask = headAsk;
	}
	
	public String getHeadAskId(){
		return headaskid;
	}
	
	public void setHeadAskId(String headAskId){
		this.headaskid = headAskId;
	}
	
	public String getReplyAskId(){
		return replyaskid;
	}
	
	public void setReplyAskId(String replyAskId){
		this.replyaskid = replyAskId;
	}
	
	public String getAskType(){
		return asktype;
	}
	
	public void setAskType(String askType){
		this.asktype = askType;
	}
	
	public String getIndexId(){
		return index_id;
	}
	
	public void setIndexId(String indexId){
		this.index_id = indexId;
	}
	
	public String getIndexAddtime(){
		return index_addtime;
	}
	
	public void setIndexAddtime(String indexAddtime){
		this.index_addtime = indexAddtime;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getReplycount() {
		return replycount;
	}

	public void setReplycount(String replycount) {
		this.replycount = replycount;
	}

	public String getAreaid() {
		return areaid;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public UserInfo getUserInfo() {
		return userinfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userinfo = userInfo;
	}

	public String getPictureName() {
		return picture;
	}

	public void setPictureName(String pictureName) {
		this.picture = pictureName;
	}

	public String getThanks() {
		return thanks;
	}

	public void setThanks(String thanks) {
		this.thanks = thanks;
	}

	public String getThankUserId() {
		return thankuserid;
	}

	public void setThankUserId(String thankUserId) {
		this.thankuserid = thankUserId;
	}

	public String getThankTime() {
		return thanktime;
	}

	public void setThankTime(String thankTime) {
		this.thanktime = thankTime;
	}

	public String getThankId() {
		return thankid;
	}

	public void setThankId(String thankId) {
		this.thankid = thankId;
	}

	public String getTagsName() {
		return tagsname;
	}

	public void setTagsName(String tagsName) {
		this.tagsname = tagsName;
	}
	
	public DetailInfo getParentInfo(){
		return parentinfo;
	}
	
	public void setParentInfo(DetailInfo parentinfo){
		this.parentinfo = parentinfo;
	}

	public String getForwardCount() {
		return reasknum;
	}
	public void setForwardCount(String num) {
		this.reasknum = num;
	}

	/**
	 * Compares the requested type against each known type in turn and returns a new, empty
	 * instance: a UserInfo, a DetailInfo, or an ArrayList for ExtraData, GroupInfo or UserInfo
	 * lists. Each check builds a new TypeToken whose getType equals the requested Type only when
	 * the generic arguments match exactly.
	 */
	@Override
	public Serializable createInstance(Type type) {
		if (type.equals(new TypeToken<UserInfo>() {}.getType())) {  
			return new UserInfo();  
		} else if (type.equals(new TypeToken<DetailInfo>() {}.getType())) {  
			// Supplies the objects for the nested replyask, headask and parentinfo fields.
			return  new DetailInfo(); 
		} else if (type.equals(new TypeToken<List<ExtraData>>() {}.getType())) {  
			return  new ArrayList<ExtraData>(); 
		} else if (type.equals(new TypeToken<List<GroupInfo>>() {}.getType())) {  
			// The group and user lists start with a capacity of 2 and grow as entries are added.
			return  new ArrayList<GroupInfo>(2); 
		} else if (type.equals(new TypeToken<List<UserInfo>>() {}.getType())) {  
			return  new ArrayList<UserInfo>(2); 
		} else {  
			// Any type not listed above, such as a bare GroupInfo or a raw List, ends up here and
			// gets null.
			return null;  
		} 
	}
	
	
}
