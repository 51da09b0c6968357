/*
 * Describes a group and the tags attached to it, as a serializable bean. Its accessor names differ
 * from the lowercase field names: getGroupName reads groupname, getMemberCount reads
 * groupmembercount and getThanks reads thank. With Gson's default field naming, the fields, not
 * the accessors, carry the JSON key names. As a Gson InstanceCreator it supplies an empty
 * ArrayList for the tag list.
 */
package com.zaltador.square2.vo.group;

import com.zaltador.square2.vo.tag.TagInfo;
import com.google.gson.InstanceCreator;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GroupInfo implements Serializable, InstanceCreator<List<TagInfo>>{


    private static final long serialVersionUID = 233481768404644560L;

    private String id;

    private String groupname;

    private String grouplogo;

    private String groupintro;

    private String firsttagname;


    /**
     * An int, so it needs no parsing by callers, unlike the String count in GroupListResult.
     */
    private int groupmembercount;

    private String groupreltagid;

    /**
     * Renaming this field or thank would change which JSON key fills it under default field
     * mapping; the accessor names play no part in that.
     */
    private List<TagInfo> taginfo;

    private String thank;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupname;
    }

    public void setGroupName(String groupName) {
        this.groupname = groupName;
    }

    public String getGroupLogo() {
        return grouplogo;
    }

    public void setGroupLogo(String groupLogo) {
        this.grouplogo = groupLogo;
    }

    public String getGroupIntro() {
        return groupintro;
    }

    public void setGroupIntro(String groupIntro) {
        this.groupintro = groupIntro;
    }

    public String getFirstTagName() {
        return firsttagname;
    }

    public void setFirstTagName(String firstTagName) {
        this.firsttagname = firstTagName;
    }

    public int getMemberCount() {
        return groupmembercount;
    }

    public void setMemberCount(int memberCount) {
        this.groupmembercount = memberCount;
    }

    public String getRelTagId() {
        return groupreltagid;
    }

    public void setRelTagId(String relTagId) {
        this.groupreltagid = relTagId;
    }

    /**
     * Returns the stored list itself; setTagInfos likewise keeps the caller's list without
     * copying, so both sides share one instance.
     */
    public List<TagInfo> getTagInfos() {
        return taginfo;
    }

    public void setTagInfos(List<TagInfo> tagInfos) {
        this.taginfo = tagInfos;
    }

    /**
     * Each call returns a separate list; the capacity of 4 only presizes it, and more tags still
     * fit.
     */
    @Override
    public List<TagInfo> createInstance(Type type) {
        return new ArrayList<TagInfo>(4);
    }

    /**
     * Reads the field named thank; the plural in the accessor name has no counterpart in the
     * stored name.
     */
    public String getThanks() {
        return thank;
    }

    public void setThanks(String thanks) {
        this.thank = thanks;
    }

}
