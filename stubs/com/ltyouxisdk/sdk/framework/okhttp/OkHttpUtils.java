/*
 * Stand-in for the platform SDK's HTTP helper: hands on to OkHttp. Requests run asynchronously and
 * their callbacks arrive on the main thread.
 */
package com.ltyouxisdk.sdk.framework.okhttp;

import com.ltyouxisdk.sdk.framework.okhttp.callback.Callback;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static RequestBuilder get() {
        return new RequestBuilder(false);
    }

    public static RequestBuilder post() {
        return new RequestBuilder(true);
    }

    public static class RequestBuilder {
        private final boolean post;
        private String url;
        private Map<String, Object> params;

        RequestBuilder(boolean post) {
            this.post = post;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder params(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        public RequestCall build() {
            Request.Builder request = new Request.Builder();
            if (post) {
                FormBody.Builder form = new FormBody.Builder();
                if (params != null) {
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        form.add(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
                request.url(url).post(form.build());
            } else {
                HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
                if (params != null) {
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        httpUrl.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
                request.url(httpUrl.build());
            }
            return new RequestCall(CLIENT.newCall(request.build()));
        }
    }

    public static class RequestCall {
        private final okhttp3.Call call;

        RequestCall(okhttp3.Call call) {
            this.call = call;
        }

        public void execute(Callback callback) {
            callback.enqueue(call);
        }
    }
}
