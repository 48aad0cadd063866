package info.zalbebex.pro.ui.view.floatUtil;

import android.view.View;

class IFloatWindowImpl$2 implements Runnable {
    IFloatWindowImpl window;
    
    @Override
    public void run() {
        window.getView().setVisibility(View.INVISIBLE);
    }
}
