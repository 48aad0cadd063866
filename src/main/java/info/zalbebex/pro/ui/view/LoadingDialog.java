/*
 * Modal loading dialog with a RotateLoading spinner that starts when the dialog is shown and stops
 * when it is hidden. Back closes it only after two presses within two seconds. show() starts the
 * spinner after super.show(), which runs onCreate and binds rotateLoading on the first show.
 * Exceptions in show and hide are printed, not thrown.
 */
package info.zalbebex.pro.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import info.zalbebex.pro.R;

public class LoadingDialog extends Dialog {

    /**
     * Time of the last back press that showed the hint. The initial 0 means the first press always
     * shows it.
     */
    private long lastBackPressTime = 0 ;
    RotateLoading rotateLoading;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
    }

    @Override
    public void hide() {
        try {
            // hide() is overridden to stop the spinner and fully dismiss, not just hide the
            // window.
            rotateLoading.stop(null);
            this.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // 2秒内两次返回才关闭
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(getContext(), "再按一次取消", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
            return;
        } else {
            cancel();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        // Touches outside are ignored, while back still cancels through onBackPressed.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        rotateLoading = (RotateLoading) findViewById(R.id.rotateloading);
    }

    @Override
    public void show() {
        try {
            // The guard keeps a second show() on an open dialog from starting the spinner again.
            if (!this.isShowing()) {
                super.show();
                rotateLoading.start();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Runnable that dismisses the dialog in its field, printing any exception instead of throwing
     * it.
     */
    private static class DismissTask implements Runnable {

        LoadingDialog dialog;

        @Override
        public void run() {
            try {
                this.dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
