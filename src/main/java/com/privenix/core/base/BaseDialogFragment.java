package com.privenix.core.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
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
 * DialogFragment base. getLayoutId() is inflated and bound with ButterKnife in onCreateView, where
 * the dialog already exists but has no content yet, so the hooks may still change its window. Hook
 * order: view hooks, Bundle hooks, data hooks, onInitFinished, then loadData and onLazyLoad. The
 * fragment is on the EventBus from create to destroy.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private Unbinder unbinder;

    private final LifecycleProvider<Lifecycle.Event> lifecycleProvider = AndroidLifecycle.createLifecycleProvider(this);

    protected abstract int getLayoutId();

    protected void setupWindow(View view) {
    }

    protected void setupDialog(View view) {
    }

    protected void initView(View view) {
    }

    protected void setupViews(Bundle savedInstanceState) {
    }

    protected void initListeners(Bundle savedInstanceState) {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected void initData() {
    }

    protected void initListener() {
    }

    protected void initEvent() {
    }

    protected void onInitFinished() {
    }

    protected void loadData() {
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
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        setupWindow(view);
        setupDialog(view);
        initView(view);
        setupViews(savedInstanceState);
        initListeners(savedInstanceState);
        initData(savedInstanceState);
        initData();
        initListener();
        initEvent();
        onInitFinished();
        loadData();
        onLazyLoad();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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

    /** Runs upstream on IO, delivers on the main thread and ends when the dialog is destroyed. */
    public <T> ObservableTransformer<T, T> bindToLifecycle() {
        return upstream -> upstream
                .subscribeOn(Schedulers.io())
                .compose(lifecycleProvider.<T>bindUntilEvent(Lifecycle.Event.ON_DESTROY))
                .observeOn(AndroidSchedulers.mainThread());
    }
}
