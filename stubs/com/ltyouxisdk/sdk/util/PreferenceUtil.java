/* Stand-in for the platform SDK's preference store: one SharedPreferences file of the application's. */
package com.ltyouxisdk.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    private static final String FILE_NAME = "ltsdk_preferences";
    private static final PreferenceUtil INSTANCE = new PreferenceUtil();
    private Context context;

    public static PreferenceUtil getInstance() {
        return INSTANCE;
    }

    /** Called by SDKApplication.onCreate, before any activity reads a preference. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public void saveString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }
}
