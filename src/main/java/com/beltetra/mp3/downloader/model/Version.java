/*
 * Bmob-backed app release record with a name, a description, a numeric code, a forced flag and an
 * apk BmobFile, alongside the pageName and pageNameNew strings.
 */
package com.beltetra.mp3.downloader.model;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

public class Version extends BmobObject {
    private String version_name;
    private String version_desc;
    private String pageName;
    private String pageNameNew;
    /**
     * A primitive int, so it reads 0 rather than null when never set.
     */
    private int version_code;
    /**
     * Starts false; the getter is named is_force() after the field, while the setter is
     * setIs_force.
     */
    private boolean is_force = false;
    /**
     * Reference to the package file stored through Bmob; it stays null until set.
     */
    private BmobFile apk;

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getVersion_desc() {
        return version_desc;
    }

    public void setVersion_desc(String version_desc) {
        this.version_desc = version_desc;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageNameNew() {
        return pageNameNew;
    }

    public void setPageNameNew(String pageNameNew) {
        this.pageNameNew = pageNameNew;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public boolean is_force() {
        return is_force;
    }

    public void setIs_force(boolean is_force) {
        this.is_force = is_force;
    }

    public BmobFile getApk() {
        return apk;
    }

    public void setApk(BmobFile apk) {
        this.apk = apk;
    }
}
