/*
 * Holds one ad request's fields, set through setters, and carries the fields the loaders fill in
 * from provider callbacks. topOn's loader overwrites networkPlacementId and topOnFirmId on each
 * event that carries an ATAdInfo, so an instance can change while its ad is alive. toString leaves
 * out the loading flag and both topOn fields.
 */
package com.garvefen.sdk.bean;

/**
 * An ad request of the game's, sent back with each of that ad's events. name is the provider
 * (穿山甲, 优量汇 or topOn); width and height, when both are given, size an express ad.
 */
public class AdInfo {
    /**
     * The loaders compare this type with 2 to tell whether a click came from a splash.
     */
    private int type;
    private String name;
    private String codeId;
    private String userId;
    private String mediaExtra;
    /**
     * This has a setter but no getter in this class.
     */
    private boolean loadingFlag;
    /**
     * These are boxed so that a missing size is null; unboxing a null width or height throws.
     */
    private Integer width;
    private Integer height;
    /**
     * This stays null until a topOn event with an ATAdInfo arrives.
     */
    private String networkPlacementId;
    /**
     * This is 0 until a topOn event sets it, because a primitive int cannot be null.
     */
    private int topOnFirmId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMediaExtra() {
        return mediaExtra;
    }

    public void setMediaExtra(String mediaExtra) {
        this.mediaExtra = mediaExtra;
    }

    public void setLoadingFlag(boolean loadingFlag) {
        this.loadingFlag = loadingFlag;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public String getNetworkPlacementId() {
        return networkPlacementId;
    }

    public void setNetworkPlacementId(String networkPlacementId) {
        this.networkPlacementId = networkPlacementId;
    }

    public int getTopOnFirmId() {
        return topOnFirmId;
    }

    public void setTopOnFirmId(int topOnFirmId) {
        this.topOnFirmId = topOnFirmId;
    }

    @Override
    public String toString() {
        return "AdInfo{type=" + type + ", name=" + name + ", codeId=" + codeId + ", userId=" + userId
                + ", mediaExtra=" + mediaExtra + ", width=" + width + ", height=" + height + "}";
    }
}
