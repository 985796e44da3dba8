/*
 * Bmob-backed record holding two strings, vKey and guid, each exposed through a plain
 * getter/setter pair; both stay null until set.
 */
package com.beltetra.mp3.downloader.model;

import cn.bmob.v3.BmobObject;

/**
 * 从bmob获取QQ的音乐key
 */
public class QQKey extends BmobObject {
    private String vKey;//qq key
    private String guid;//qq 编号key

    public String getvKey() {
        return vKey;
    }

    public void setvKey(String vKey) {
        this.vKey = vKey;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

}
