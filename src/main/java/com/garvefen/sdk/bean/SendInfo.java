package com.garvefen.sdk.bean;

/**
 * A file for the system share sheet: its content in base64 and its type, the file extension.
 */
public class SendInfo {
    private String type;
    private String base64;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }
}
