/*
 * Carries one update-check result from the worker thread to the UI: Update.checkUpdate fills
 * succeed, kind, curVer, hasUpdate, ver, size, changelog and URL, and the object then travels in a
 * Bundle to the offer dialog. It is Serializable for that Bundle, with a fixed serialVersionUID.
 * Update.checkUpdate leaves the MD5, city, modified and updateDate fields at their defaults.
 */
package com.zaltador.square2.update;

import java.io.Serializable;
import java.util.List;

public class UpdateInfo implements Serializable
{
    /**
     * 升级信息类，综合了APP升级信息，和数据库升级信息
     */
    private static final long serialVersionUID = 329587437147143755L;
    
    /**
     * False when the check response was empty or failed to parse.
     */
    private boolean succeed;
    
    private String dbMD5;
    
    private String appMD5;
    
    private String city;
    
    private String eCity;

    private String kind; // 信息：（更新程序，还是更新数据库，还是其他）

    private boolean hasUpdate; // 如果存在更新则为true,其后字段有效。
    
    private String curVer;//当前使用版本

    private String ver; // 更新要到达的版本号

    /**
     * Boxed, so null until set; Update unboxes it when dividing by 1024 for display.
     */
    private Long size; // 更新文件的大小

    private List<String> changelog; // 更新日志

    private String URL; // 更新地址
    
    private boolean modified;

    private String updateDate;
    
    public String getDbMD5()
    {
        return dbMD5;
    }

    public void setDbMD5(String dbMD5)
    {
        this.dbMD5 = dbMD5;
    }

    public String getAppMD5()
    {
        return appMD5;
    }

    public void setAppMD5(String appMD5)
    {
        this.appMD5 = appMD5;
    }

    public String getKind()
    {
        return kind;
    }

    public void setKind(String kind)
    {
        this.kind = kind;
    }

    /**
     * Update's worker thread reads this to choose between the offer dialog and the 'latest
     * version' toast.
     */
    public boolean hasUpdate()
    {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate)
    {
        this.hasUpdate = hasUpdate;
    }

    public String getVer()
    {
        return ver;
    }

    public void setVer(String ver)
    {
        this.ver = ver;
    }

    public Long getSize()
    {
        return size;
    }

    public void setSize(Long size)
    {
        this.size = size;
    }

    public String getURL()
    {
        return URL;
    }

    public void setURL(String URL)
    {
        this.URL = URL;
    }

    public List<String> getChangelog()
    {
        return changelog;
    }

    /**
     * The list is stored as given, not copied, so caller and object share it.
     */
    public void setChangelog(List<String> changelog)
    {
        this.changelog = changelog;
    }

    public String getCity()
    {
        return city;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public String geteCity()
    {
        return eCity;
    }

    public void seteCity(String eCity)
    {
        this.eCity = eCity;
    }

    public String getCurVer()
    {
        return curVer;
    }

    public void setCurVer(String curVer)
    {
        this.curVer = curVer;
    }

    public boolean isSucceed()
    {
        return succeed;
    }

    public void setSucceed(boolean succeed)
    {
        this.succeed = succeed;
    }

    public boolean isModified()
    {
        return modified;
    }

    public void setModified(boolean modified)
    {
        this.modified = modified;
    }

    public String getUpdateDate()
    {
        return updateDate;
    }

    public void setUpdateDate(String updateDate)
    {
        this.updateDate = updateDate;
    }
}
