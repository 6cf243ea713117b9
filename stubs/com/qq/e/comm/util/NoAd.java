/* Shared by the 优量汇 stand-ins: a request with an empty position id has no ad. */
package com.qq.e.comm.util;

import android.text.TextUtils;

public final class NoAd {
    public static final int NO_POS_ID = 4001;

    public static AdError check(String posId) {
        return TextUtils.isEmpty(posId) ? new AdError(NO_POS_ID, "pos id is empty") : null;
    }
}
