/*
 * Turns the live video player into a floating window that can be dragged and pinch-resized, with
 * controls that adapt to its width. Outside fullscreen, onTouch moves the view through
 * FloatWindow.get().getFloatView() with one finger and resizes it at 16:9 with two. The drag and
 * pinch fields carry state from one event of a gesture to the next, and every event is still
 * passed on to the parent. init makes the back button open NativePlayerActivity with the URL and
 * title from setPlayInfo, and makes moreImage destroy the window. The remaining overrides manage
 * the shared video manager's listeners and audio focus, plus the seek, volume and brightness
 * gestures.
 */
package info.zalbebex.pro.ui.view.floatUtil;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.privenix.core.utils.LogUtils;

import info.zalbebex.pro.R;
import info.zalbebex.pro.ui.activity.NativePlayerActivity;
import info.zalbebex.pro.ui.view.LiveVideoPlayer;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ScreenUtils;
import info.zalbebex.pro.util.SizeUtils;

public class FloatingLivePlayer extends LiveVideoPlayer {
    /**
     * Computed once when the class loads, so pinch growth is capped at the screen width measured
     * then, even after a rotation.
     */
    private static final int screenMaxWidth = ScreenUtils.getScreenWidth();
    /**
     * Lower bound for pinch shrinking; with 16:9 sizing it also fixes the smallest height at 200dp
     * * 9 / 16.
     */
    private static final int minWidth = SizeUtils.dp2px(200f);

    int windowX;
    int windowY;
    /**
     * Raw offset of the current move from the previous event, not from the first touch.
     */
    float deltaX;
    float deltaY;
    /**
     * Raw anchor for dragging: set on ACTION_DOWN and moved to the latest point after each drag
     * step.
     */
    float downRawX;
    float downRawY;
    /**
     * Cleared by the first two-finger move and set again only on up, cancel or outside, so lifting
     * one finger of a pinch does not start a drag.
     */
    boolean canDrag = true;

    float pointer0X;
    float pointer0Y;
    float pointer1X;
    float pointer1Y;

    /**
     * Finger spacing in pixels; lastPinchDistance at 0 or below means no baseline, so the next
     * two-finger move only records one.
     */
    double currentPinchDistance;
    double lastPinchDistance;

    private String playUrl2;
    private String playTitle;

    public FloatingLivePlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public FloatingLivePlayer(Context context) {
        super(context);
    }

    public FloatingLivePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With no URL set, this acts like the close button, since moreImage's listener destroys the
     * window. Otherwise it hands the url and title to NativePlayerActivity and then destroys the
     * floating window.
     */
    private void openNativePlayer(View v) {

        if (EmptyUtil.isEmpty(playUrl2)) {
            moreImage.performClick();
        } else {
            Intent videoPlayerIntent = new Intent(this.getContext(), NativePlayerActivity.class);
            videoPlayerIntent.putExtra("url", playUrl2);
            videoPlayerIntent.putExtra("title", playTitle);
            videoPlayerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getContext().startActivity(videoPlayerIntent);

            FloatWindow.destroy();
        }

    }

    /**
     * Bound to moreImage's click listener; openNativePlayer reaches it through performClick when
     * no URL is set.
     */
    private static void closeFloatWindow(View v) {
        FloatWindow.destroy();
    }

    /**
     * Runs once movement passes mThreshold on either axis and latches the gesture mode: seek,
     * volume or brightness. mShowVKey is set instead when the touch began within mSeekEndOffset of
     * the right edge (horizontal moves) or the bottom edge (vertical moves).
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
                    // Fixed only on the first touch of a gesture, so a swipe that began as volume
                    // stays volume.
                    mBrightness = (mDownX < curWidth * 0.5f) && noEnd;
                    mFirstTouch = false;
                }
                if (!mBrightness) {
                    mChangeVolume = noEnd;
                    // Captures the starting volume so touchSurfaceMove adds its offset to this
                    // value, not to an already adjusted one.
                    mGestureDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                mShowVKey = !noEnd;
            }
        }
    }

    /**
     * Returns the distance between pointers 0 and 1 in view coordinates, or 0 unless exactly two
     * pointers are down. Example: (0,0) and (30,40) give 50.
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
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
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
                        // Example: last 200.0 and current 200.4 give 0.4, raised to 1, so a 400px
                        // window becomes 401 wide and (int)(401 * 9 / 16) = 225 high. Shrinks are
                        // not rounded, but the int cast turns 399.6 into 399, so any shrink
                        // removes at least one pixel.
                        if (space > 0 && space < offsetSize) {
                            space = 1;
                        }

                        int w = (int) (this.getWidth() + space);
                        if (w > screenMaxWidth) {
                            w = screenMaxWidth;
                        } else if (w < minWidth) {
                            w = minWidth;
                        }

                        LogUtils.log("moveDist:" + currentPinchDistance + ";oldDist:" + lastPinchDistance + ";space:" + space + ";width:" + w);
                        // When the clamp leaves the width unchanged, for example pinching outward
                        // at full screen width, the window is not updated.
                        if (w != this.getWidth()) {
                            int h = (int) (w * 9f / 16);
                            floatView.updateSize(w, h);
                        }

                        // Advancing the baseline makes each step use only the spacing change since
                        // the previous move.
                        lastPinchDistance = currentPinchDistance;
                    } else if (canDrag) {
                        FloatView floatView = FloatWindow.get().getFloatView();

                        // Example: a last raw x of 100 and a current raw x of 112, with the view
                        // at x 50, move it to 62.
                        deltaX = event.getRawX() - downRawX;
                        deltaY = event.getRawY() - downRawY;
                        int newX = (int) (floatView.getX() + deltaX);
                        int newY = (int) (floatView.getY() + deltaY);

                        windowX = newX;
                        windowY = newY;

                        floatView.updateXY(newX, newY);

                        // Without this, each move would add the whole distance from the down point
                        // again.
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    canDrag = true;
                    if (fingerCount == 2) {
                        pointer0X = 0;
                        pointer0Y = 0;
                        pointer1X = 0;
                        pointer1Y = 0;
                    }

                    // Any end of gesture drops the pinch baseline, so the next pinch starts fresh.
                    lastPinchDistance = 0;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (fingerCount == 2) {
                        pointer0X = event.getX(0);
                        pointer1X = event.getX(1);
                        pointer0Y = event.getY(0);
                        pointer1Y = event.getY(1);

                        // Takes the baseline as soon as the second finger lands, so the first
                        // two-finger move can already resize.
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
     * If playUrl is empty, the back button clicks moreImage and closes the window instead of
     * opening NativePlayerActivity.
     */
    public void setPlayInfo(String playUrl, String playTitle) {
        this.playUrl2 = playUrl;
        this.playTitle = playTitle;
    }

    /**
     * Keeps the complete and fail layouts hidden after playback ends, leaving only the start
     * button to replay.
     */
    @Override
    protected void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();
        failLayout.setVisibility(View.GONE);
        completeLayout.setVisibility(View.GONE);
        setViewShowState(mStartButton, VISIBLE);
    }

    @Override
    protected void changeUiToError() {
        super.changeUiToError();
        setViewShowState(failLayout, GONE);
        setViewShowState(mStartButton, VISIBLE);
    }

    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        // getWidth() is 0 before the first layout, so an unmeasured window takes the compact
        // branch. Both branches keep the bottom container GONE; the title uses INVISIBLE so it
        // keeps its space.
        if (this.getWidth() < SizeUtils.dp2px(250f)) {

            this.getStartButton().setVisibility(GONE);
            this.getTitleTextView().setVisibility(INVISIBLE);
            setViewShowState(mBottomContainer, GONE);
        } else {
            this.getStartButton().setVisibility(VISIBLE);
            this.getTitleTextView().setVisibility(VISIBLE);
            setViewShowState(mBottomContainer, GONE);

        }

    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();

        // Below 250dp the bottom bar drops to zero height rather than going GONE. From 250dp up it
        // is set to 40dp, so resizing across that width changes the layout the next time this
        // runs.
        if (this.getWidth() < SizeUtils.dp2px(250f)) {

            this.getStartButton().setVisibility(GONE);
            this.getTitleTextView().setVisibility(INVISIBLE);

            LinearLayout.LayoutParams bottomMenuLayoutParams =
                    (LinearLayout.LayoutParams) bottomBar.getLayoutParams();
            bottomMenuLayoutParams.height = 0;
            bottomBar.setLayoutParams(bottomMenuLayoutParams);

        } else {
            this.getStartButton().setVisibility(VISIBLE);
            this.getTitleTextView().setVisibility(VISIBLE);
            LinearLayout.LayoutParams bottomMenuLayoutParams =
                    (LinearLayout.LayoutParams) bottomBar.getLayoutParams();
            bottomMenuLayoutParams.height = SizeUtils.dp2px(40f);
            bottomBar.setLayoutParams(bottomMenuLayoutParams);

        }
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        int size = SizeUtils.dp2px(16f);

        // The back button is repurposed to open the native player, with 16dp padding around the
        // icon.
        getBackButton().setImageResource(R.drawable.icon_video_full);
        getBackButton().setPadding(size, size, size, size);
        getBackButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openNativePlayer(v);
            }
        });

        // moreImage becomes the close control; openNativePlayer relies on this listener when no
        // URL is set.
        moreImage.setImageResource(R.drawable.icon_close_white);
        moreImage.setVisibility(VISIBLE);
        moreImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFloatWindow(v);
            }
        });

        // The bottom container starts at zero height; changeUiToPlayingShow sizes bottomBar
        // separately.
        ViewGroup.LayoutParams bottomMenuLayoutParams = mBottomContainer.getLayoutParams();
        bottomMenuLayoutParams.height = 0;
        mBottomContainer.setLayoutParams(bottomMenuLayoutParams);

        //隐藏小窗口上的不必要控件
        enterPipImage.setVisibility(View.GONE);
        tvImage.setVisibility(View.GONE);
        getFullscreenButton().setVisibility(View.GONE);

        this.setKeepScreenOn(true);
    }

    /**
     * Enters the auto-complete state and detaches the surface. When not fullscreen it clears only
     * the last listener. It gives up audio focus and fires onAutoComplete only while
     * isCurrentMediaListener() holds.
     */
    @Override
    public void onAutoCompletion() {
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

    /**
     * Resets to the normal state, clears both listeners when not fullscreen, and zeroes the
     * manager's stored video width and height.
     */
    @Override
    public void onCompletion() {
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
     * The empty body keeps the parent's showEnterPipButton logic from running for this player.
     */
    @Override
    public void showEnterPipButton() {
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

    /**
     * Returns the view's own context instead of resolving an Activity.
     */
    @Override
    protected Context getActivityContext() {
        return this.getContext();
    }

    /**
     * Stops playback first, then detaches the event listener, then frees the video resources.
     */
    @Override
    public void releaseResources() {
        release();
        setEventListener(null);
        releaseVideos();
    }

    /**
     * The previous listener's onCompletion runs first, so whichever player held the shared manager
     * finishes before this one registers. Only then are tag, position and transient audio focus
     * set, prepare issued, and the preparing state shown.
     */
    @Override
    protected void startPrepare() {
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

    /**
     * Applies the mode chosen in touchSurfaceMoveFullLogic. Example: 600000 ms of video, 100px of
     * a 1000px width and mSeekRatio 1 add 60000 ms to the down position; the result is capped at
     * the duration.
     */
    @Override
    protected void touchSurfaceMove(float deltaX, float deltaY, float y) {
        int curWidth = mScreenWidth;
        int curHeight = mScreenHeight;
        if (mChangePosition) {
            long totalTimeDuration = getDuration();
            mSeekTimePosition = (int) (mDownPosition + totalTimeDuration * deltaX / curWidth / mSeekRatio);
            if (mSeekTimePosition > totalTimeDuration)
                mSeekTimePosition = totalTimeDuration;
            String seekTime = CommonUtil.stringForTime(mSeekTimePosition);
            String totalTime = CommonUtil.stringForTime(totalTimeDuration);

            showProgressDialog(deltaX, seekTime, mSeekTimePosition, totalTime, totalTimeDuration);
        } else if (mChangeVolume) {
            deltaY = -deltaY;
            int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Negating deltaY makes upward swipes raise the volume. Example: max 15, height 2000
            // and 400px up give 15 * 400 * 3 / 2000 = 9 steps above the start volume.
            int deltaV = (int) (max * deltaY * 3 / curHeight);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mGestureDownVolume + deltaV, 0);
            //dialog中显示百分比
            int volumePercent = (int) (mGestureDownVolume * 100 / max + deltaY * 3 * 100 / curHeight);
            showVolumeDialog(-deltaY, volumePercent);
        } else if (!mChangePosition && mBrightness) {
            // Brightness steps only once a move passes mThreshold; each step passes -deltaY /
            // height, for example 200px up on 2000px gives 0.1, and mDownY moves to y.
            if (Math.abs(deltaY) > mThreshold) {
                float percent = (-deltaY / curHeight);
                onBrightnessSlide(percent);
                mDownY = y;
            }
        }
    }
}
