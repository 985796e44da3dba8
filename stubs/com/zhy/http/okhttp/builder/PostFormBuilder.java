// Stand-in for okhttputils' com.zhy.http.okhttp.builder.PostFormBuilder: params are sent as a url-encoded form.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    @Override
    public RequestCall build() {
        Request request = null;
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed != null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            Request.Builder rb = new Request.Builder().url(parsed).post(form.build());
            for (Map.Entry<String, String> e : headers.entrySet()) {
                rb.addHeader(e.getKey(), e.getValue());
            }
            request = rb.build();
        }
        return new RequestCall(request, url, id);
    }
}
