/*
 * Glide target that shows a comic page bitmap in a ComicsView at the screen width times scale. The
 * view height comes from the page's aspect ratio, and the bitmap itself is scaled to that size
 * with no reduction for tall pages. While loading, it uses CENTER and a no-op click listener and
 * runs animation if one is set. After a failure, a tap restarts the request.
 */
package info.zalbebex.pro.util.comics;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bigkoo.convenientbanner.utils.ScreenUtil;
import com.bumptech.glide.request.transition.Transition;

import info.zalbebex.pro.ui.view.ComicsView;

public class FullSizeComicPageTarget extends ComicsViewTarget<Bitmap> {
    public static float scale = 1f;
    /**
     * Package-visible; startComicsAnimation does nothing while it is null.
     */
    Animation animation;


    private void clearComicsAnimation() {
        if (view == null) return;
        view.clearAnimation();
    }

    /**
     * Restarts the request bound to this target; the clicked view is ignored.
     */
    private void beginRequest(View it) {
        getRequest().begin();
    }

    /**
     * Fits the bitmap inside width x height while keeping its aspect ratio: a 500x1000 bitmap in a
     * 1080x3000 box becomes 1080x2160, and in a 1080x1000 box it becomes 500x1000. With a zero or
     * negative dimension, the bitmap is returned as is.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (height > 0 && width > 0) {
            float morenOdds = (float) bitmap.getWidth() / bitmap.getHeight();
            if (((float) width) / height > morenOdds) {
                width = (int) (height * morenOdds);
            } else {
                height = (int) (width / morenOdds);
            }
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    private void startComicsAnimation() {
        if (animation == null) return;
        view.startAnimation(animation);
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

        // Pages over 10000 px tall skip the transition.
        if (resource.getHeight() > 10000) {
            transition = null;
        }
        clearComicsAnimation();
        // Removes the previous bitmap before the view is resized and rescaled.
        view.setImageBitmap(null);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        int morenWidth = resource.getWidth(), morenHeight = resource.getHeight();
        int width = (int) (ScreenUtil.getScreenWidth(view.getContext()) * scale), height;//强制宽度为该值
        // The 0.1 factors cancel, so height is morenHeight * width / morenWidth; a 720x2000 bitmap
        // at width 1080 gives 3000.
        height = (int) (morenHeight * ((float) (width * 0.1) / (float) (morenWidth * 0.1)));
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.setLayout(layoutParams);
        // Because height already follows the bitmap's ratio, the result lands on about width x
        // height, scaled to the screen width whatever the page height.
        resource = scaleBitmap(resource, width, height);
        super.onResourceReady(resource, transition);
    }


    @Override
    protected void setResource(@Nullable Bitmap resource) {
        view.setImageBitmap(resource);
    }


    protected FullSizeComicPageTarget(ComicsView view) {
        super(view);
    }


    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // The spinner stops before the base class shows the error drawable; a tap then restarts
        // the request.
        clearComicsAnimation();
        super.onLoadFailed(errorDrawable);
        view.setOnClickListener(this::beginRequest);
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholderDrawable) {
        view.setScaleType(ImageView.ScaleType.CENTER);
        // A no-op listener replaces the retry listener, so taps during loading do not restart the
        // request.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        super.onLoadStarted(placeholderDrawable);
        startComicsAnimation();
    }
}
