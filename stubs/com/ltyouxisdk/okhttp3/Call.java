/* Stand-in for the platform SDK's bundled OkHttp Call, the type FileCallBack.onError names: wraps the real call. */
package com.ltyouxisdk.okhttp3;

public final class Call {
    private final okhttp3.Call call;

    public Call(okhttp3.Call call) {
        this.call = call;
    }
}
