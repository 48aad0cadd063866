/*
 * Glide target that shows one comic page bitmap in a ComicsView at the screen width times scale.
 * While loading, the view uses CENTER and a rotating animation runs over the placeholder. After a
 * failure, a tap restarts the request. When the page arrives, the view height is set from the
 * bitmap's aspect ratio, and very tall pages are decoded smaller. FIT_XY then stretches the
 * smaller bitmap back to that height.
 */
package info.zalbebex.pro.util.comics;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bigkoo.convenientbanner.utils.ScreenUtil;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.transition.Transition;

import info.zalbebex.pro.ui.view.ComicsView;

/**
 * Like FullSizeComicPageTarget, but very tall pages are decoded smaller while the view keeps the full
 * screen-width height.
 */
public class ComicPageTarget extends ComicsViewTarget<Bitmap> {

    /**
     * Fraction of the screen width used as the page width; it is static, so one change applies to
     * every instance.
     */
    public static float scale = 1f;
    private final Animation animation;


    public ComicPageTarget(ComicsView view) {
        super(view);

        // Loaded once per target; started in onLoadStarted and cleared when the load finishes,
        // fails or is cleared.
        animation = AnimationUtils.loadAnimation(view.getContext(), info.zalbebex.pro.R.anim.rotate);
        LinearInterpolator lir = new LinearInterpolator();
        animation.setInterpolator(lir);
    }

    private void clearComicsAnimation() {
        if (view != null) {
            view.clearAnimation();
        }
    }

    /**
     * Used as a click listener after a failure: restarts the request bound to this target and
     * ignores the clicked view; does nothing if no request is set.
     */
    private void beginRequest(View it) {
        Request request = getRequest();
        if (request == null) return;
        request.begin();
    }

    private void startComicsAnimation() {
        if (animation != null && view != null) {
            view.startAnimation(animation);
        }
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        clearComicsAnimation();
        view.setOnClickListener(null);
        // Pages over 10000 px tall are set without the transition.
        if (resource.getHeight() > 10000) {
            transition = null;
        }


        int morenWidth = resource.getWidth();
        int morenHeight = resource.getHeight();

        // The page height keeps the bitmap's aspect ratio at the target width: an 800x12000 bitmap
        // on a 1080 px screen with scale 1 gives 12000 * 1080 / 800 = 16200.
        int scrWidht = (int) (ScreenUtil.getScreenWidth(view.getContext()) * scale);

        int height = (int) (morenHeight * (((float) scrWidht) / ((float) morenWidth)));

        float temp=1f;

        // Taller pages get a smaller decode factor; 16200 from the example falls in the band above
        // 10000, giving 0.8.
        if(height>30000){
            temp=.6f;
        }
        else if(height>20000){
            temp=.7f;
        }
        else if(height>10000){
            temp=.8f;
        }

        int width = (int) ((float) (scrWidht) * temp);
        int scaledHeight = (int) ((float) (height) * temp);

        try {
            // Rescales when the bitmap is more than 10% wider than the target or the page was
            // shrunk, so the example becomes 864x12960, while a 1080x1500 bitmap on the same
            // screen passes through untouched; if scaling throws, the original bitmap is kept.
            if (scrWidht > 0 && (resource.getWidth() > (1.1f * width) || temp < 1.0f)) {
                resource = Bitmap.createScaledBitmap(resource, width, scaledHeight, true);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }



        // The view takes the full unshrunk height (16200 in the example), which FIT_XY fills with
        // the smaller bitmap.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;


        view.setLayout(layoutParams);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        super.onResourceReady(resource, transition);
    }


    @Override
    protected void setResource(@Nullable Bitmap resource) {
        view.setImageBitmap(resource);
    }


    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        // After the base class has shown the placeholder, removes the spinner and any retry
        // listener.
        super.onLoadCleared(placeholder);
        clearComicsAnimation();
        if(view!=null) {
            view.setOnClickListener(null);
            view.setImageDrawable(placeholder);
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        clearComicsAnimation();
        if(view==null) return;
        view.setOnClickListener(this::beginRequest);
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholderDrawable) {
        // The base class shows the placeholder first; CENTER keeps it at its own size while it
        // rotates.
        super.onLoadStarted(placeholderDrawable);
        if(view==null) return;
        view.setScaleType(ImageView.ScaleType.CENTER);
        view.setOnClickListener(null);
        startComicsAnimation();
    }


}
