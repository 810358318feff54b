/*
 * List fragment that puts a single RecyclerView inside the refresh container built by its parent
 * class. It runs onFirstVisible once, on whichever happens first: view setup while the fragment is
 * already visible, or the fragment becoming visible after its view exists. Both paths share
 * needsFirstLoad, so the hook fires at most once per instance. It also creates the API service on
 * first use and tracks API calls, which are cancelled when resources are released.
 */
package com.bilibili.biligame.widget;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.player.ApiCall;
import app.player.ApiServiceFactory;

import com.bilibili.biligame.api.BiligameApiService;
import com.bilibili.biligame.ui.PageStateListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment extends RefreshFragment implements PageStateListener {

    protected RecyclerView recyclerView;

    @Override
    protected View createRefreshContent(@NonNull LayoutInflater inflater, @NonNull SwipeRefreshLayout container, Bundle savedInstanceState) {
        // The RecyclerView is kept when the view is re-created, so a later call returns the same
        // instance with its adapter and state.
        if (recyclerView == null) {
            recyclerView = new RecyclerView(container.getContext());
            recyclerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
        return recyclerView;
    }

    @Override
    public void initViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (recyclerView != null) {
            loadOnVisible(recyclerView, savedInstanceState);
        }
    }



    public void loadOnVisible(@NonNull RecyclerView view, @Nullable Bundle savedInstanceState) {
        // Both conditions must hold. If the fragment is not yet visible, the flag stays true and
        // setUserVisibleCompat starts the load later.
        if (needsFirstLoad && getUserVisibleHint()){
            needsFirstLoad = false;
            onFirstVisible();
        }
    }

    private boolean needsFirstLoad = true;


    protected void onFirstVisible(){

    }

    @Override
    protected void setUserVisibleCompat(boolean isVisibleToUser) {
        super.setUserVisibleCompat(isVisibleToUser);
        // The getView() check ensures the view exists. If visibility arrives before the view,
        // initViews starts the load instead.
        if (isVisibleToUser && needsFirstLoad && getView() != null) {
            needsFirstLoad = false;
            onFirstVisible();
        }
    }

    @Override
    public void onLoadStart() {

    }
    @Override
    public void onLoadError() {
        // contentView is the SwipeRefreshLayout built by the parent class, so the cast holds.
        // setRefreshing(false) stops the spinner after a failed load.
        if (contentView != null) {
            ((SwipeRefreshLayout) contentView).destroyDrawingCache();
            ((SwipeRefreshLayout) contentView).clearAnimation();
            ((SwipeRefreshLayout) contentView).setRefreshing(false);
        }
    }


    private BiligameApiService apiService;
    private List<ApiCall> disposables;
    protected BiligameApiService getApiService(){
        if(apiService == null){
            apiService = ApiServiceFactory.createService(BiligameApiService.class);
        }
        return apiService;
    }

    protected <T extends ApiCall> T addDisposable(final T observable){
        if(disposables == null){
            disposables = new ArrayList<>();
        }
        disposables.add(observable);
        return observable;
    }

    /**
     * Cancels each tracked call that is not already cancelled, then empties the list, so calls
     * added later are tracked from scratch.
     */
    protected void releaseDisposables(){
        if(disposables != null && disposables.size() > 0){
            for (ApiCall d: disposables){
                if(!d.isCanceled()){
                    d.cancel();
                }
            }
            disposables.clear();
        }
    }

    @Override
    @CallSuper
    protected void releaseResources() {
        super.releaseResources();
        // Runs after the parent's release, so tracked calls are cancelled when the fragment is
        // torn down.
        releaseDisposables();
    }
}
