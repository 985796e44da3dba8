/*
 * Mutable holder for a scraped film entry: the list page gives title, detail URL, image and date,
 * and the detail page adds the description and the download links.
 */
package com.beltetra.mp3.downloader.model;

import java.util.List;

/**
 * A film or torrent entry scraped from a site list. desc is filled on the detail page only.
 */
public class Video {
    private String title;
    private String detailUrl;
    private String img;
    private String date;
    private String desc;
    /**
     * Null until set; getLinks hands back the stored list itself, so callers share it.
     */
    private List<String> links;//下载链接

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<String> getLinks() {
        return links;
    }

    public void setLinks(List<String> links) {
        this.links = links;
    }
}
