/*
 * Shows a dialog with today's date and weekday in Chinese, a score total and a "+delta" label on a
 * card that spins once around its vertical axis when tapped. onCreate inflates the layout, then
 * initViews binds the views and writes the score from the score and scoreDelta fields, then the
 * date is filled in. Those fields are therefore read when the dialog is created.
 */
package info.zalbebex.pro.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import info.zalbebex.pro.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ScoreChangeDialog extends Dialog {

    private CardView checkInButton;
    private TextView checkInTextView;
    private TextView currentDateView;
    private TextView weekdayView;
    private TextView scoreView;
    private ImageView checkInBgView;
    /**
     * Set these before the dialog is created; initViews passes them to showScore.
     */
    int score;
    int scoreDelta;

    protected ScoreChangeDialog(Context context) {
        super(context);
    }

    /**
     * Must run before showScore or updateDateText, which write into the views looked up here.
     */
    private void initViews() {
        currentDateView = findViewById(R.id.tv_current_date);
        weekdayView = findViewById(R.id.tv_current_weekday);
        scoreView = findViewById(R.id.tv_score);
        checkInButton = findViewById(R.id.btn_check_in);
        checkInTextView = findViewById(R.id.tv_check_in_text);
        checkInBgView = findViewById(R.id.iv_check_in_button_bg);

        checkInButton.setOnClickListener(v -> {
            playCheckInAnimation(v);
        });

        showScore(score, scoreDelta);
    }

    /**
     * 显示积分变化
     */
    public void showScore(int score, int scoreDelta) {
            // The card shows only the delta while the total shows score plus delta: score 120 and
            // delta 5 give "+5" and "积分:125". Works only after onCreate has bound the views.
            checkInTextView.setText("+" + scoreDelta);
            scoreView.setText("积分:" + (score + scoreDelta));

    }

    /**
     * 翻转动画效果
     */
    private void playCheckInAnimation(View v) {
        //翻转动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(checkInButton, "rotationY", 0, 360f * 1);
        // One full 360 degree turn in 500 ms leaves the card facing the way it started.
        animator.setDuration(500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * 刷新日期显示
     */
    private void refreshDate() {

        updateDateText();
    }

    private void updateDateText() {
        // The date text and the weekday both come from this one Date, so they cannot disagree.
        Date currentDate = new Date();

        // 格式化日期
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        String dateText = dateFormat.format(currentDate);

        // 获取星期
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        String[] weekdays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the array
        // starting at 星期日.
        String weekday = weekdays[calendar.get(Calendar.DAY_OF_WEEK) - 1];

        currentDateView.setText(dateText);
        weekdayView.setText(weekday);
    }


    private void prepareContent() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_score_change);
        initViews();
        refreshDate();
        prepareContent();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * 签到回调接口
     */
    public interface OnCheckInListener {

    }
}
