/*
 * Signs a parameter map by sorting its keys, joining them as key=value& pairs, appending a secret,
 * and returning the MD5 of that text as lowercase hex. A single instance is created on first use
 * through getInstance.
 */
package com.garvefen.sdk.bridge;

import com.ltyouxisdk.sdk.util.LOG;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * MD5 签名工具，供 SDK 内部使用。
 */
public class Md5Signer {

    private static final String TAG = "MD5Manager";
    private static Md5Signer instance;

    public static Md5Signer getInstance() {
        if (instance == null) {
            instance = new Md5Signer();
        }
        return instance;
    }

    /**
     * Example: {b=2, a=1} with secret "s" gives a=1&b=2&s. Values go through
     * StringBuilder.append(Object), so a null value appears as "null".
     */
    private String buildSignSource(Map<String, Object> params, String secretKey) {
        List<String> keys = new ArrayList<>(params.keySet());
        // Natural String order, which is case-sensitive, so uppercase keys sort before lowercase
        // ones.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            Object value = params.get(key);
            sb.append(key).append("=").append(value).append("&");
        }
        return sb.append(secretKey).toString();
    }

    public String sign(Map<String, Object> params) {
        // With the empty secret the signed text ends in the trailing "&" of the last pair.
        return sign(params, "");
    }

    public String sign(Map<String, Object> params, String secretKey) {
        String content = buildSignSource(params, secretKey);
        return md5Hex(content);
    }

    private String extractJsonField(String msg, String field) throws Exception {
        JSONObject json = new JSONObject(msg);
        return json.optString(field);
    }

    private String md5Hex(String content) {
        StringBuilder result = new StringBuilder();
        try {
            // The bytes come from the platform default charset before hashing.
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes());
            for (byte b : digest) {
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) hex = "0" + hex;
                result.append(hex);
            }
        } catch (Exception e) {
            LOG.e(TAG, e.getMessage());
        }
        return result.toString();
    }
}
