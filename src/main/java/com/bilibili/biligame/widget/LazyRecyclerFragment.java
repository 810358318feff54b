/*
 * Runs a first load only once the fragment both has its view and is visible to the user, and
 * routes load results into the tips view and the swipe refresh. onLazyLoad fires at most once per
 * instance, from whichever of onRecyclerViewCreated or setUserVisibleCompat first sees both
 * conditions. Retry and refresh each give setStateListener a callback that the subclass invokes
 * with a state code. onDestroy releases pending calls through releaseResources.
 */
package com.bilibili.biligame.widget;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import app.player.ApiCall;
import app.player.ApiServiceFactory;
import app.player.AppResources6;

import com.bilibili.biligame.api.BiligameApiService;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.ui.IndexCallback;
import com.bilibili.biligame.ui.PageStateListener;
import com.bilibili.commons.StringUtils;

import java.util.List;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.widget.swiperefresh.SwipeRefreshLayout;

public abstract class LazyRecyclerFragment extends RecyclerFragment
        implements PageStateListener {

    private BiligameApiService apiService;
    /**
     * Starts true and is only ever set to false, so the lazy load does not repeat even if the view
     * is recreated.
     */
    private boolean pendingLoad = true;
    private List<ApiCall> pendingTasks;

    /**
     * Set by reportStart and cleared by reportEnd; the automatic reports in onResume and onPause
     * do not touch it.
     */
    protected boolean reportStarted = false;

    public void reportStart(String page) {
        reportStarted = true;
        if (!StringUtils.isEmpty(page)) {
            ReportHelper.getInstance(getContext()).onPageStart(page);
        }
    }

    public void reportEnd(String page) {
        reportStarted = false;
        if (!StringUtils.isEmpty(page)) {
            ReportHelper.getInstance(getContext()).onPageStop(page);
        }
    }

    protected String getPageName(){
        return getClass().getName();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the page named by getPageName, which defaults to the class name, and only when
        // isReportable returns true.
        if(isReportable()){
            ReportHelper.getInstance(getContext()).onPageStart(getPageName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(isReportable()){
            ReportHelper.getInstance(getContext()).onPageStop(getPageName());
        }
    }

    protected void onLazyLoad() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onRecyclerViewCreated(RecyclerView recycler, @Nullable Bundle savedInstanceState) {
        super.onRecyclerViewCreated(recycler, savedInstanceState);
        if (pendingLoad) {
            // If the fragment is not yet visible, the load waits for setUserVisibleCompat(true).
            if (getUserVisibleHint()) {
                pendingLoad = false;
                onLazyLoad();
            }
        }
    }

    @Override
    protected void setUserVisibleCompat(boolean visible) {
        super.setUserVisibleCompat(visible);
        if (visible) {
            // The view check covers visibility that arrives before onRecyclerViewCreated; in that
            // case the load is left to that callback.
            if (pendingLoad && getView() != null) {
                pendingLoad = false;
                onLazyLoad();
            }
        }
    }

    // ==================================== 辅助方法 ================================================ //

    protected void checkRefreshing() {
        // Only hides the indicator when a refresh is actually running, so calling it after an
        // ordinary load has no effect.
        if (getRefreshLayout().isRefreshing()) {
            hideRefreshDelayed();
        }
    }

    public void showEmpty(@DrawableRes int image) {
        showEmptyImage(image);
    }

    protected BiligameApiService getApiService() {
        if (apiService == null) {
            apiService = ApiServiceFactory.createService(BiligameApiService.class);
        }
        return apiService;
    }

    protected void cancelPendingTasks() {
        if (pendingTasks != null && pendingTasks.size() > 0) {
            for (ApiCall task : pendingTasks) {
                // Calls that are already canceled are skipped. The list is then cleared, so a
                // second call finds nothing to cancel.
                if (!task.isCanceled()) {
                    task.cancel();
                }
            }
            pendingTasks.clear();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // Exceptions from releaseResources are logged so they cannot escape onDestroy after
            // super.onDestroy has run.
            releaseResources();
        } catch (Exception e) {
            BLog.e("LazyFragment", "onDestroy", e);
        }
    }

    @CallSuper
    public void releaseResources() {
        cancelPendingTasks();
    }

    // =============================================================================================== //

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadError() {
        SwipeRefreshLayout srl = getRefreshLayout();
        // On error the refresh indicator stops at once, whereas a finished refresh goes through
        // hideRefreshDelayed.
        srl.destroyDrawingCache();
        srl.clearAnimation();
        srl.setRefreshing(false);
    }

    @Override
    public void onLoadFinish() {

    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // Loading is shown before the listener is registered, so the tips view stays on loading
        // until the subclass reports a state.
        showLoading();

        // 状态值：0 正常，1 网络错误，2 空数据，4 无网络
        setStateListener(state -> {
            if (state == 1) {
                showError(AppResources6.StringIds.biligame_network_error);
            } else if (state == 2) {
                showEmpty(AppResources6.DrawableRes2.biligame_empty_message);
            } else if (state == 4) {
                showError(AppResources6.StringIds.biligame_network_none);
            } else if (state == 0) {
                showContent();
            }

        });
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // The state value is ignored here: every outcome of a pull-to-refresh just hides the
        // refresh indicator.
        setStateListener(state -> {
            hideRefreshDelayed();
        });
    }


    /**
     * 执行加载，需要实现的方法
     *
     * @param listener 加载状态回调
     */

    public abstract void setStateListener(@NonNull IndexCallback listener);


    /**
     * Decides whether onResume and onPause send page start and stop reports.
     */
    protected abstract boolean isReportable();
}
