/*
 * Stand-in for the platform SDK's runtime-permission helper, over Android's own runtime
 * permissions: permissions already granted answer at once; the others are asked for with
 * requestPermissions, and SDKHelper.onRequestPermissionsResult hands the answer back here.
 */
package com.ltyouxisdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {
    private static final int REQUEST_CODE = 0x4C54;
    private static AndPermission pending;

    private final Activity activity;
    private String[] permissions = new String[0];
    private Action<List<String>> granted;
    private Action<List<String>> denied;

    private AndPermission(Activity activity) {
        this.activity = activity;
    }

    public static AndPermission with(Activity activity) {
        return new AndPermission(activity);
    }

    public AndPermission runtime() {
        return this;
    }

    public AndPermission permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public AndPermission onGranted(Action<List<String>> granted) {
        this.granted = granted;
        return this;
    }

    public AndPermission onDenied(Action<List<String>> denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            granted.onAction(Arrays.asList(permissions));
            return;
        }
        // The library asks through an activity of its own, but this stub needs the host to forward
        // the answer, and it keeps only one waiting request: a second start() before the answer
        // drops the first request's callbacks.
        pending = this;
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    /** The answer to the request that start() made; other request codes are not ours. */
    public static void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
        AndPermission request = pending;
        if (requestCode != REQUEST_CODE || request == null) {
            return;
        }
        pending = null;
        List<String> refused = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused.add(names[i]);
            }
        }
        if (refused.isEmpty()) {
            request.granted.onAction(Arrays.asList(request.permissions));
        } else {
            request.denied.onAction(refused);
        }
    }
}
