/*
 * Static helpers that read display metrics, configuration, connectivity and package info, mostly
 * from the application-wide VideoApplication.CONTEXT, so they need no caller context. It also has
 * helpers that launch camera and crop intents for a result. Those results come back to the
 * caller's onActivityResult with the request code it passed in. printInfo only logs values; every
 * other method returns its value directly.
 */
package com.beltetra.mp3.downloader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.beltetra.mp3.downloader.R;
import com.beltetra.mp3.downloader.application.VideoApplication;

import java.io.File;

public class DeviceUtil {

    /**
     * 裁剪图片方法实现
     */
    public static void startPhotoZoom(Activity activity, Uri picUri, int reqCode) {
        // The extras ask for a square 1:1 crop scaled to 180x180, and return-data asks for the
        // cropped bitmap to come back in the result intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(picUri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY : 裁剪图片宽高
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        intent.putExtra("return-data", true);
        // The result reaches this activity's onActivityResult under reqCode.
        activity.startActivityForResult(intent, reqCode);
    }

    /**
     * 用手机状态栏高度
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the resource isn't found, so the height then stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * 调用系统相机拍照并将结果保存到文件
     *
     * @param mContext
     * @param file     文件保存路径 为  Uri 实例
     */
    public static void takePictureByCamera(Activity mContext, Uri file, int requestCode) {
        Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the full-size image to the given Uri.
        camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, file);
        mContext.startActivityForResult(camera_intent, requestCode);
    }

    /**
     * 调用系统相机拍照并将结果保存到文件
     *
     * @param mContext
     * @param file     文件保存路径 为 Uri 实例
     */
    public static void takePictureByCamera(Fragment mContext, Uri file, int requestCode) {
        // Fragment overload, so the result is delivered to this fragment's onActivityResult rather
        // than only the host activity's.
        Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, file);
        mContext.startActivityForResult(camera_intent, requestCode);
    }

    /**
     * 获得缓存目录
     *
     * @return
     */
    public static String getCacheDir() {
        // getExternalCacheDir returns null when external storage isn't available, so it falls back
        // to the internal cache directory.
        File extCacheDir = VideoApplication.CONTEXT.getExternalCacheDir();
        if (extCacheDir != null)
            return extCacheDir.getAbsolutePath();
        else
            return VideoApplication.CONTEXT.getCacheDir().getAbsolutePath();
    }

    /**
     * 检测网络是否可用
     *
     * @return
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) VideoApplication.CONTEXT
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which gives false here.
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable())
            return true;
        else
            return false;
    }

    /**
     * 检测当前连接的网络是否为wifi
     *
     * @return
     */
    public static boolean isWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) VideoApplication.CONTEXT
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        if (networkInfo != null) {
            // Only TYPE_WIFI counts: any other active type, such as mobile data, returns false.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * 获得屏幕高度
     */
    public static int getScreenHeight() {
        return VideoApplication.CONTEXT.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获得屏幕宽度
     */
    public static int getScreenWidth() {
        return VideoApplication.CONTEXT.getResources().getDisplayMetrics().widthPixels;
    }


    public static int getScreenWidthDp() {
        DisplayMetrics displayMetrics = VideoApplication.CONTEXT.getResources().getDisplayMetrics();
        // Divides pixels by density and truncates: 1080 px at density 3.0 gives 360 dp.
        return (int) (displayMetrics.widthPixels / displayMetrics.density);
    }

    /**
     * 当前是否是竖屏
     *
     * @return
     */
    public static boolean isPortrait() {
        // Reads the application context's configuration; this and isLandscape both return false
        // when the orientation is undefined.
        return Configuration.ORIENTATION_PORTRAIT == VideoApplication.CONTEXT.getResources().getConfiguration().orientation;
    }

    /**
     * 当前是否是横屏
     *
     * @return
     */
    public static boolean isLandscape() {
        return Configuration.ORIENTATION_LANDSCAPE == VideoApplication.CONTEXT.getResources().getConfiguration().orientation;
    }


    /**
     * Converts density independent pixels to device specific pixels.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = VideoApplication.CONTEXT.getResources().getDisplayMetrics();
        // Adding 0.5 before the truncating cast rounds to the nearest pixel: 3 dp at density 1.5
        // is 4.5, plus 0.5 gives 5 px.
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

    /**
     * Double overload with the same rounding, so fractional dp values such as 0.5 are not
     * truncated before scaling.
     */
    public static int dpToPx(double dp) {
        DisplayMetrics displayMetrics = VideoApplication.CONTEXT.getResources().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density + 0.5);
        return px;
    }

    /**
     * Converts device specific pixels to density independent pixels.
     */
    public static int pxTodp(int px) {
        DisplayMetrics displayMetrics = VideoApplication.CONTEXT.getResources().getDisplayMetrics();
        // Same rounding in reverse: 1080 px at density 2.75 is 392.7, plus 0.5 gives 393 dp.
        int dp = (int) (px / displayMetrics.density + 0.5f);
        return dp;
    }

    public static int spTopx(float spValue) {
        // applyDimension scales by the scaled density, which includes the user's font size
        // setting. The cast then truncates with no rounding offset, unlike dpToPx.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, spValue,
                VideoApplication.CONTEXT.getResources().getDisplayMetrics());
    }

    /**
     * Logs under the tag "Test"; the dp values go through pxTodp, so they are rounded.
     */
    public static void printInfo() {
        Resources resources = VideoApplication.CONTEXT.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Log.i("Test", "widthPx:" + dm.widthPixels);
        Log.i("Test", "heightPx:" + dm.heightPixels);
        Log.i("Test", "widthDp:" + pxTodp(dm.widthPixels));
        Log.i("Test", "heightDp:" + pxTodp(dm.heightPixels));
        Log.i("Test", "desity:" + dm.density);
    }

    /**
     * 当前屏幕是否是竖屏*
     */
    public static boolean isScreenOriatationPortrait(Context context) {
        // Same test as isPortrait, but it reads the configuration of the given context instead of
        // VideoApplication.CONTEXT.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 屏幕尺寸
     *
     * @return
     */
    public static double getScreenSize() {
        int width = VideoApplication.CONTEXT.getResources().getDisplayMetrics().widthPixels;
        int height = VideoApplication.CONTEXT.getResources().getDisplayMetrics().heightPixels;
        float density = VideoApplication.CONTEXT.getResources().getDisplayMetrics().density;
        // The pixel diagonal is divided by 160 × density pixels per inch. For example, 1080x1920
        // at density 3.0 gives sqrt(4852800) ≈ 2202.9, and 2202.9 / 480 ≈ 4.59 inches.
        double screenSize = Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2)) / (160f * density);
        return screenSize;
    }

    /**
     * @Description:返回当前程序版本名
     */
    public static String getVersionName() {
        // An empty string is returned when the package lookup throws.
        String versionName = "";
        try {
            PackageManager manager = VideoApplication.CONTEXT.getPackageManager();
            PackageInfo info = manager.getPackageInfo(VideoApplication.CONTEXT.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * @param context
     * @return
     */
    public static int getActionBarHeight(Context context) {
        // Calculate ActionBar height
        int actionBarHeight = ((ActionBarActivity) context).getSupportActionBar().getHeight();
        // getHeight is 0 until the action bar has been laid out. In that case the height is taken
        // from the theme's actionBarSize attribute instead.
        if (actionBarHeight == 0) {
            TypedValue tv = new TypedValue();
            // From Honeycomb on, the framework attribute is used; before that, the app's own
            // R.attr.actionBarSize is used. If neither resolves, the result stays 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (((ActionBarActivity) context).getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                    // Converts the resolved complex dimension value to pixels using the current
                    // display metrics.
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
                }
            } else {
                if (((ActionBarActivity) context).getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
                }
            }
        }
        return actionBarHeight;
    }

}
