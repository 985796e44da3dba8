/*
 * Converts a "minutes:seconds" string to milliseconds, returning 0 when there is no colon or a
 * part fails to parse.
 */
package com.beltetra.mp3.downloader.utils;

public  class TimeUtils {

    public static  long timeToMillisecond(String time){
        long milliscond = 0;
        if (time.indexOf(":") != -1) {
            String[] arr = time.split(":");
            try {
                int minute = Integer.parseInt(arr[0]);
                int second = Integer.parseInt(arr[1]);
                 // "3:25" gives (3 × 60 + 25) × 1000 = 205000. Any parts after the second are
                 // ignored.
                 milliscond = (minute * 60 + second) * 1000;
            } catch (Exception e) {
            }
        }
        return milliscond;
    }
}
