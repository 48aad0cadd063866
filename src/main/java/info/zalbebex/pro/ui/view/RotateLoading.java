package info.zalbebex.pro.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import info.zalbebex.pro.R;

/**
 * Loading spinner: two arcs opposite each other turn around the centre, each with a faint shadow
 * arc drawn shadow_position pixels lower. The arcs grow and shrink while turning. start() shows
 * and runs it, stop() shrinks it away and hides it.
 */
public class RotateLoading extends View {

    private static final int DEFAULT_COLOR = Color.WHITE;
    private static final int DEFAULT_SPEED = 10;
    private static final int DEFAULT_SHADOW_POSITION = 2;
    private static final int MIN_ARC = 10;
    private static final int MAX_ARC = 190;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final RectF shadowRect = new RectF();

    private int loadingColor = DEFAULT_COLOR;
    private int loadingWidth;
    private int speed = DEFAULT_SPEED;
    private int shadowPosition = DEFAULT_SHADOW_POSITION;
    private boolean isStart = false;

    private int topDegree = 10;
    private int bottomDegree = 190;
    private float arc = MIN_ARC;
    private boolean growing = true;

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                context.getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotateLoading);
            loadingColor = a.getColor(R.styleable.RotateLoading_loading_color, DEFAULT_COLOR);
            loadingWidth = a.getDimensionPixelSize(R.styleable.RotateLoading_loading_width, loadingWidth);
            shadowPosition = a.getInt(R.styleable.RotateLoading_shadow_position, DEFAULT_SHADOW_POSITION);
            speed = a.getInt(R.styleable.RotateLoading_loading_speed, DEFAULT_SPEED);
            isStart = a.getBoolean(R.styleable.RotateLoading_is_start, false);
            a.recycle();
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(loadingWidth);
    }

    public void setLoadingColor(int color) {
        this.loadingColor = color;
        invalidate();
    }

    public void setLoadingWidth(int width) {
        this.loadingWidth = width;
        paint.setStrokeWidth(width);
        updateRects(getWidth(), getHeight());
        invalidate();
    }

    /**
     * Whether the arcs are drawn and turning.
     */
    public void setStart(boolean start) {
        this.isStart = start;
        invalidate();
    }

    public boolean isStart() {
        return isStart;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRects(w, h);
    }

    private void updateRects(int w, int h) {
        float inset = loadingWidth;
        arcRect.set(inset, inset, w - inset, h - inset);
        shadowRect.set(inset, inset + shadowPosition, w - inset, h - inset + shadowPosition);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isStart) {
            return;
        }
        // Shadow first, in a translucent black, then the two coloured arcs on top.
        paint.setColor(Color.parseColor("#1a000000"));
        canvas.drawArc(shadowRect, topDegree, arc, false, paint);
        canvas.drawArc(shadowRect, bottomDegree, arc, false, paint);

        paint.setColor(loadingColor);
        canvas.drawArc(arcRect, topDegree, arc, false, paint);
        canvas.drawArc(arcRect, bottomDegree, arc, false, paint);

        // Advance the rotation by the speed, and grow or shrink the arcs between MIN_ARC and
        // MAX_ARC, one step per frame.
        topDegree = (topDegree + speed) % 360;
        bottomDegree = (bottomDegree + speed) % 360;
        if (growing) {
            arc += 6;
            if (arc >= MAX_ARC) {
                growing = false;
            }
        } else {
            arc -= 6;
            if (arc <= MIN_ARC) {
                growing = true;
            }
        }
        postInvalidateOnAnimation();
    }

    /**
     * Shows the view at full size and starts turning.
     */
    public void start() {
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
        setVisibility(VISIBLE);
        isStart = true;
        invalidate();
    }

    /**
     * Shrinks the view away, then stops turning and hides it. The listener (may be null) gets the
     * end of that animation.
     */
    public void stop(Animator.AnimatorListener listener) {
        animate().cancel();
        animate().scaleX(0f).scaleY(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animate().setListener(null);
                isStart = false;
                setVisibility(GONE);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        }).start();
    }
}
