package com.garvefen.sdk.bridge;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Attaches the game to its activity: the screen stays on while the game runs there.
 */
public class GameLauncher {
    private static final GameLauncher INSTANCE = new GameLauncher();

    public static GameLauncher getInstance() {
        return INSTANCE;
    }

    public void attach(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
