/*
 * Bmob-backed record of one request: the API address and its name, the source site address and the
 * resulting play address, all kept as plain strings.
 */
package com.beltetra.mp3.downloader.model;

import cn.bmob.v3.BmobObject;

/**
 * 请求日志
 */
public class PlayLog extends BmobObject {
    /**
     * All four fields stay null until set, and no accessor validates or formats the addresses.
     */
    private String api_url;//接口地址url
    private String api_name;//地址名字
    private String site_url;//播放源的网址
    private String play_url;//播放地址

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public String getSite_url() {
        return site_url;
    }

    public String getApi_name() {
        return api_name;
    }

    public void setApi_name(String api_name) {
        this.api_name = api_name;
    }

    public void setSite_url(String site_url) {
        this.site_url = site_url;
    }

    public String getPlay_url() {
        return play_url;
    }

    public void setPlay_url(String play_url) {
        this.play_url = play_url;
    }
}
