/*
 * Shows a daily check-in card: today's date and weekday, whether the user has already checked in,
 * and the running count, all taken from the IsSign passed to the constructor. The constructor
 * configures the window, and onCreate then inflates the layout, binds the views and fills them, in
 * that order. A tap spins the button, updates the labels at once, then asks the score service to
 * add points. On success the cached user's score rises by 10 and is saved off the main thread. The
 * dialog then reacts according to its host activity and reports the new score to the listener.
 */
package info.zalbebex.pro.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.privenix.core.http.cases.base.UseCase;

import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.service.ScoreRankingService;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.mvp.model.entity.IsSign;
import info.zalbebex.pro.mvp.model.entity.UserInfo;
import info.zalbebex.pro.ui.activity.MainActivity;
import info.zalbebex.pro.ui.activity.ScoreRankingActivity;
import info.zalbebex.pro.ui.activity.TaskActivity;
import info.zalbebex.pro.util.ToastComponent;
import info.zalbebex.pro.util.cache.UserCache;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CheckInDialog extends Dialog {
    
    private TextView dateText; // 日期
    private TextView weekdayText; // 星期
    private TextView statusText; // 打卡状态
    private CardView checkInButton; // 卡片按钮
    private TextView checkInText; // 按钮文字
    private ImageView buttonBackground; // 按钮背景
    private TextView totalCheckIns; // 总打卡次数
    private FrameLayout celebrationContainer; // 庆祝容器
    
    /**
     * Supplies both the checked-in flag and the count; it is read but never updated here, so after
     * a check-in the count shown comes from local arithmetic.
     */
    IsSign signInfo;
    private OnCheckInListener listener; // 监听接口


    /**
     * Set by addScoreAndSave before onNext runs, and onNext reads its score for the listener.
     */
    UserInfo userInfo;

    public CheckInDialog(@NonNull Context context, IsSign signInfo, OnCheckInListener listener) {
        super(context);
        this.listener = listener;
        this.signInfo = signInfo;
        initWindow();
    }

    // 沿 ContextWrapper 链向上查找所属的 Activity
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void initWindow() {
        // This runs from the constructor, so the feature request comes before setContentView in
        // onCreate, as the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 移除标题栏

        WindowManager.LayoutParams animParams = getWindow().getAttributes();
        // The dialog's enter and exit animations come from this style resource.
        animParams.windowAnimations = R.style.VipDialogAnimation;
        getWindow().setAttributes(animParams);

        // 设置窗口背景透明，以便看到动画效果
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // 宽度铺满，高度自适应内容
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);

    }

    private void initViews() {
        dateText = findViewById(R.id.tv_current_date);
        weekdayText = findViewById(R.id.tv_current_weekday);
        statusText = findViewById(R.id.tv_check_in_status);
        checkInButton = findViewById(R.id.btn_check_in);
        checkInText = findViewById(R.id.tv_check_in_text);
        buttonBackground = findViewById(R.id.iv_check_in_button_bg);
        totalCheckIns = findViewById(R.id.tv_total_checkins);
        celebrationContainer = findViewById(R.id.fl_celebration_container);
        findViewById(R.id.tv_torank).setOnClickListener(view -> openScoreRanking(view));
        checkInButton.setOnClickListener(view -> onCheckInClick(view));
    }

    private static void openScoreRanking(View view) {
        view.getContext().startActivity(new Intent(view.getContext(), ScoreRankingActivity.class));
    }

    // 按钮翻转动画结束后提交签到
    private void onCheckInClick(View view) {
        // Blocks repeat taps during the spin and the request; only doError turns the button back
        // on, and markCheckedIn keeps it off.
        checkInButton.setClickable(false);
        ObjectAnimator animator = ObjectAnimator.ofFloat(checkInButton, "rotationY", 0.0F, 360.0F);
        animator.setDuration(500L);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                statusText.setText("已打卡");
                checkInText.setText("已完成");
                // Shows the old count plus one before the server answers, so 6 becomes 7 while
                // signInfo itself stays at 6.
                totalCheckIns.setText(String.valueOf(signInfo.getSignCount() + 1));
                // Submission waits until the 500 ms spin has finished.
                submitCheckIn();
            }
        });
        animator.start();
    }

    public interface OnCheckInListener {
        void onScoreChanged(int score);
    }
    
    /**
     * Runs inside doOnNext, so it runs on the io thread and before onNext. The response is not
     * inspected, and the cached score is raised by a fixed 10, for example from 120 to 130.
     * Anything thrown here reaches doError instead of onNext.
     */
    private void addScoreAndSave(BaseResp resp) throws Throwable {
        // 加积分逻辑，仅加10积分
        this.userInfo = UserCache.loadCurrentUser();
        int score = this.userInfo.getScore();
        this.userInfo.setScore(score + 10);
        UserCache.saveUser(this.userInfo);

    }

    private void refreshUi() {
        showDate();
        // If the user checked in earlier, markCheckedIn disables the button.
        if (signInfo.isSign()) {
            markCheckedIn();
        }
        totalCheckIns.setText(String.valueOf(signInfo.getSignCount()));
    }

    private void showDate() {
        Date date = new Date();
        // The pattern gives year, month and day, each followed by its Chinese unit character.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);

        dateText.setText(simpleDateFormat.format(date));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
        // array: Wednesday is 4, which gives index 3 and 星期三.
        int daysIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        weekdayText.setText(weekDays[daysIndex]);
    }

    private void setupData() {
    }

    private void submitCheckIn() {
        // The network call and doOnNext run on the io scheduler; observeOn moves doError and
        // onNext to the main thread, where they touch views.
        UseCase.get(ScoreRankingService.class)
                .addScore("WX_SIGN_IN")
                .doOnNext(baseResp -> addScoreAndSave(baseResp))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserve<BaseResp>() {
                    @Override
                    public void doError(Throwable e, int code) {
                        super.doError(e, code);
                        checkInButton.setClickable(true);
                        // Only code 0 gets this toast; for any other code the user sees only
                        // whatever super.doError shows.
                        if (code == 0) {
                            ToastComponent.showError("签到失败，请稍后重试!");
                        }
                    }

                    @Override
                    public void onNext(BaseResp baseResp) {
                        // The result depends on the host. TaskActivity shows a success toast, and
                        // MainActivity starts TaskActivity with showAd set to true. Any other host
                        // gets nothing beyond the listener call.
                        Activity activity = findActivity(CheckInDialog.this.getContext());
                        if (activity instanceof TaskActivity) {
                            ToastComponent.showSuccess("签到成功, 已成功获取10积分");
                        } else if (activity instanceof MainActivity) {
                            Intent intent = new Intent(activity, TaskActivity.class);
                            intent.putExtra("showAd", true);
                            activity.startActivity(intent);
                        }

                        if (listener != null) {
                            // addScoreAndSave reloaded and raised userInfo, so this passes the
                            // newly saved score.
                            listener.onScoreChanged(userInfo.getScore());
                        }
                    }
                });


    }

    /**
     * Unlike the tap path, this also recolours the status text and swaps the button background.
     */
    private void markCheckedIn() {
        statusText.setText("已打卡");
        statusText.setTextColor(getContext().getResources().getColor(android.R.color.holo_green_dark));
        checkInText.setText("已完成");
        buttonBackground.setImageResource(R.drawable.checkin_button_checked_background); // 更新背景
        checkInButton.setClickable(false); // 禁用按钮
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_check_in_dialog);
        initViews();
        refreshUi();
        setupData();
    }


}
