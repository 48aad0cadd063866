package com.privenix.core.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.privenix.core.eventbus.EventBus;
import com.trello.lifecycle4.android.lifecycle.AndroidLifecycle;
import com.trello.rxlifecycle4.LifecycleProvider;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Fragment base. The view comes from getLayoutId() (inflated and bound with ButterKnife) or, when
 * that is 0, from getContentView(). Once the view exists the set-up hooks run in this order: view
 * hooks, Bundle hooks, data hooks. The first time the fragment is visible (resumed and not hidden)
 * the load hooks run. The fragment is on the EventBus from create to destroy.
 */
public abstract class BaseFragment extends Fragment {

    /** Set once the load hooks have run for the current view. */
    protected boolean isLoaded;

    /** True while the fragment is resumed and not hidden. */
    protected boolean isVisibleToUser;

    private Unbinder unbinder;

    private final LifecycleProvider<Lifecycle.Event> lifecycleProvider = AndroidLifecycle.createLifecycleProvider(this);

    protected abstract int getLayoutId();

    /** The view when getLayoutId() is 0. */
    protected View getContentView() {
        return null;
    }

    protected void initView(View view) {
    }

    protected void initViews(View view) {
    }

    protected void bindViews(View view) {
    }

    protected void initListeners(View view) {
    }

    protected void initView(Bundle savedInstanceState) {
    }

    protected void initViews(Bundle savedInstanceState) {
    }

    protected void initListener(Bundle savedInstanceState) {
    }

    protected void initListeners(Bundle savedInstanceState) {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected void initData() {
    }

    protected void initListener() {
    }

    protected void initListeners() {
    }

    protected void loadData() {
    }

    protected void lazyLoad() {
    }

    protected void onLazyLoad() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        if (layoutId == 0) {
            return getContentView();
        }
        View view = inflater.inflate(layoutId, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initViews(view);
        bindViews(view);
        initListeners(view);
        initView(savedInstanceState);
        initViews(savedInstanceState);
        initListener(savedInstanceState);
        initListeners(savedInstanceState);
        initData(savedInstanceState);
        initData();
        initListener();
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            becameVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisibleToUser = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            isVisibleToUser = false;
        } else if (isResumed()) {
            becameVisible();
        }
    }

    private void becameVisible() {
        isVisibleToUser = true;
        if (!isLoaded) {
            dispatchFirstVisible();
            isLoaded = true;
        } else {
            dispatchVisibleAgain();
        }
    }

    /** First time visible with this view. */
    void dispatchFirstVisible() {
        loadData();
        lazyLoad();
        onLazyLoad();
    }

    /** Visible again after being paused or hidden. */
    void dispatchVisibleAgain() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isLoaded = false;
        if (unbinder != null && unbinder != Unbinder.EMPTY) {
            unbinder.unbind();
        }
        unbinder = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /** Runs upstream on IO, delivers on the main thread and ends when the fragment is destroyed. */
    public <T> ObservableTransformer<T, T> bindToLifecycle() {
        return upstream -> upstream
                .subscribeOn(Schedulers.io())
                .compose(lifecycleProvider.<T>bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .observeOn(AndroidSchedulers.mainThread());
    }
}
