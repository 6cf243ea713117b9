/*
 * Stand-in for the platform SDK's text callback: the body of a 2xx answer; an HTTP failure gives
 * onError(NNN, "request failed , response's code is : NNN"), a transport failure onError(0, reason).
 */
package com.ltyouxisdk.sdk.framework.okhttp.callback;

import com.ltyouxisdk.okhttp3.Call;

import java.io.IOException;

import okhttp3.Response;

public abstract class StringCallback extends Callback {
    public abstract void onError(int errcode, String errmsg);

    public abstract void onResponse(String response);

    public void onResponse(String response, int id) {
        onResponse(response);
    }

    @Override
    void failed(Call call, int status, Exception e) {
        onError(status, e.getMessage());
    }

    @Override
    void handle(Call call, Response response) throws IOException {
        String body = response.body().string();
        runOnMain(() -> onResponse(body, 0));
    }
}
