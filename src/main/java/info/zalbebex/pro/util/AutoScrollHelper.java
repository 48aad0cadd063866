package info.zalbebex.pro.util;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrolls a list down by 10 px every interval ms while running; the step runs in
 * ScrollStep.
 */
public class AutoScrollHelper {

    private final RecyclerView scrollView;
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ScrollStep step = new ScrollStep();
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

    private static class ScrollStep implements Runnable {
        AutoScrollHelper helper;

        @Override
        public void run() {
            // Reposts itself after each step while running. Once the helper stops, the chain ends.
            if (this.helper.running) {
                this.helper.scrollView.smoothScrollBy(0, 10);
                this.helper.handler.postDelayed(this, this.helper.interval);
            }
        }
    }
}
