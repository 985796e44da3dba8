// Stand-in for the Bmob SDK's cn.bmob.v3.BmobObject: a row of the table named after the subclass;
// save() POSTs the row's fields to http://api.bmob.cn/1/classes/<SimpleClassName>.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BmobObject {
    private String objectId;
    private String createdAt;
    private String updatedAt;

    public void save(final SaveListener<String> listener) {
        JsonObject row = BmobRest.GSON.toJsonTree(this).getAsJsonObject();
        row.remove("objectId");
        row.remove("createdAt");
        row.remove("updatedAt");
        Request request = new Request.Builder()
                .url(BmobRest.TABLES_URL + getClass().getSimpleName())
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), row.toString()))
                .build();
        BmobRest.client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, null, new BmobException(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        deliver(listener, null, new BmobException("http " + response.code() + ": " + body));
                        return;
                    }
                    JsonObject saved = BmobRest.GSON.fromJson(body, JsonObject.class);
                    objectId = saved.get("objectId").getAsString();
                    createdAt = saved.has("createdAt") ? saved.get("createdAt").getAsString() : null;
                    updatedAt = createdAt;
                    deliver(listener, objectId, null);
                } catch (Exception e) {
                    deliver(listener, null, new BmobException(e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliver(final SaveListener<String> listener, final String id, final BmobException e) {
        if (listener == null) {
            return;
        }
        BmobRest.main(new Runnable() {
            @Override
            public void run() {
                listener.done(id, e);
            }
        });
    }
}
