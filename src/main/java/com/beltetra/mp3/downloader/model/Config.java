/*
 * Bmob-backed settings record with one flag, adType, which is true on new instances until set.
 */
package com.beltetra.mp3.downloader.model;

import cn.bmob.v3.BmobObject;

/**
 * 从bmob获取配置
 */
public class Config extends BmobObject {
    private boolean adType = true;

    public boolean isAdType() {
        return adType;
    }

    public void setAdType(boolean adType) {
        this.adType = adType;
    }
}
