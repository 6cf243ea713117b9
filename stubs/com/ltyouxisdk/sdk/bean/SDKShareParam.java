/* Stand-in for the platform SDK's share parameters. */
package com.ltyouxisdk.sdk.bean;

public class SDKShareParam {
    private int type;
    private String title;
    private String description;
    private String url;

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "SDKShareParam{type=" + type + ", title=" + title + ", description=" + description + ", url=" + url + "}";
    }
}
