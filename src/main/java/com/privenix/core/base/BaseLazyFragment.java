package com.privenix.core.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Fragment that loads when first shown. After the BaseFragment set-up the lazy view hooks run
 * (bindListeners, onViewCreated(View), onInitData), then isPrepared/isViewCreated are set and
 * onPostInit runs. First visible: onLazyInit(Bundle), onLazyInit(), loadData() (by default
 * loadInitialData(), by default lazyLoad()), onLazyLoad(), onFirstLoad(), then isLoaded. Visible
 * again: onLazyVisible() (by default loadIfVisible()) and onVisibleChanged().
 *
 * A new keyword: search(key) goes to searchKeyword, then onKeywordChanged, which by default
 * hands it to setKeyword (by default setKey) and reloads. reload() goes to refresh(), by default
 * loadIfVisible(). A subclass overrides the step it needs.
 */
public abstract class BaseLazyFragment extends BaseFragment {

    /** Set once the view and its set-up hooks are done; cleared with the view. */
    protected boolean isPrepared;

    /** Same moment as isPrepared. */
    protected boolean isViewCreated;

    private Bundle savedState;

    protected void bindListeners(View view) {
    }

    protected void onViewCreated(View view) {
    }

    protected void onInitData(Bundle savedInstanceState) {
    }

    protected void onPostInit() {
    }

    protected void onLazyInit(Bundle savedInstanceState) {
    }

    protected void onLazyInit() {
    }

    @Override
    protected void loadData() {
        loadInitialData();
    }

    protected void loadInitialData() {
        lazyLoad();
    }

    protected void onFirstLoad() {
    }

    protected void onLazyVisible() {
        loadIfVisible();
    }

    protected void onVisibleChanged() {
    }

    protected void loadIfVisible() {
    }

    protected void refreshData() {
    }

    protected void loadWithKey(String key) {
    }

    protected void refreshWithKey(String key) {
    }

    protected void showEmpty(String msg) {
    }

    protected void showError(String msg) {
    }

    public void search(String key) {
        searchKeyword(key);
    }

    protected void searchKeyword(String key) {
        onKeywordChanged(key);
    }

    protected void onKeywordChanged(String key) {
        setKeyword(key);
        reload();
    }

    /** Stores the keyword for the next load. */
    public void setKeyword(String key) {
        setKey(key);
    }

    protected void setKey(String key) {
    }

    public void reload() {
        refresh();
    }

    public void refresh() {
        loadIfVisible();
    }

    public void startActivity2(@NonNull Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        savedState = savedInstanceState;
        bindListeners(view);
        onViewCreated(view);
        onInitData(savedInstanceState);
        isPrepared = true;
        isViewCreated = true;
        onPostInit();
    }

    @Override
    void dispatchFirstVisible() {
        onLazyInit(savedState);
        onLazyInit();
        loadData();
        onLazyLoad();
        onFirstLoad();
    }

    @Override
    void dispatchVisibleAgain() {
        onLazyVisible();
        onVisibleChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isPrepared = false;
        isViewCreated = false;
    }
}
