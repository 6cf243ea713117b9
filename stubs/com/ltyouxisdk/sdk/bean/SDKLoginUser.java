/* Stand-in for the platform SDK's signed-in user. */
package com.ltyouxisdk.sdk.bean;

public class SDKLoginUser {
    private String uid;
    private String username;
    private String token;

    public SDKLoginUser(String uid, String username, String token) {
        this.uid = uid;
        this.username = username;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }
}
