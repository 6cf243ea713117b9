/* Stand-in for the platform SDK's JSON helper: hands on to Gson. */
package com.ltyouxisdk.sdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.ltyouxisdk.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class GsonUtil {
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    public static String bean2Json(Object bean) {
        return GSON.toJson(bean);
    }

    public static <T> T json2Bean(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <K, V> Map<K, V> json2Map(String json, Class<K> keyType, Class<V> valueType) {
        return GSON.fromJson(json, com.google.gson.reflect.TypeToken.getParameterized(Map.class, keyType, valueType).getType());
    }

    public static <T> List<T> json2List(String json, TypeToken<List<T>> typeToken) {
        return GSON.fromJson(json, typeToken.getType());
    }
}
