package com.beltetra.mp3.downloader.model;

import cn.bmob.v3.BmobObject;

/**
 * A search and its result count, saved to Bmob. Field names are the stored column names.
 */
public class SearchLog extends BmobObject {
    private String search_keyword;
    private int search_count;

    public void setSearch_keyword(String search_keyword) {
        this.search_keyword = search_keyword;
    }

    public void setSearch_count(int search_count) {
        this.search_count = search_count;
    }
}
