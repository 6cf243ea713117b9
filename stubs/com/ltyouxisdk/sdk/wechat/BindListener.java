/* Stand-in for the platform SDK's WeChat bind callback. */
package com.ltyouxisdk.sdk.wechat;

public interface BindListener {
    void onError();

    void onSuccess(String path);
}
