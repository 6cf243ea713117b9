/* Stand-in for the platform SDK's role report. */
package com.ltyouxisdk.sdk.bean;

public class SDKGameAccountParam {
    private int role_type;
    private String role_id;
    private String role_name;
    private int role_level;
    private String server_id;
    private String server_name;
    private String create_role_time;
    private String money;
    private String experience;

    public void setRole_type(int role_type) {
        this.role_type = role_type;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public void setRole_level(int role_level) {
        this.role_level = role_level;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public void setCreate_role_time(String create_role_time) {
        this.create_role_time = create_role_time;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }
}
