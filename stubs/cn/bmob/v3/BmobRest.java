// Not a class of the Bmob SDK: the shared plumbing of this stand-in for the Bmob cloud SDK (cn.bmob.v3).
// The stand-in speaks Bmob's REST protocol over plain http to api.bmob.cn (tables) and to the files' own URLs;
// results are delivered on the main thread.
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.exception.BmobException;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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

    /** Reads a successful answer's body, off the main thread. */
    public interface Answer<R> {
        R parse(String body) throws Exception;
    }

    /** Gets the parsed answer, or the error, on the main thread. */
    public interface Done<R> {
        void done(R result, BmobException e);
    }

    /**
     * Sends a table request. A failed call, a status other than 2xx or an answer that does not
     * parse reaches done with a BmobException.
     */
    public static <R> void enqueue(Request request, final Answer<R> answer, final Done<R> done) {
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(done, null, new BmobException(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        deliver(done, null, new BmobException("http " + response.code() + ": " + body));
                        return;
                    }
                    deliver(done, answer.parse(body), null);
                } catch (Exception e) {
                    deliver(done, null, new BmobException(e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <R> void deliver(final Done<R> done, final R result, final BmobException e) {
        main(new Runnable() {
            @Override
            public void run() {
                done.done(result, e);
            }
        });
    }
}
