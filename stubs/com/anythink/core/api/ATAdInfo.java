/*
 * Stand-in for the topOn ad SDK's impression info. The stand-in serves every placement from one
 * placeholder network, STAND_IN_FIRM_ID, under a network placement id of its own.
 */
package com.anythink.core.api;

import android.text.TextUtils;

public class ATAdInfo {
    public static final int STAND_IN_FIRM_ID = 35;
    private final String networkPlacementId;

    private ATAdInfo(String networkPlacementId) {
        this.networkPlacementId = networkPlacementId;
    }

    public String getNetworkPlacementId() {
        return networkPlacementId;
    }

    public int getNetworkFirmId() {
        return STAND_IN_FIRM_ID;
    }

    public static ATAdInfo of(String placementId) {
        return new ATAdInfo("stand-in-" + placementId);
    }

    /** A placement id that is empty has no ad. */
    public static AdError check(String placementId) {
        return TextUtils.isEmpty(placementId) ? new AdError("3001", "placement id is empty") : null;
    }
}
