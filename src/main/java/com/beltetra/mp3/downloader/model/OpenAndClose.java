/*
 * Bmob-backed switch record; isOpen is a boxed Boolean, so it reads null until set.
 */
package com.beltetra.mp3.downloader.model;

import cn.bmob.v3.BmobObject;

/**
 * 从bmob获取开关
 */
public class OpenAndClose extends BmobObject {
    private Boolean isOpen;

    public Boolean isOpen() {
        return isOpen;
    }

    public void setOpen(Boolean open) {
        isOpen = open;
    }
}
