/*
 * Counts down on the given TextView. Each tick shows the remaining seconds in a disabled grey
 * style, and on finish the view becomes a clickable resend label again with the caller's
 * background and text colour.
 */
package info.zalbebex.pro.util;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

import info.zalbebex.pro.R;

/**
 * Drives a resend-code countdown on the TextView that it is given. textColorHex must be a string
 * Color.parseColor accepts.
 */
public class TimeCount extends CountDownTimer {
    /**
     * onFinish clears this flag; it is public so other code can check whether a countdown is still
     * running.
     */
    public boolean isCounting;
    private TextView countdownView;
    private int backgroundResId;
    private String textColorHex;
    protected TimeCount(long millisInFuture, long countDownInterval, TextView countdownView, int backgroundResId,
                        String textColorHex) {
        super(millisInFuture, countDownInterval);
        this.countdownView = countdownView;
        this.backgroundResId = backgroundResId;
        this.textColorHex = textColorHex;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        countdownView.setEnabled(false);
        countdownView.setTextColor(Color.parseColor("#989898"));
        countdownView.setBackgroundResource(R.drawable.shape_dark);
        // Shows whole seconds, truncated: 59999 ms left displays "59s".
        countdownView.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        isCounting = false;
        countdownView.setText("重新获取");
        countdownView.setEnabled(true);
        // A zero background id keeps the dark countdown background after finishing.
        if (backgroundResId != 0) {
            countdownView.setBackgroundResource(backgroundResId);
        }
        countdownView.setTextColor(Color.parseColor(textColorHex));
    }
}
