/*
 * Builds a fragment whose view is a FrameLayout holding a content view made by the subclass, with
 * a full-size LoadTipsView layered above it. The fragment also tracks one network call per API
 * type. Once the view is created, the content view is handed to onBindContentView and then reload
 * runs; by default reload only shows the loading state, and the tips view's retry also leads back
 * to reload. Calls recorded through replaceTask cancel any older call under the same type, and
 * every recorded call is canceled when the view is destroyed.
 */
package com.bilibili.biligame.widget;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.player.ApiCall;
import app.player.ApiServiceFactory;
import app.player.AppResources6;
import app.player.ExceptionLogger;

import com.bilibili.biligame.api.BiligameApiService;

/**
 * A fragment that wraps its content view in a FrameLayout together with a load tips view.
 */
public abstract class ContentFragment<T extends View> extends SafeFragment
        implements LoadTipsView.OnRetryListener {

    /**
     * Null until onCreateView runs, which is why every show method checks it first.
     */
    private LoadTipsView loadTipsView;

    private T contentView;
    private BiligameApiService apiService;
    /**
     * Holds calls keyed by API type, at most one per key. It is created lazily by the first
     * putTask, so it stays null when no call is ever recorded.
     */
    private SparseArray<ApiCall> pendingTasks;

    @Override
    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(container.getContext());
        contentView = createContentView(inflater, root, savedInstanceState);
        // The content goes in first so the tips view, added next, draws on top of it inside the
        // same frame.
        root.addView(contentView);
        addLoadTips(root);
        return root;
    }

    @Override
    public final void onSafeViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // 给与派生类一个内容视图的回调
        if (contentView != null) {
            // Runs before reload so the subclass can set up its views before the first load
            // begins.
            onBindContentView(contentView, savedInstanceState);
        }

        reload();
    }

    @Override
    public void onSafeDestroyView() {
        super.onSafeDestroyView();
        // Pending calls are canceled before the content reference is dropped. getContentView then
        // returns null until the next onCreateView.
        cancelAllTasks();
        contentView = null;
    }

    @Nullable
    public T getContentView() {
        return contentView;
    }

    protected abstract void onBindContentView(@NonNull T contentView, @Nullable Bundle savedInstanceState);

    protected abstract T createContentView(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup container,
                                           @Nullable Bundle savedInstanceState);

    // =============================================================================================== //

    private void addLoadTips(FrameLayout root) {
        loadTipsView = new LoadTipsView(root.getContext());
        loadTipsView.setId(AppResources6.IdRes2.layout_load_tips);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadTipsView.setLayoutParams(params);
        loadTipsView.setGravity(Gravity.CENTER);
        // Starts hidden until one of the show methods below changes its state.
        loadTipsView.setVisibility(View.GONE);
        loadTipsView.setOnRetryListener(this);
        root.addView(loadTipsView);
    }

    public void showLoading() {
        if (loadTipsView != null) {
            loadTipsView.showLoading();
        }
    }

    public void showContent() {
        if (loadTipsView != null) {
            loadTipsView.hide();
        }
    }

    public void showErrorState(@DrawableRes int drawableId, @StringRes int errorText) {
        if (loadTipsView != null) {
            loadTipsView.showIconWithRetry(drawableId, errorText);
        }
    }

    public void showError(@StringRes int errorText) {
        // Always uses the same error image, so callers only choose the text.
        showErrorState(AppResources6.DrawableRes2.img_holder_error_style1, errorText);
    }

    public void showEmptyImage(@DrawableRes int image) {
        if (loadTipsView != null) {
            loadTipsView.showEmpty(image);
        }
    }

    protected boolean isLoadingShowing() {
        // Returns false instead of failing when no view has been created yet.
        return loadTipsView != null ? loadTipsView.isProgressShown() : false;
    }

    protected boolean isErrorShowing() {
        return loadTipsView != null ? loadTipsView.isRetryShown() : false;
    }

    @Override
    public void onRetry() {
        // A retry goes through the same reload path as the first load.
        reload();
    }

    protected void reload() {
        // The base version only switches the tips view to loading, so any data fetching has to
        // come from an override.
        showLoading();
    }

    // ==================================== 辅助方法 ================================================ //

    public BiligameApiService getApiService() {
        // Created on first use and kept for the life of the fragment, so repeated calls return the
        // same service.
        if (apiService == null) {
            apiService = ApiServiceFactory.createService(BiligameApiService.class);
        }
        return apiService;
    }

    private void removeTask(int apiType) {
        if (pendingTasks == null) return;
        ApiCall task = pendingTasks.get(apiType);
        if (task != null) {
            // Cancel is skipped for a call that is already canceled, but the entry is removed
            // either way.
            if (!task.isCanceled()) {
                task.cancel();
            }
            pendingTasks.remove(apiType);
        }
    }

    private <C extends ApiCall> void putTask(int apiType, C newTask) {
        // Null or already-canceled calls are not recorded. Through replaceTask the key then ends
        // up empty, because removeTask already ran.
        if (newTask == null || newTask.isCanceled()) {
            return;
        }

        if (pendingTasks == null) {
            pendingTasks = new SparseArray<>();
        }

        pendingTasks.put(apiType, newTask);
    }

    protected void cancelAllTasks() {
        // 取消所有未完成请求
        if (pendingTasks != null) {
            int count = pendingTasks.size();
            for (int i = 0; i < count; i++) {
                ApiCall task = pendingTasks.valueAt(i);
                if (task != null && !task.isCanceled()) {
                    task.cancel();
                }
            }
            // Clearing after the loop empties the map but keeps it allocated for later putTask
            // calls.
            pendingTasks.clear();
        }
    }

    protected <C extends ApiCall> C replaceTask(int apiType, C task) {
        try {
            // Example: replaceTask(3, b) while a is stored under 3 cancels a, removes it, then
            // stores b, so only b is pending for that key.
            removeTask(apiType);
            putTask(apiType, task);
        } catch (Throwable e) {
            // Any failure is logged and swallowed, and the caller still gets its own task back, so
            // the call can be used inline.
            ExceptionLogger.logError(this, "", e);
        }
        return task;
    }
}
