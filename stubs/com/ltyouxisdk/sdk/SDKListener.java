/* Stand-in for the platform SDK's event listener that SDKHelper.init takes. */
package com.ltyouxisdk.sdk;

import com.ltyouxisdk.sdk.bean.SDKLoginUser;

public interface SDKListener {
    void onInitSuccess();

    void onLoginSuccess(SDKLoginUser user);

    void onLoginCancel();

    void onLogoutSuccess();

    void onLogoutFailure();

    void onPaySuccess();

    void onPayFailure();
}
