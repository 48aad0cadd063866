/*
 * Turns the video player into a floating window that can be dragged and pinch-resized, with
 * forward and back seek buttons. Outside fullscreen, onTouch moves the view through
 * FloatWindow.get().getFloatView() with one finger. With two fingers it resizes the view at 16:9
 * between 200dp and the screen width, then passes each event to the parent. init points the back
 * button at a detail screen built from the values stored by setPlayInfo, makes moreButton destroy
 * the window, and hooks forwardText and rewindText to seek by seekStepSeconds. The remaining
 * overrides handle the shared manager's listeners, audio focus and the seek, volume and brightness
 * gestures.
 */
package info.zalbebex.pro.ui.view.floatUtil;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.privenix.core.utils.LogUtils;

import info.zalbebex.pro.R;
import info.zalbebex.pro.ui.view.DiVideoPlayer;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ScreenUtils;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.UIHelper;

public class FloatingPlayer extends DiVideoPlayer {

    /**
     * Read once at class load, so a later rotation does not change this cap.
     */
    private static final int screenMaxWidth = ScreenUtils.getScreenWidth();

    /**
     * With 16:9 sizing, the smallest window is 200dp wide and 112.5dp high before truncation.
     */
    private static final int minWidth = SizeUtils.dp2px(200f);

    int windowX;

    int windowY;

    float dragX;

    float dragY;

    /**
     * Anchor for incremental dragging: set on ACTION_DOWN and moved to the latest raw point after
     * each drag step.
     */
    float lastRawX;

    float lastRawY;

    /**
     * Stays false from the first two-finger move until the gesture ends, so a pinch cannot turn
     * into a drag when one finger lifts early.
     */
    boolean canDrag = true;

    float pointer0X;

    float pointer0Y;

    float pointer1X;

    float pointer1Y;

    double currentPinchDistance;

    /**
     * Baseline spacing for pinch resizing; 0 or below means none is set yet.
     */
    double lastPinchDistance;

    private String playUrl3;

    private String playTitle;

    private String playCover;

    private String playSource;

    public FloatingPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public FloatingPlayer(Context context) {
        super(context);
    }

    public FloatingPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With no URL set, this clicks moreButton, whose listener destroys the window. Otherwise it
     * calls UIHelper.openPlayDetailFromCache with the stored title, cover, source, URL and false,
     * and leaves the window in place.
     */
    private void onDanmuToggleClick(View v) {
        if (EmptyUtil.isEmpty(playUrl3)) {
            moreButton.performClick();
        } else {
            UIHelper.openPlayDetailFromCache(getContext(), playTitle, playCover, playSource, playUrl3, false);
        }
    }

    private static void onDanmuSettingClick(View v) {
        FloatWindow.destroy();
    }

    /**
     * Does nothing when the step is zero or playback is at or past the end; otherwise it jumps
     * forward seekStepSeconds, clamped to the duration. Example: with step 10 and duration 60000
     * ms, 55000 ms seeks to 60000 and 30000 ms seeks to 40000.
     */
    private void onSendDanmuClick(View v) {
        if (seekStepSeconds == 0) {
            return;
        }
        if (getCurrentPositionWhenPlaying() >= getDuration()) {
            return;
        }

        seekTo(
                getCurrentPositionWhenPlaying() >= getDuration() - seekStepSeconds * 1000 ? getDuration() :
                        getCurrentPositionWhenPlaying() + seekStepSeconds * 1000);
    }

    /**
     * Jumps back seekStepSeconds but not below 0. Example: with step 10, 25000 ms goes to 15000
     * and 4000 ms goes to 0.
     */
    private void seekBackward(View v) {
        if (seekStepSeconds == 0) {
            return;
        }
        seekTo(
                getCurrentPositionWhenPlaying() > seekStepSeconds * 1000 ? getCurrentPositionWhenPlaying() - seekStepSeconds * 1000 : 0L);
    }

    /**
     * Runs once movement passes mThreshold and latches the gesture as seek, volume or brightness.
     * mShowVKey is set instead when the touch began within mSeekEndOffset of the right edge
     * (horizontal) or the bottom edge (vertical).
     */
    @Override
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        int curWidth = mScreenWidth;
        if (absDeltaX > mThreshold || absDeltaY > mThreshold) {
            cancelProgressTimer();
            // The horizontal test comes first, so a diagonal move whose X passes the threshold
            // seeks even if Y moved further.
            if (absDeltaX >= mThreshold) {
                //从屏幕边缘开始的横向滑动不调整进度
                if (Math.abs(CommonUtil.getScreenWidth(getContext()) - mDownX) > mSeekEndOffset) {
                    mChangePosition = true;
                    mDownPosition = getCurrentPositionWhenPlaying();
                } else {
                    mShowVKey = true;
                }
            } else {
                boolean noEnd = Math.abs(CommonUtil.getScreenHeight(getContext()) - mDownY) > mSeekEndOffset;
                if (mFirstTouch) {
                    // Example: with mScreenWidth 1080, a first touch at x 400 adjusts brightness
                    // and one at x 700 adjusts volume, provided it did not start near the bottom
                    // edge.
                    mBrightness = (mDownX < curWidth * 0.5f) && noEnd;
                    mFirstTouch = false;
                }
                if (!mBrightness) {
                    mChangeVolume = noEnd;
                    mGestureDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                mShowVKey = !noEnd;
            }
        }
    }

    /**
     * Returns 0 unless exactly two pointers are down, matching the no-baseline value that callers
     * test for. Example: (10,10) and (70,90) are 100 apart.
     */
    private double pinchDistance(MotionEvent event) {
        if (event.getPointerCount() != 2) {
            return 0;
        }

        float diffX = event.getX(0) - event.getX(1);
        float diffY = event.getY(0) - event.getY(1);
        return Math.sqrt(diffX * diffX + diffY * diffY);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // In fullscreen no window moves or resizes, and events go straight to the parent.
        if (!isIfCurrentIsFullscreen()) {
            final int fingerCount = event.getPointerCount();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (fingerCount == 2) {
                        canDrag = false;
                        hideAllWidget();
                        // With no baseline, this move only records one and returns, so nothing
                        // resizes from a stale distance.
                        if (lastPinchDistance <= 0) {
                            lastPinchDistance = pinchDistance(event);
                            return super.onTouch(v, event);
                        }

                        currentPinchDistance = pinchDistance(event);
                        FloatView floatView = FloatWindow.get().getFloatView();


                        //放大时每次至少变化1像素
                        int offsetSize = 1;
                        double space = currentPinchDistance - lastPinchDistance;
                        // Growth under one pixel is raised to 1 so slow pinches still enlarge the
                        // window. Example: space 0.3 turns a 500px width into 501, with height
                        // (int)(501 * 9 / 16) = 281. Shrinks stay fractional, but the int cast of
                        // width + space still drops at least one pixel.
                        if (space > 0 && space < offsetSize) {
                            space = 1;
                        }

                        int w = (int) (this.getWidth() + space);
                        // The width is clamped to minWidth..screenMaxWidth, and the height always
                        // follows as width * 9 / 16.
                        if (w > screenMaxWidth) {
                            w = screenMaxWidth;
                        } else if (w < minWidth) {
                            w = minWidth;
                        }

                        LogUtils.log("moveDist:" + currentPinchDistance + ";oldDist:" + lastPinchDistance + ";space:" + space + ";width:" + w);
                        // When the clamp leaves the width unchanged, the window is not updated.
                        if (w != this.getWidth()) {
                            int h = (int) (w * 9f / 16);
                            floatView.updateSize(w, h);
                        }

                        // Advancing the baseline makes each step use only the spacing change since
                        // the previous move.
                        lastPinchDistance = currentPinchDistance;
                    } else if (canDrag) {
                        FloatView floatView = FloatWindow.get().getFloatView();

                        // Example: a last raw y of 300 and a current raw y of 290, with the view
                        // at y 120, move it to 110.
                        dragX = event.getRawX() - lastRawX;
                        dragY = event.getRawY() - lastRawY;
                        int newX = (int) (floatView.getX() + dragX);
                        int newY = (int) (floatView.getY() + dragY);

                        windowX = newX;
                        windowY = newY;

                        floatView.updateXY(newX, newY);

                        // Without this, each move would add the whole distance from the down point
                        // again.
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    // Any end of gesture re-enables dragging and drops the pinch baseline.
                    canDrag = true;
                    if (fingerCount == 2) {
                        pointer0X = 0;
                        pointer0Y = 0;
                        pointer1X = 0;
                        pointer1Y = 0;
                    }

                    lastPinchDistance = 0;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Takes the baseline when the second finger lands, so the first two-finger
                    // move can already resize.
                    if (fingerCount == 2) {
                        pointer0X = event.getX(0);
                        pointer1X = event.getX(1);
                        pointer0Y = event.getY(0);
                        pointer1Y = event.getY(1);

                        lastPinchDistance = pinchDistance(event);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                default:
                    break;
            }
        }
        // The early return above also calls the parent, so every event reaches it.
        return super.onTouch(v, event);
    }

    /**
     * If playUrl is empty, the back button clicks moreButton and closes the window instead of
     * opening the detail screen.
     */
    public void setPlayInfo(String playUrl, String playTitle, String playCover, String playSource) {
        this.playUrl3 = playUrl;
        this.playTitle = playTitle;
        this.playCover = playCover;
        this.playSource = playSource;
    }

    /**
     * Hides the error and complete layouts after playback ends, leaving the start button to
     * replay.
     */
    @Override
    protected void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();
        mErrorLayout.setVisibility(View.GONE);
        mCompleteLayout.setVisibility(View.GONE);
        setViewShowState(mStartButton, VISIBLE);
    }

    /**
     * The error layout is hidden too, so a failure shows only the start button.
     */
    @Override
    protected void changeUiToError() {
        super.changeUiToError();
        setViewShowState(mErrorLayout, GONE);
        setViewShowState(mStartButton, VISIBLE);
    }

    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        // getWidth() is 0 before the first layout, so an unmeasured window takes the compact
        // branch. Under 250dp the seek texts, start button and bottom container are hidden, and
        // the title turns INVISIBLE to keep its space. The wide branch leaves forwardText and
        // rewindText as they are.
        if (this.getWidth() < SizeUtils.dp2px(250f)) {
            forwardText.setVisibility(GONE);
            rewindText.setVisibility(GONE);
            this.getStartButton().setVisibility(GONE);
            this.getTitleTextView().setVisibility(INVISIBLE);
            setViewShowState(mBottomContainer, GONE);
        } else {
            this.getStartButton().setVisibility(VISIBLE);
            this.getTitleTextView().setVisibility(VISIBLE);
            setViewShowState(mBottomContainer, VISIBLE);
        }

    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();

        // In the compact branch controlBar drops to zero height rather than going GONE; from 250dp
        // up it is set to 40dp.
        if (this.getWidth() < SizeUtils.dp2px(250f)) {
            forwardText.setVisibility(GONE);
            rewindText.setVisibility(GONE);

            this.getStartButton().setVisibility(GONE);
            this.getTitleTextView().setVisibility(INVISIBLE);

            LinearLayout.LayoutParams bottomMenuLayoutParams =
                    (LinearLayout.LayoutParams) controlBar.getLayoutParams();
            bottomMenuLayoutParams.height = 0;
            controlBar.setLayoutParams(bottomMenuLayoutParams);

        } else {
            this.getStartButton().setVisibility(VISIBLE);
            this.getTitleTextView().setVisibility(VISIBLE);
            LinearLayout.LayoutParams bottomMenuLayoutParams =
                    (LinearLayout.LayoutParams) controlBar.getLayoutParams();
            bottomMenuLayoutParams.height = SizeUtils.dp2px(40f);
            controlBar.setLayoutParams(bottomMenuLayoutParams);

        }
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        int size = SizeUtils.dp2px(16f);

        // The back button becomes the control for onDanmuToggleClick, with 16dp padding around the
        // icon.
        getBackButton().setImageResource(R.drawable.icon_video_full);
        getBackButton().setPadding(size, size, size, size);
        getBackButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDanmuToggleClick(v);
            }
        });

        // moreButton is the close control; onDanmuToggleClick clicks it when no URL is set.
        moreButton.setImageResource(R.drawable.icon_close_white);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDanmuSettingClick(v);
            }
        });

        //隐藏小窗口上的不必要控件
        speedSwitchText.setVisibility(View.GONE);
        tvButton.setVisibility(View.GONE);
        pipButton.setVisibility(View.GONE);
        getFullscreenButton().setVisibility(View.GONE);
        // Both seek buttons call methods that return early while seekStepSeconds is 0.
        forwardText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onSendDanmuClick(view);
            }
        });
        rewindText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                seekBackward(view);
            }
        });

        // Keeps the display awake while the window is attached.
        this.setKeepScreenOn(true);
    }

    @Override
    public void releaseAll() {
        // Stops playback, drops the event listener, cancels the long-press timer, then frees the
        // video resources.
        release();
        setEventListener(null);
        cancelLongPressTimer();
        releaseVideos();
    }

    @Override
    public void onAutoCompletion() {
        // Enters the auto-complete state and detaches the surface. When not fullscreen it clears
        // only the last listener. It gives up audio focus and fires onAutoComplete only while
        // isCurrentMediaListener() holds.
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        mSaveChangeViewTIme = 0;
        if (mTextureViewContainer.getChildCount() > 0) {
            mTextureViewContainer.removeAllViews();
        }

        if (!mIfCurrentIsFullscreen) {
            getGSYVideoManager().setLastListener(null);
        }
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);

        releaseNetWorkState();

        if (mVideoAllCallBack != null && isCurrentMediaListener()) {
            Debuger.printfLog("onAutoComplete");
            mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, this);
        }
    }

    @Override
    public void onCompletion() {
        // Resets to the normal state, clears both listeners when not fullscreen, and zeroes the
        // manager's stored video width and height.
        setStateAndUi(CURRENT_STATE_NORMAL);
        mSaveChangeViewTIme = 0;
        if (mTextureViewContainer.getChildCount() > 0) {
            mTextureViewContainer.removeAllViews();
        }
        if (!mIfCurrentIsFullscreen) {
            getGSYVideoManager().setListener(null);
            getGSYVideoManager().setLastListener(null);
        }
        getGSYVideoManager().setCurrentVideoHeight(0);
        getGSYVideoManager().setCurrentVideoWidth(0);

        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);

        releaseNetWorkState();
    }

    /**
     * No separate full-window or small-window player is offered; both getters return null.
     */
    @Override
    public GSYVideoPlayer getFullWindowPlayer() {
        return null;
    }

    @Override
    public GSYVideoPlayer getSmallWindowPlayer() {
        return null;
    }

    @Override
    protected Context getActivityContext() {
        // Returns the view's own context instead of resolving an Activity.
        return this.getContext();
    }

    @Override
    protected void startPrepare() {
        // Whichever player held the shared manager finishes through its onCompletion before this
        // one registers. Audio focus is then requested as a transient gain on the music stream
        // before prepare.
        if (getGSYVideoManager().listener() != null) {
            getGSYVideoManager().listener().onCompletion();
        }
        getGSYVideoManager().setListener(this);
        getGSYVideoManager().setPlayTag(mPlayTag);
        getGSYVideoManager().setPlayPosition(mPlayPosition);
        mAudioManager.requestAudioFocus(onAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        mBackUpPlayingBufferState = -1;
        getGSYVideoManager().prepare(mUrl, mMapHeadData, mLooping, mSpeed, mCache, mCachePath, null);
        setStateAndUi(CURRENT_STATE_PREPAREING);
    }

    @Override
    protected void touchSurfaceMove(float deltaX, float deltaY, float y) {
        int curWidth = mScreenWidth;
        int curHeight = mScreenHeight;
        if (mChangePosition) {
            long totalTimeDuration = getDuration();
            // Example: a 3600000 ms video, 50px of a 1080px width and mSeekRatio 1 add about
            // 166666 ms to the down position; the result is capped at the duration.
            mSeekTimePosition = (int) (mDownPosition + totalTimeDuration * deltaX / curWidth / mSeekRatio);
            if (mSeekTimePosition > totalTimeDuration)
                mSeekTimePosition = totalTimeDuration;
            String seekTime = CommonUtil.stringForTime(mSeekTimePosition);
            String totalTime = CommonUtil.stringForTime(totalTimeDuration);

            showProgressDialog(deltaX, seekTime, mSeekTimePosition, totalTime, totalTimeDuration);
        } else if (mChangeVolume) {
            deltaY = -deltaY;
            int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Negating deltaY makes upward swipes raise the volume. Example: max 15, mScreenHeight
            // 1800 and 300px up give (int)(15 * 300 * 3 / 1800) = 7 steps.
            int deltaV = (int) (max * deltaY * 3 / curHeight);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mGestureDownVolume + deltaV, 0);
            //dialog中显示百分比
            int volumePercent = (int) (mGestureDownVolume * 100 / max + deltaY * 3 * 100 / curHeight);
            showVolumeDialog(-deltaY, volumePercent);
        } else if (!mChangePosition && mBrightness) {
            // Brightness steps only once a move passes mThreshold; each step passes -deltaY /
            // mScreenHeight, and mDownY moves to y.
            if (Math.abs(deltaY) > mThreshold) {
                float percent = (-deltaY / curHeight);
                onBrightnessSlide(percent);
                mDownY = y;
            }
        }
    }

}
