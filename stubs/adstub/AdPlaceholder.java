/*
 * Shared by the ad SDK stand-ins (no ad network is reachable here): a solid-colour view in place
 * of an ad. It fires onShow when it goes on screen and onClick when tapped; one with a countdown
 * ticks every second on the main looper, then removes itself and fires onEnd.
 */
package adstub;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdPlaceholder {
    public static final long DURATION_MS = 3000L;
    public static final long TICK_MS = 1000L;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Listener {
        void onShow();

        void onClick();

        /** At the start and every second after, with the time left. */
        default void onTick(long millisLeft) {
        }

        default void onEnd() {
        }
    }

    private final FrameLayout view;
    private final Listener listener;
    private long left = DURATION_MS;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (left <= 0) {
                remove();
                listener.onEnd();
                return;
            }
            listener.onTick(left);
            left -= TICK_MS;
            MAIN.postDelayed(this, TICK_MS);
        }
    };

    public AdPlaceholder(Context context, int color, String label, final boolean countdown, final Listener listener) {
        this.listener = listener;
        view = new FrameLayout(context);
        view.setBackgroundColor(color);
        TextView text = new TextView(context);
        text.setText(label);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        view.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(v -> listener.onClick());
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onShow();
                if (countdown) {
                    tick.run();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                MAIN.removeCallbacks(tick);
            }
        });
    }

    public FrameLayout getView() {
        return view;
    }

    /** Shows the placeholder over the whole activity. */
    public void showFullScreen(Activity activity) {
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Stops the countdown, as a skip does. */
    public void stop() {
        MAIN.removeCallbacks(tick);
    }

    public void remove() {
        stop();
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
