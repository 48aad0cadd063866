/*
 * Base Glide target for a ComicsView. On each load event it clears the current resource and puts
 * the placeholder or error drawable on the view. A ready resource goes through the subclass's
 * setResource unless a transition draws it. If the resource is Animatable, it is started when set
 * and then follows onStart and onStop. getCurrentDrawable and setDrawable let Glide transitions
 * read and replace what the view shows.
 */
package info.zalbebex.pro.util.comics;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

import info.zalbebex.pro.ui.view.ComicsView;

public abstract class ComicsViewTarget<Z> extends ViewTarget<ComicsView, Z> implements Transition.ViewAdapter {

    /**
     * Holds the resource only while it is Animatable, so the lifecycle callbacks can start and
     * stop it; null otherwise.
     */
    @Nullable
    private Animatable animatable;

    public ComicsViewTarget(ComicsView view) {
        super(view);
    }

    private void maybeUpdateAnimatable(@Nullable Z resource) {
        if (resource instanceof Animatable) {
            animatable = (Animatable) resource;
            animatable.start();
        } else {
            animatable = null;
        }
    }

    /**
     * The subclass shows the resource first, and then animation tracking is updated to match it.
     */
    private void setResourceInternal(@Nullable Z resource) {
        setResource(resource);
        maybeUpdateAnimatable(resource);
    }

    @Nullable
    @Override
    public Drawable getCurrentDrawable() {
        return view.getDrawable();
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        super.onLoadCleared(placeholder);
        // Stopped before setResourceInternal(null) resets the field, since after that the
        // reference is gone.
        if (animatable != null) {
            animatable.stop();
        }
        setResourceInternal(null);
        setDrawable(placeholder);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        setResourceInternal(null);
        setDrawable(errorDrawable);
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholderDrawable) {
        super.onLoadStarted(placeholderDrawable);
        setResourceInternal(null);
        setDrawable(placeholderDrawable);
    }

    @Override
    public void onResourceReady(@NonNull Z resource, @Nullable Transition<? super Z> transition) {
        // A transition that returns true has already put the resource on the view, so only the
        // animatable state is updated; with no transition, or one that declines, the resource is
        // set directly.
        if (transition == null || !transition.transition(resource, this)) {
            setResourceInternal(resource);
        } else {
            maybeUpdateAnimatable(resource);
        }
    }

    @Override
    public void onStart() {
        if (animatable != null) {
            animatable.start();
        }
    }

    @Override
    public void onStop() {
        if (animatable != null) {
            animatable.stop();
        }
    }

    @Override
    public void setDrawable(Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    protected abstract void setResource(@Nullable Z resource);

}
