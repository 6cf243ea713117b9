package com.garvefen.sdk;

/**
 * Addresses of the game's server. The host comes from the "api.host" system property and defaults
 * to this machine.
 */
public class ApiUrls {
    private static final String HOST_PROPERTY = "api.host";
    private static final String DEFAULT_HOST = "http://127.0.0.1:8080";

    private static String host() {
        return System.getProperty(HOST_PROPERTY, DEFAULT_HOST);
    }

    public static String getAdConfigUrl() {
        return host() + "/api/ad/config";
    }

    public static String update() {
        return host() + "/api/update";
    }
}
