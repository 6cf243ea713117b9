/*
 * Stand-in for the platform SDK's HTTP callback base: runs the OkHttp call and hands its outcome to
 * the main thread. The stand-in shows no loading dialog, whatever needShowLoading answers.
 */
package com.ltyouxisdk.sdk.framework.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import com.ltyouxisdk.okhttp3.Call;

import java.io.IOException;

import okhttp3.Response;

public abstract class Callback {
    static final String REQUEST_FAILED = "request failed , response's code is : ";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected boolean needShowLoading() {
        return true;
    }

    public void enqueue(final okhttp3.Call call) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call okCall, IOException e) {
                runOnMain(() -> failed(new Call(okCall), 0, e));
            }

            @Override
            public void onResponse(okhttp3.Call okCall, Response response) {
                try (Response body = response) {
                    if (!body.isSuccessful()) {
                        int status = body.code();
                        IOException e = new IOException(REQUEST_FAILED + status);
                        runOnMain(() -> failed(new Call(okCall), status, e));
                    } else {
                        handle(new Call(okCall), body);
                    }
                } catch (IOException e) {
                    runOnMain(() -> failed(new Call(okCall), 0, e));
                }
            }
        });
    }

    static void runOnMain(Runnable runnable) {
        MAIN.post(runnable);
    }

    /** An HTTP status other than 2xx (status is that code) or a transport failure (status 0), on the main thread. */
    abstract void failed(Call call, int status, Exception e);

    /** A 2xx answer, on OkHttp's thread: reads it and posts the result to the main thread. */
    abstract void handle(Call call, Response response) throws IOException;
}
