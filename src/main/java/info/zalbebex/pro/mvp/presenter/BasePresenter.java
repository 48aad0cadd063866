/*
 * Base for presenters that ties them to the view's lifecycle and to the event bus. Construction
 * registers the presenter as a lifecycle observer when the view is a LifecycleOwner, and with
 * EventBus. release() undoes the event-bus registration and drops the view. Subclasses pass their
 * streams through bindLifecycle() and check view for null in callbacks after release.
 */
package info.zalbebex.pro.mvp.presenter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.privenix.core.base.BaseFragment;
import com.privenix.core.base.BaseLazyFragment;
import com.privenix.core.eventbus.EventBus;

import info.zalbebex.pro.init.BaseActivity;
import info.zalbebex.pro.mvp.contract.IView;

import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

public class BasePresenter<V extends IView> implements LifecycleObserver {
    protected final String tag = getClass().getSimpleName();
    protected V view;

    protected CompositeDisposable disposables;


    /**
     * Picks the lifecycle transformer according to the view's concrete type; any other view type
     * gets null.
     */
    public <T> ObservableTransformer<T, T> bindLifecycle() {
        if (view instanceof BaseActivity) {
            return ((BaseActivity) view).bindToLifecycle();
        } else if (view instanceof BaseFragment) {
            return ((BaseFragment) view).bindToLifecycle();
        } else if (view instanceof BaseLazyFragment) {
            return ((BaseLazyFragment) view).bindToLifecycle();
        }
        return null;
    }

    /**
     * Without a view, only the EventBus registration happens.
     */
    public BasePresenter() {
        register2();
    }

    public BasePresenter(V view) {
        this.view = view;
        register2();
    }

    /**
     * Setting view to null lets pending callbacks detect the release through a view == null check.
     */
    public void release() {
        if (needsEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        clearDisposables();
        this.view = null;
        this.disposables = null;
    }

    public void register2() {
        if (view != null && view instanceof LifecycleOwner) {
            ((LifecycleOwner) view).getLifecycle().addObserver(this);
        }
        if (needsEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    public void clearDisposables() {
        if (disposables != null) {
            disposables.clear();
        }
    }

    /**
     * Subclasses can return false to skip both EventBus registration and unregistration.
     */
    public boolean needsEventBus() {
        return true;
    }


    /**
     * Removes the observer on destroy, so the owner no longer holds the presenter.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy(LifecycleOwner owner) {
        owner.getLifecycle().removeObserver(this);
    }
}
