// Stand-in for the Bmob SDK's cn.bmob.v3.BmobQuery<T>: GET http://api.bmob.cn/1/classes/<T's simple name>
// ?where=<JSON of equalities>&order=<field or -field> -> {"results":[rows]}. T is read from the FindListener's
// generic superclass, so the listener must be an anonymous subclass (new FindListener<Version>() {...}).
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class BmobQuery<T> {
    private final Map<String, Object> where = new LinkedHashMap<>();
    private String order;

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        where.put(key, value);
        return this;
    }

    public BmobQuery<T> order(String order) {
        this.order = order;
        return this;
    }

    public void findObjects(final FindListener<T> listener) {
        final Type rowType;
        try {
            rowType = ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        } catch (RuntimeException e) {
            deliver(listener, null, new BmobException("FindListener must be an anonymous subclass with a row type"));
            return;
        }
        Class<?> table = TypeToken.get(rowType).getRawType();
        HttpUrl.Builder url = HttpUrl.parse(BmobRest.TABLES_URL + table.getSimpleName()).newBuilder();
        if (!where.isEmpty()) {
            url.addQueryParameter("where", BmobRest.GSON.toJson(where));
        }
        if (order != null && order.length() > 0) {
            url.addQueryParameter("order", order);
        }
        Request request = new Request.Builder().url(url.build()).get().build();
        BmobRest.enqueue(request, new BmobRest.Answer<List<T>>() {
            @Override
            public List<T> parse(String body) {
                JsonArray results = BmobRest.GSON.fromJson(body, JsonObject.class).getAsJsonArray("results");
                return BmobRest.GSON.fromJson(results, TypeToken.getParameterized(List.class, rowType).getType());
            }
        }, new BmobRest.Done<List<T>>() {
            @Override
            public void done(List<T> rows, BmobException e) {
                listener.done(rows, e);
            }
        });
    }

    private void deliver(final FindListener<T> listener, final List<T> rows, final BmobException e) {
        BmobRest.main(new Runnable() {
            @Override
            public void run() {
                listener.done(rows, e);
            }
        });
    }
}
