package info.zalbebex.pro.util;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrolls a list down by 10 px every interval ms while running; the step runs in
 * AutoScrollHelper$1.
 */
public class AutoScrollHelper {

    private final RecyclerView scrollView;
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AutoScrollHelper$1 step = new AutoScrollHelper$1();
    private boolean running;

    public AutoScrollHelper(RecyclerView scrollView, long interval) {
        this.scrollView = scrollView;
        this.interval = interval;
        step.helper = this;
    }

    public void start() {
        if (!running) {
            running = true;
            handler.postDelayed(step, interval);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(step);
    }

    static boolean isRunning(AutoScrollHelper helper) {
        return helper.running;
    }

    static RecyclerView getScrollView(AutoScrollHelper helper) {
        return helper.scrollView;
    }

    static Handler getHandler(AutoScrollHelper helper) {
        return helper.handler;
    }

    static long getInterval(AutoScrollHelper helper) {
        return helper.interval;
    }
}
