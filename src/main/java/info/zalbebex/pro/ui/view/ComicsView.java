/*
 * Displays one comic image inside a vertical LinearLayout whose main ImageView is the screen width
 * times a size factor read from the cached comic setting. Bitmaps taller than 4096 px are cut into
 * horizontal slices. The first slice goes in the main view and the rest in extra ImageViews
 * stacked beneath it. Soft references to the slices let clearImages recycle them and restore the
 * single-view layout. initImageView, called directly or through setImageSizeFactor, must run
 * before clearImages, setImageBitmap, setLayout or getDrawable, since they use the main view
 * without a null check.
 */
package info.zalbebex.pro.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bigkoo.convenientbanner.utils.ScreenUtil;
import com.privenix.core.utils.LogUtils;

import info.zalbebex.pro.util.cache.ComicSettingCache;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class ComicsView extends LinearLayout {
    ImageView imageView;
    boolean centered = false;
    /**
     * Read once per instance from the cache; setImageSizeFactor can replace it later.
     */
    private float imageSizeFactor = ComicSettingCache.getComicSetting().getImageSizeFactor();
    /**
     * Holds only the slices made by setImageBitmap, not bitmaps that are shown whole.
     */
    ArrayList<SoftReference<Bitmap>> bitmapRefs = new ArrayList<>();

    public ComicsView(Context context) {
        super(context);
    }

    public ComicsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    public ComicsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


    public void initImageView() {
        setOrientation(VERTICAL);
        imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(true);
        // Width is ScreenUtil.getScreenWidth(...) scaled by imageSizeFactor. Height fills the parent until
        // setLayout or a split sets it.
        LayoutParams params = new LayoutParams((int) (ScreenUtil.getScreenWidth(getContext()) * imageSizeFactor), LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        addView(imageView, params);
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    public void clearImages() {
        if (bitmapRefs != null && bitmapRefs.size() > 0) {
            for (SoftReference<Bitmap> b : bitmapRefs) {
                Bitmap bitmap = b.get();
                if (bitmap != null) {
                    // The main view is detached from a bitmap before it is recycled, since drawing
                    // a recycled bitmap throws.
                    Drawable shown = imageView.getDrawable();
                    if (shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() == bitmap) {
                        imageView.setImageDrawable(null);
                    }
                    bitmap.recycle();
                }
            }
            bitmapRefs.clear();
        }
        LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        // Undoes the height set by setLayout or by the first slice.
        if (params.height != LayoutParams.MATCH_PARENT) {
            params.height = LayoutParams.MATCH_PARENT;
            imageView.setLayoutParams(params);
        }
        // Walks backwards so that removals do not shift the indices still to visit; this drops
        // slice views and centring spacers and keeps only the main view.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View v = getChildAt(i);
            if (v != imageView) {
                removeViewAt(i);
            }
        }
    }

    public Drawable getDrawable() {
        return imageView.getDrawable();
    }

    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            LogUtils.debug("ComicsView:" + bitmap.getHeight());
        }
        // Null or short bitmaps go straight into the main view; slice views from an earlier tall
        // image stay until clearImages.
        if (bitmap == null || bitmap.getHeight() <= 4096) {
            imageView.setImageBitmap(bitmap);
            return;
        }

        // 过高的图片按 4096 像素切分成多段，分别用 ImageView 显示
        try {
            bitmapRefs.clear();
            int width = bitmap.getWidth();
            int imageH = bitmap.getHeight();
            int splitH = 4096;

            // A bitmap 10000 px tall gives ceil(2.44) = 3 slices.
            int splitNum = (int) Math.ceil(imageH * 1.0 / splitH);
            LayoutParams firstParams = (LayoutParams) imageView.getLayoutParams();
            int height = firstParams.height;
            int targetWidth = (int) (imageSizeFactor * ScreenUtil.getScreenWidth(getContext()));

            for (int i = 0; i < splitNum; i++) {
                int sliceTop = i * splitH;
                // Only the last slice is shortened, so for 10000 px the slices are 4096, 4096 and
                // 1808 tall, starting at 0, 4096 and 8192.
                splitH = Math.min(splitH, imageH - sliceTop);
                Bitmap slice = Bitmap.createBitmap(bitmap, 0, sliceTop, width, splitH);
                bitmapRefs.add(new SoftReference<>(slice));
                // Each view gets the slice's share of the main view's current height: with a
                // height of 3000, a 4096 px slice of a 10000 px image gets 1228.
                int sliceViewHeight = (int) (splitH * 1.0f / imageH * height);
                LayoutParams sliceParams;
                // The first slice reuses the main view and its params; later slices get new views
                // appended below it in order.
                if (i == 0) {
                    sliceParams = (LayoutParams) imageView.getLayoutParams();
                    sliceParams.width = targetWidth;
                    sliceParams.height = sliceViewHeight;
                    imageView.setLayoutParams(sliceParams);
                    imageView.setImageBitmap(slice);
                    continue;
                }

                // This local hides the field, so this.imageView still means the main view, whose
                // scale type is copied.
                ImageView imageView = new ImageView(getContext());
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(this.imageView.getScaleType());
                sliceParams = new LayoutParams(targetWidth, sliceViewHeight);
                sliceParams.gravity = Gravity.CENTER_HORIZONTAL;
                this.addView(imageView, sliceParams);
                imageView.setImageBitmap(slice);

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Slice views added before the failure stay until clearImages runs.
            imageView.setImageBitmap(null);
        }
    }

    public void setImageDrawable(Drawable drawable) {
        // A drawable taller than 8000 px is ignored, and the previous image stays shown.
        if (drawable != null && drawable.getIntrinsicHeight() > 8000){
            return;
        }
        if (imageView == null){
            return;
        }
        imageView.setImageDrawable(drawable);
    }

    public void setImageSizeFactor(float imageSizeFactor) {
        // This also runs when there are no children yet, which is how the first initImageView can
        // happen; removeAllViews drops slice views and spacers too.
        if (imageSizeFactor != this.imageSizeFactor || getChildCount() <= 0) {
            this.imageSizeFactor = imageSizeFactor;
            removeAllViews();
            initImageView();
        }
    }

    public void setLayout(ViewGroup.LayoutParams layoutParams) {
        LayoutParams layoutParams1 = (LayoutParams) imageView.getLayoutParams();
        // Only the height is copied to the main view; the full params are applied to this view
        // below.
        layoutParams1.height = layoutParams.height;
        imageView.setLayoutParams(layoutParams1);
        // 居中时在顶部补一个占位 View，使图片垂直居中
        if (centered && layoutParams1.height < ScreenUtil.getScreenHeight(getContext())) {

            View paddingView = new View(getContext());
            // The spacer is half the shortfall below ScreenUtil.getScreenHeight(...): 2000 and 1200 give 400.
            // Each call adds another spacer, and clearImages removes them.
            addView(paddingView, 0, new ViewGroup.LayoutParams(-1, (ScreenUtil.getScreenHeight(getContext()) - layoutParams1.height) / 2));
        }
        setLayoutParams(layoutParams);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        if (imageView == null){
            return;
        }
        imageView.setScaleType(scaleType);
    }
}
