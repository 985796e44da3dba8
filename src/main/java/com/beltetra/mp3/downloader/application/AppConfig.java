package com.beltetra.mp3.downloader.application;

public class AppConfig {
    public static final String URL_RECOMMEND = "http://www.piaohua.com/";
    /**
     * QQ music play keys, filled at start-up from the Bmob table QQKey.
     */
    public static String V_KEY;
    public static String QQ_GUID;
}
