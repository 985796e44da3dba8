// Not a class of the Bmob SDK: the shared plumbing of this stand-in for the Bmob cloud SDK (cn.bmob.v3).
// The stand-in speaks Bmob's REST protocol over plain http to api.bmob.cn (tables) and to the files' own URLs;
// results are delivered on the main thread.
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class BmobRest {
    public static final String TABLES_URL = "http://api.bmob.cn/1/classes/";
    public static final Gson GSON = new Gson();
    private static OkHttpClient sClient;

    private BmobRest() {
    }

    public static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }

    public static void main(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
