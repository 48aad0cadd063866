/*
 * Draws a shareable poster: a white rounded card, a 3x3 grid of collection covers with title
 * strips, and a footer holding the user's nickname, a hint and a QR code built from the user's
 * share URL. setCollections starts up to nine asynchronous Glide loads that fill bitmapCache by
 * grid index and invalidate as each one arrives. Cells without a bitmap are drawn as grey
 * placeholders. shareAsPoster renders the current view through draw() into a bitmap and passes it
 * to SharePosterDialog.savePoster. releaseResources recycles the QR bitmap and empties the cache
 * and the list.
 */
package info.zalbebex.pro.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import info.zalbebex.pro.mvp.model.entity.Collection;
import info.zalbebex.pro.util.SharePosterUtils;
import info.zalbebex.pro.util.cache.UserCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PosterCanvasView extends View {
    private Paint bitmapPaint;
    private Paint titlePaint;
    private Paint overlayPaint;
    private Paint textPaint;
    private Bitmap qrCodeBitmap;

    /**
     * Maps grid positions 0 to 8 to loaded covers; a missing key means the cell still shows its
     * placeholder.
     */
    private Map<Integer, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Bumped on every setCollections call, so callbacks from an earlier request can recognise
     * themselves as stale.
     */
    private int loadGeneration;
    private List<Collection> collections = new ArrayList<>();
    private String defaultLabel = "神秘漫友";

    // 布局参数
    private final float cornerRadius = 24f;
    private final float cellSpacing = 20f;
    private final float margin = 40f;
    /**
     * Height reserved below the grid for the nickname, the hint and the QR code.
     */
    private final float footerHeight = 220f;

    public PosterCanvasView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Paints are configured once, but onDraw changes their sizes, colours and alignment, so the
     * drawing code resets whatever it relies on. The QR bitmap is requested at 300 px and later
     * drawn scaled into a 200 px square.
     */
    private void initPaints() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);

        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(42);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);

        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setColor(Color.parseColor("#E6FFFFFF")); // 白色遮罩

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(35);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // 生成二维码
        qrCodeBitmap = SharePosterUtils.createQrCode(UserCache.getShareUrl(), 300);
    }

    public void releaseResources() {
        // 释放二维码资源
        if (qrCodeBitmap != null && !qrCodeBitmap.isRecycled()) {
            // Nulling the field after recycling makes onDraw skip the QR code instead of drawing a
            // recycled bitmap.
            qrCodeBitmap.recycle();
            qrCodeBitmap = null;
        }
        bitmapCache.clear();
        collections.clear();
    }

    /**
     * Requires a laid-out view, because Bitmap.createBitmap rejects a zero width or height. draw()
     * runs the background and onDraw at the current size.
     */
    public void shareAsPoster() {
        // 生成海报
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        SharePosterDialog.savePoster(getContext(), bitmap);
    }

    public void setCollections(List<Collection> newCollections) {
        // A copy is kept, so later changes to the caller's list do not alter what is drawn.
        this.collections = new ArrayList<>(newCollections);
        bitmapCache.clear();
        invalidate();

        // 异步加载图片
        final int generation = ++loadGeneration;
        // Only the first nine items load, one per grid cell. Each callback captures its index and
        // the generation, so its result lands in the right cell.
        for (int i = 0; i < newCollections.size() && i < 9; i++) {
            final int index = i;
            Glide.with(getContext())
                    .asBitmap()
                    .load(newCollections.get(i).getCover())
                    .centerCrop()
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource,
                                @Nullable Transition<? super Bitmap> transition) {
                            // Drops bitmaps from loads started by an earlier setCollections call,
                            // which would otherwise put old covers into the new grid.
                            if (generation != loadGeneration) {
                                return;
                            }
                            bitmapCache.put(index, resource);
                            invalidate();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制背景
        RectF bgRect = new RectF(0, 0, getWidth(), getHeight());
        // bitmapPaint is shared with the placeholders and bitmaps, so its colour is reset to white
        // before the background is drawn.
        bitmapPaint.setColor(Color.WHITE);
        canvas.drawRoundRect(bgRect, 40, 40, bitmapPaint);

        // Worked example for a 1080x1500 view: content is 1000 wide and 1200 high, so cells are
        // (1000-40)/3 = 320 by (1200-40)/3 ≈ 386.7. The grid starts at y=50 and ends near 1250.
        // The footer baseline sits at 1500-220+80 = 1360, and the QR square spans 840 to 1040 by
        // 1260 to 1460.
        float contentWidth = getWidth() - margin * 2;
        float contentHeight = getHeight() - margin * 2 - footerHeight;

        // 绘制3x3网格
        float cellWidth = (contentWidth - cellSpacing * 2) / 3;
        float cellHeight = (contentHeight - cellSpacing * 2) / 3;

        // Reset because the footer code below leaves textPaint grey at size 30 from the previous
        // frame.
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(35);

        for (int i = 0; i < 9; i++) {
            int row = i / 3;
            int col = i % 3;

            float left = margin + col * (cellWidth + cellSpacing);
            float top = 50 + row * (cellHeight + cellSpacing);
            float right = left + cellWidth;
            float bottom = top + cellHeight;

            RectF cellRect = new RectF(left, top, right, bottom);
            drawCell(canvas, cellRect, i);
        }

        // 绘制底部信息区域
        float footerStart = getHeight() - footerHeight + margin * 2;

        // 用户昵称
        titlePaint.setTextSize(40);
        String userName = UserCache.getUserNickname();
        // Nicknames of eight or more characters are cut to the first eight, so a ten-character
        // name keeps eight.
        if (userName.length() >= 8) {
            userName = userName.substring(0, 8);
        }
        canvas.drawText(userName + " 的次元库", margin, footerStart, titlePaint);

        // 提示文字
        textPaint.setTextAlign(Paint.Align.LEFT);
        // The left alignment set just above also carries into the next frame; drawCell sets centre
        // alignment again before it draws titles.
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(30);
        canvas.drawText("长按扫码 查看 TA 的动漫展馆", margin, footerStart + 50, textPaint);

        // 二维码
        if (qrCodeBitmap != null) {
            // The QR square is pinned to the bottom-right corner, inset by the margin on both
            // sides.
            float qrSize = 200;
            RectF qrRect = new RectF(
                    getWidth() - margin - qrSize,
                    getHeight() - margin - qrSize,
                    getWidth() - margin,
                    getHeight() - margin);
            canvas.drawBitmap(qrCodeBitmap, null, qrRect, bitmapPaint);
        }
    }

    private void drawCell(Canvas canvas, RectF rect, int index) {
        canvas.save();

        // 绘制圆角路径
        Path cellPath = new Path();
        // Clipping to a rounded path between save and restore gives each cell rounded corners
        // without affecting later drawing.
        cellPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(cellPath);

        // 优先显示真实图片
        if (bitmapCache.containsKey(index)) {
            Bitmap bitmap = bitmapCache.get(index);
            drawCoverBitmap(canvas, bitmap, rect);

            // 绘制底部半透明遮罩
            float maskHeight = rect.height() * 0.18f; // 遮罩高度为18%
            // The translucent white strip covers the bottom 18% of the cell and holds the title,
            // for example about 69.6 px of a 386.7 px cell.
            RectF maskRect = new RectF(
                    rect.left,
                    rect.bottom - maskHeight,
                    rect.right,
                    rect.bottom);
            canvas.drawRect(maskRect, overlayPaint);

            // 绘制实际标题
            if (index < collections.size()) {
                // A title is drawn only when the list has an item at this index. It is ellipsized
                // to the cell width less 20 px, so a long title ends with an ellipsis.
                Collection collection = collections.get(index);
                String surveyTitle = TextUtils.ellipsize(
                        collection.getTitle(),
                        new TextPaint(textPaint),
                        rect.width() - 20f,
                        TextUtils.TruncateAt.END).toString();

                float centerX = rect.centerX();
                // Subtracting half of ascent plus descent moves the baseline so the text is
                // vertically centred in the strip. With ascent -33 and descent 9, the baseline
                // sits 12 px below the strip's centre.
                float centerY = maskRect.centerY() -
                        (textPaint.descent() + textPaint.ascent()) / 2;
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(surveyTitle, centerX, centerY, textPaint);
            }
        } else {
            // 显示占位色块
            bitmapPaint.setColor(Color.parseColor("#F5F5F5"));
            // This placeholder fill shows until the cover for this index is in the cache.
            canvas.drawRect(rect, bitmapPaint);
        }

        canvas.restore();
    }

    private void drawCoverBitmap(Canvas canvas, Bitmap bitmap, RectF rect) {
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        float targetWidth = rect.width();
        float targetHeight = rect.height();

        // Centre-crop scaling takes the larger ratio, so the bitmap covers the whole cell. For
        // example, a 300x600 bitmap in a 320x386.7 cell scales by 1.067 to 320x640 with a top
        // offset of (386.7-640)/2 ≈ -126.7, and the cell clip cuts off the overflow.
        float scale = Math.max(
                targetWidth / bitmapWidth,
                targetHeight / bitmapHeight);

        float scaledWidth = bitmapWidth * scale;
        float scaledHeight = bitmapHeight * scale;

        float left = rect.left + (targetWidth - scaledWidth) / 2;
        float top = rect.top + (targetHeight - scaledHeight) / 2;

        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        canvas.drawBitmap(bitmap, null, targetRect, bitmapPaint);
    }
}
