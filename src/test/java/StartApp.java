/*
 * Runs one long test that builds MainActivity from a launcher intent and then advances the main
 * looper in 100 ms steps for RUN_MS. On each pass it answers any unanswered permission request
 * with a grant, so startup never stalls on a prompt. At the end it dumps the visible view tree of
 * the window and of any open dialog. Nothing is asserted; the printed log and tree are the output.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.MainActivity;

import gameserver.GameServer;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric, its host here: the server stand-in on loopback, a device that
 * reports OpenGL ES 2.0 and grants the permissions it is asked for, and MainActivity launched as
 * Android launches it. Prints the app's log and what the screen shows.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Total looper time to advance; at 100 ms per pass, 10000 gives 100 passes.
     */
    private static final long RUN_MS = 10000;

    @Test
    public void start() throws Exception {
        // Sends android.util.Log output to standard out, so the app's log appears alongside the
        // dump.
        ShadowLog.stream = System.out;
        GameServer server = new GameServer(new File("stubs/gameserver/data"));
        // Set before the activity is built, so anything that reads api.host during startup already
        // gets the server's URL.
        System.setProperty("api.host", server.getBaseUrl());
        Context app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor version in the
        // lower 16, so 0x20000 reports OpenGL ES 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start, resume and visible, as a real launch
        // does.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        for (long waited = 0; waited < RUN_MS; waited += 100) {
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            // getLastRequestedPermission keeps returning the same request on later passes, so the
            // request is only answered while its first permission is still ungranted; otherwise
            // the same result would be delivered again on every pass.
            if (asked != null && activity.checkSelfPermission(asked.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
                // Grants at the shadow level first, so checkSelfPermission agrees with the
                // all-granted result delivered next.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
            // idleFor moves the looper's clock on by 100 ms and runs whatever became due; the
            // short real sleep gives other threads time to post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }

        System.out.println("===== screen =====");
        print(activity.getWindow().getDecorView(), "");
        // Prints only the most recent dialog, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("===== dialog =====");
            print(dialog.getWindow().getDecorView(), "");
        }
        server.stop();
    }

    private static void print(View view, String indent) {
        // Skips a view that is not visible, together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A view with neither an id nor text is not printed itself, but its children still are,
        // one indent deeper.
        if (!name.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + name + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
