/*
 * Stand-in for the Egret game engine, which is not rebuilt here. It keeps the game URL, gives a
 * plain root view in place of the rendered game, and is the bridge to the game's script: it logs
 * each message sent to the game, and a caller playing the game's part can send messages through
 * sendFromGame and read what was sent to it with messagesToGame.
 */
package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNative";
    private static final int GL_ES_2 = 0x20000;

    public final Config config = new Config();
    private final Context context;
    private final Map<String, ExternalInterface> interfaces = new HashMap<>();
    private final Map<String, List<String>> sent = new HashMap<>();
    private FrameLayout rootFrameLayout;
    private String url;
    private boolean running;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public String preloadPath;
        public boolean immersiveMode;
        public boolean useCutout;
    }

    /** A function of the native side that the game's script can call by name. */
    public interface ExternalInterface {
        void callback(String message);
    }

    public boolean checkGlEsVersion() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager.getDeviceConfigurationInfo().reqGlEsVersion >= GL_ES_2;
    }

    public boolean initialize(String url) {
        this.url = url;
        rootFrameLayout = new FrameLayout(context);
        rootFrameLayout.setBackgroundColor(Color.rgb(0x10, 0x60, 0x30));
        running = true;
        Log.d(TAG, "initialize " + url);
        return true;
    }

    public String getUrl() {
        return url;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = rootFrameLayout != null;
    }

    public boolean isRunning() {
        return running;
    }

    public void setExternalInterface(String name, ExternalInterface callback) {
        interfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String value) {
        Log.d(TAG, "to game " + name + ": " + value);
        sent.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
    }

    /** The game's side: calls the native function registered under name. */
    public void sendFromGame(String name, String message) {
        ExternalInterface callback = interfaces.get(name);
        if (callback != null) {
            callback.callback(message);
        }
    }

    /** The game's side: every value sent to it under name, oldest first. */
    public List<String> messagesToGame(String name) {
        return sent.getOrDefault(name, new ArrayList<>());
    }
}
