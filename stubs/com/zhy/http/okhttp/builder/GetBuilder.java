// Stand-in for okhttputils' com.zhy.http.okhttp.builder.GetBuilder: params are appended to the URL's query.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    @Override
    public RequestCall build() {
        Request request = null;
        // The library throws on a null url; here request just stays null.
        HttpUrl base = url == null ? null : HttpUrl.parse(url);
        if (base != null) {
            HttpUrl.Builder b = base.newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                b.addQueryParameter(e.getKey(), e.getValue());
            }
            request = new Request.Builder().url(b.build()).get().build();
        }
        return new RequestCall(request, url, id);
    }
}
