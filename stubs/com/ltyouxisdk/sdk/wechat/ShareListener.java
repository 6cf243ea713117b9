/* Stand-in for the platform SDK's share callback, used for WeChat and QQ shares. */
package com.ltyouxisdk.sdk.wechat;

public interface ShareListener {
    void onError();

    void onSuccess();
}
