/*
 * Collects the fields of a question being posted and serializes them in toString as an
 * ampersand-joined key=value string. Free-text values (content, area, tagsname) go through
 * NetAccessUtil.encode, while ids go through nullToString, which turns null into an empty value.
 * The keys are snake_case and differ from the field names, and createTime is stored but never
 * written into that string.
 */
package com.zaltador.square2.vo.question;

import java.io.Serializable;

import com.zaltador.square2.utils.NetAccessUtil;

public class QuestionInfo implements Serializable {


    private static final long serialVersionUID = 603650545515709649L;

    /**
     * Group ID
     */
    private String groupsId;

    /**
     * Session ID
     */
    private String sid;

    /**
     * 问题内容
     */
    private String content;

    /**
     * 指定回答人的ID
     */
    private String toUserId;

    /**
     * 标签ID
     */
    private String tagsId;

    /**
     * 问题绑定位置
     */
    private String area;

    /**
     * Sent under the key pusharounduser exactly as stored; nothing here parses or checks it.
     */
    private String pushAroundUser;
    /**
     * 标签名称
     */
    private String tagsname;

    /**
     * 上级问题id
     */
    private String parentaskid;

    /**
     * Reached only through its accessors; toString leaves it out, so it never reaches the request
     * string.
     */
    private String createTime;

    public String getGroupsId() {
        return groupsId;
    }

    public void setGroupsId(String groupId) {
        this.groupsId = groupId;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getTagsId() {
        return tagsId;
    }

    public void setTagsId(String tagsId) {
        this.tagsId = tagsId;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getPushAroundUser() {
        return pushAroundUser;
    }

    public void setPushAroundUser(String pushAroundUser) {
        this.pushAroundUser = pushAroundUser;
    }

    @Override
    public String toString() {

        // Key order is fixed, from sid first to parentaskid last. Example: with sid "abc" and
        // toUserId null, the output begins sid=abc and later holds &to_user_id= with an empty
        // value.
        StringBuilder sb = new StringBuilder();
        sb.append("sid=").append(nullToString(sid));
        sb.append("&content=").append(NetAccessUtil.encode(content));
        sb.append("&to_user_id=").append(nullToString(toUserId));
        sb.append("&tags_id=").append(nullToString(tagsId));
        // area and tagsname go through encode rather than nullToString, so how a null in either is
        // written depends on NetAccessUtil.encode.
        sb.append("&area=").append(NetAccessUtil.encode(area));
        sb.append("&pusharounduser=").append(
                nullToString(pushAroundUser));
        sb.append("&tags_name=").append(NetAccessUtil.encode(tagsname));
        sb.append("&groups_id=").append(nullToString(groupsId));
        sb.append("&parentaskid=").append(nullToString(parentaskid));

        return sb.toString();
    }

    public String getTagsname() {
        return tagsname;
    }

    public void setTagsname(String tagsname) {
        this.tagsname = tagsname;
    }

    public String getParentaskid() {
        return parentaskid;
    }

    public void setParentaskid(String parentaskid) {
        this.parentaskid = parentaskid;
    }

    /**
     * Returns the argument unchanged unless it is null, in which case it returns an empty string.
     * StringBuilder.append(Object) then writes the value's toString, so a non-null id is appended
     * as its text.
     */
    protected Object nullToString(Object t) {

        if (t == null)
            return "";

        return t;
    }

    /**
     * @return createTime
     */
    public String getCreateTime() {
        return createTime;
    }

    /**
     * @param createTime
     * セットする createTime
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

}
