/*
 * Draws a row of rounded bars standing on the bottom edge, with heights that drift toward randomly
 * chosen targets. Bar sizes come from updateBarDimensions once the view has a real width and
 * height. frameCallback then reposts itself every 16 ms while animating, and each tick eases the
 * heights in updateWaves and invalidates so onDraw repaints. Attach, detach and window visibility
 * changes start and stop that loop, and startAnimation only runs while the view is attached. The
 * four per-bar arrays and waveCount are shared state that every setter must rebuild together,
 * because each loop indexes all the arrays up to waveCount.
 */
package info.zalbebex.pro.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import info.zalbebex.pro.R;

import java.util.Random;

public class PlayingWaveView extends View {
    private Paint wavePaint;
    /**
     * Per-bar rectangles reused by every onDraw, so drawing allocates no new rectangles.
     */
    private RectF[] bars;
    private float[] waveHeights;
    private float[] barWidths;
    private float[] targetHeights;
    private int waveCount;
    private int waveColor;
    private Random random = new Random();
    private boolean animating = false;
    /**
     * Multiplier on frame time, kept in the range 0.1 to 2.0 by setAnimationSpeed.
     */
    private float animationSpeed = 1.0f;
    private long lastFrameTime;

    public PlayingWaveView(Context context) {
        super(context);
        init(null);
    }

    public PlayingWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PlayingWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Defaults are five bars in green, and styled attributes override them when given. The
     * TypedArray is recycled after reading. The arrays are sized here, so a later count change
     * must go through a setter that reallocates them.
     */
    private void init(AttributeSet attrs) {
        waveCount = 5;
        waveColor = Color.GREEN;
        
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PlayingWaveView);
            waveCount = a.getInt(1, 5);
            waveColor = a.getColor(0, Color.GREEN);
            a.recycle();
        }

        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setColor(waveColor);
        wavePaint.setStyle(Paint.Style.FILL);

        waveHeights = new float[waveCount];
        targetHeights = new float[waveCount];
        barWidths = new float[waveCount];
        bars = new RectF[waveCount];
        
        for (int i = 0; i < waveCount; i++) {
            bars[i] = new RectF();
        }

        lastFrameTime = SystemClock.elapsedRealtime();
    }

    private void updateBarDimensions() {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) return;

        // Worked example at 200 px wide with five bars: the bars get 160 px and spacing is
        // 0.15*160/5 = 4.8, so each bar is (160 - 19.2)/5 = 28.16 px. onDraw then derives its own
        // gaps from the leftover width.
        float totalBarWidth = w - 0.2f * w; // 总宽度的80%
        float barSpacing = 0.15f * totalBarWidth / waveCount;
        float barWidth = (totalBarWidth - (barSpacing * (waveCount - 1))) / waveCount;

        for (int i = 0; i < waveCount; i++) {
            barWidths[i] = barWidth;
            // Every bar restarts at 10% of the height and gets a fresh random target, so a resize
            // restarts the pulse.
            waveHeights[i] = h * 0.1f;
            targetHeights[i] = getRandomHeight();
        }
    }

    private float getRandomHeight() {
        int h = getHeight();
        // Returns zero before layout, so targets never depend on a missing height.
        if (h <= 0) return 0f;
        // For a 100 px tall view this yields from 10 px up to just under 80 px.
        return h * (0.1f + 0.7f * random.nextFloat()); // 10%到80%的高度范围
    }

    private void updateWaves() {
        long now = SystemClock.elapsedRealtime();
        // Elapsed milliseconds are scaled by speed; at 16 ms and speed 1, each bar closes 0.005*16
        // = 8% of its gap to the target per frame.
        float elapsed = (now - lastFrameTime) * animationSpeed;
        lastFrameTime = now;
        
        for (int i = 0; i < waveCount; i++) {
            waveHeights[i] += (targetHeights[i] - waveHeights[i]) * 0.005f * elapsed;
            // Once a bar is within 1 px of its target it picks a new one, so the motion never
            // settles.
            if (Math.abs(waveHeights[i] - targetHeights[i]) < 1f) {
                targetHeights[i] = getRandomHeight();
            }
        }
        
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (getWidth() <= 0 || getHeight() <= 0) return;
        
        int w = getWidth();
        int h = getHeight();
        
        float totalBarWidth = 0;
        for (float width : barWidths) {
            totalBarWidth += width;
        }
        
        // The width left over after the bars is split into waveCount+1 equal gaps, with one at
        // each edge; in the 200 px example that is (200 - 140.8)/6 ≈ 9.87 px.
        float spacing = (w - totalBarWidth) / (waveCount + 1);
        float x = spacing;
        
        for (int i = 0; i < waveCount; i++) {
            // Heights are measured up from the bottom, so the top edge is the view height minus
            // the bar height.
            float top = h - waveHeights[i];
            float bottom = h;
            
            bars[i].set(x, top, x + barWidths[i], bottom);
            
            // The corner radius is 40% of the bar width, about 11.3 px for a 28.16 px bar.
            float radius = barWidths[i] * 0.4f;
            canvas.drawRoundRect(bars[i], radius, radius, wavePaint);
            
            x = x + barWidths[i] + spacing;
        }
    }

    public void startAnimation() {
        if (!animating && isAttachedToWindow()) {
            // Clearing any pending callback first keeps a single frame loop running. Resetting
            // lastFrameTime keeps idle time out of the first step: a 5 s pause would otherwise
            // give a factor of 25 and throw bars far past their targets.
            removeCallbacks(frameCallback);
            animating = true;
            lastFrameTime = SystemClock.elapsedRealtime();
            updateBarDimensions();
            post(frameCallback);
        }
    }

    public void stopAnimation() {
        if (!animating) return;
        
        animating = false;
        // Removing the posted runnable stops ticks at once, instead of waiting for the callback's
        // own animating check.
        removeCallbacks(frameCallback);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBarDimensions();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // startAnimation ignores repeat calls while already running, so repeated VISIBLE events
        // start only one loop.
        if (visibility == GONE || visibility == INVISIBLE) {
            if (animating) stopAnimation();
        } else if (visibility == VISIBLE) {
            startAnimation();
        }
    }

    private final Runnable frameCallback = new Runnable() {
        @Override
        public void run() {
            // The loop ends itself once animating is cleared or the view leaves the window.
            if (animating && isAttachedToWindow()) {
                updateWaves();
                postDelayed(this, 16); // ≈60 FPS
            }
        }
    };

    public void setAnimationSpeed(float speed) {
        // For example, 5 becomes 2.0 and 0 becomes 0.1.
        this.animationSpeed = Math.max(0.1f, Math.min(speed, 2.0f));
    }

    public void setWaveColor(int color) {
        this.waveColor = color;
        wavePaint.setColor(color);
        invalidate();
    }

    public void setWaveCount(int count) {
        // For example, 1 becomes 3 and 20 becomes 15. The fresh arrays start at zero;
        // updateBarDimensions fills them only if the view already has a size, and otherwise
        // onSizeChanged does it later.
        count = count < 3 ? 3 : count > 15 ? 15 : count;
        this.waveCount = count;
        waveHeights = new float[count];
        targetHeights = new float[count];
        barWidths = new float[count];
        bars = new RectF[count];
        
        for (int i = 0; i < waveCount; i++) {
            bars[i] = new RectF();
        }
        
        updateBarDimensions();
        invalidate();
    }

    public void setWaveCountAndColor(int count, int color) {
        // Clamped to 3..15 like setWaveCount; bar sizes are recomputed below once a real size is
        // known.
        count = count < 3 ? 3 : count > 15 ? 15 : count;
        this.waveCount = count;
        this.waveColor = color;
        
        // A fresh fill Paint replaces the old one, and resetting lastFrameTime keeps the next
        // updateWaves step short.
        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setColor(color);
        wavePaint.setStyle(Paint.Style.FILL);

        waveHeights = new float[count];
        targetHeights = new float[count];
        barWidths = new float[count];
        bars = new RectF[count];
        
        for (int i = 0; i < count; i++) {
            bars[i] = new RectF();
        }

        lastFrameTime = SystemClock.elapsedRealtime();
        updateBarDimensions();
        invalidate();
    }
}
