/*
 * Fragment base that stacks a subclass content view and a hidden tip view in one FrameLayout. A
 * numeric state, reported by loadData through a callback, controls what is shown. Showing tips
 * starts a load: the loading tip appears and state becomes 3. The callback then maps 1 to an error
 * tip, 2 to an empty image, 4 to a no-network tip, and 0 to hiding the tip and calling
 * onContentShown. A retry tap repeats the same sequence, and on destruction releaseResources runs
 * with any exception logged.
 */
package com.bilibili.biligame.widget;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.player.AppResources6;

import com.bilibili.biligame.ui.IndexCallback;

import tv.danmaku.android.log.BLog;

public abstract class GameLoadingFragment <T extends View> extends SafeFragment implements LoadTipsView.OnRetryListener {

    /**
     * 加载状态：0 加载成功，1 网络错误，2 内容为空，3 加载中，4 无网络
     */
    protected int state = 2;

    /**
     * Default tip resources used by showDefaultTips; subclasses can pass their own through
     * showStateTips.
     */
    private final int errorImageRes = AppResources6.DrawableRes2.img_holder_error_style1;

    private final int emptyImageRes = AppResources6.DrawableRes2.biligame_empty_message;

    private final int networkErrorRes = AppResources6.StringIds.biligame_network_error;

    private final int noNetworkRes = AppResources6.StringIds.biligame_network_none;

    protected T contentView;

    private LoadTipsView loadTipsView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = createContentView(inflater, container, savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(container.getContext());
        // The content view is added first and the tip view second, so the tip draws on top of the
        // content.
        frameLayout.addView(contentView);
        addTipsView(frameLayout);
        return frameLayout;
    }

    @Override
    public void onSafeViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        initViews(view, savedInstanceState);
        // The first load starts as soon as the view is set up, after initViews, so subclass views
        // are ready first.
        showDefaultTips();
    }

    protected void showDefaultTips(){
        showStateTips(errorImageRes, emptyImageRes, networkErrorRes, noNetworkRes);
    }

    protected void showStateTips(@DrawableRes int errorImage, @DrawableRes int emptyImage, @StringRes int errorMessage, @StringRes int noNetworkMessage) {
        // A call made while a load is running (state 3) is ignored, so repeated retries do not
        // start parallel loads.
        if (!isLoading()) {
            showLoading();
            state = 3;
            // The lambda parameter shadows the field: this.state is the current value and state is
            // the reported one.
            loadData(state -> {
                //检查当前的状态和目标状态是否一致
                if(this.state != state){
                    if (state == 1) {
                        showTips(errorImage, errorMessage);
                    } else if(state == 2){
                        showImageTip(emptyImage);
                    } else if(state == 4){
                        showTips(errorImage, noNetworkMessage);
                    } else if(state == 0){
                        hideTips();
                        onContentShown();
                    }
                    // The field is updated last, so isLoading stays true until the callback
                    // arrives. A code other than 0, 1, 2 or 4 is stored without changing the tip.
                    this.state = state;
                }
            });
        }
    }

    protected boolean isLoading() {
        return state == 3;
    }

    protected boolean isContentShown(){
        return state == 0;
    }

    protected void onContentShown(){

    }

    public abstract T createContentView(@NonNull LayoutInflater inflater,
                                      @Nullable ViewGroup container,
                                      @Nullable Bundle savedInstanceState);

    public abstract void initViews(@NonNull View view, @Nullable Bundle savedInstanceState);

    public abstract void loadData(@NonNull IndexCallback callback);

    /**
     * The tip view fills the frame, centers its content, starts hidden, and sends retry taps back
     * to this fragment.
     */
    private void addTipsView(FrameLayout frameLayout) {
        loadTipsView = new LoadTipsView(frameLayout.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        loadTipsView.setLayoutParams(lp);
        loadTipsView.setGravity(Gravity.CENTER);
        loadTipsView.setVisibility(View.GONE);
        loadTipsView.setOnRetryListener(this);
        frameLayout.addView(loadTipsView);
    }

    //加载显示
    public void showLoading() {
        if (loadTipsView != null) {
            loadTipsView.showLoading();
        }
    }

    //隐藏提示
    public void hideTips() {
        if (loadTipsView != null) {
            loadTipsView.hide();
        }
    }

    //错误提示
    public void showTips(@DrawableRes int imageRes, @StringRes int message) {
        if (loadTipsView != null) {
            loadTipsView.showIconWithRetry(imageRes, message);
        }
    }

    //图片提示
    public void showImageTip(@DrawableRes int imageRes) {
        if (loadTipsView != null) {
            loadTipsView.showEmpty(imageRes);
        }
    }

    @Override
    public void onRetry() {
        // Retry reruns the default load. After any callback the state is no longer 3, so the guard
        // in showStateTips lets it through.
        showDefaultTips();
    }

    @Override
    public final void onSafeDestroy() {
        super.onSafeDestroy();
        try {
            releaseResources();
        } catch (Exception e) {
            BLog.e("GameLoadingFragment", "onDestroy", e);
        }
    }

    protected void releaseResources(){

    }
}
