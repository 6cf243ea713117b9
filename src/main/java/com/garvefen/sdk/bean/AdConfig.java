package com.garvefen.sdk.bean;

/**
 * One ad slot of the server's ad config. type 5 is the splash; the ad chooser reads 1 (reward
 * video), 3 (banner) and 4 (interstitial).
 */
public class AdConfig {
    private int type;
    private String name;
    private String isp_name;
    private String ad_code_id;

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getIsp_name() {
        return isp_name;
    }

    public String getAd_code_id() {
        return ad_code_id;
    }
}
