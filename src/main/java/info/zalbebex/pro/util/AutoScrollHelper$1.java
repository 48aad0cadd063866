package info.zalbebex.pro.util;

class AutoScrollHelper$1 implements Runnable {
    AutoScrollHelper helper;
    
    @Override
    public void run() {
        // Reposts itself after each step while running. Once the helper stops, the chain ends.
        if (AutoScrollHelper.isRunning(this.helper)) {
            AutoScrollHelper.getScrollView(this.helper).smoothScrollBy(0, 10);
            AutoScrollHelper.getHandler(this.helper).postDelayed(this, AutoScrollHelper.getInterval(this.helper));
        }
    }
}
