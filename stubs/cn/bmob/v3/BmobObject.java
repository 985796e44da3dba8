// Stand-in for the Bmob SDK's cn.bmob.v3.BmobObject: a row of the table named after the subclass;
// save() POSTs the row's fields to http://api.bmob.cn/1/classes/<SimpleClassName>.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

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
        BmobRest.enqueue(request, new BmobRest.Answer<String>() {
            @Override
            public String parse(String body) {
                JsonObject saved = BmobRest.GSON.fromJson(body, JsonObject.class);
                objectId = saved.get("objectId").getAsString();
                createdAt = saved.has("createdAt") ? saved.get("createdAt").getAsString() : null;
                updatedAt = createdAt;
                return objectId;
            }
        }, new BmobRest.Done<String>() {
            @Override
            public void done(String id, BmobException e) {
                if (listener != null) {
                    listener.done(id, e);
                }
            }
        });
    }
}
