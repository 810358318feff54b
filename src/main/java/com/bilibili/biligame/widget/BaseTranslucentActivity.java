/*
 * Base activity that draws content under a transparent status bar. It wraps each lifecycle
 * callback in a try/catch that logs any Throwable, and forwards the callback to an overridable
 * hook. onCreate registers the activity with the game switch manager, and onDestroy unregisters
 * it; this includes the listener the activity implements, if any. Resume and pause report page
 * start and stop when shouldReport allows. A full-window tip view for loading and error states is
 * created on demand over the content area and offset below the toolbar. setSupportActionBar
 * extends the toolbar under the status bar and records its height for that offset. API calls added
 * through addDisposable are cancelled in onDestroy.
 */
package com.bilibili.biligame.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import app.player.ApiCall;
import app.player.ApiServiceFactory;
import app.player.AppResources6;
import app.player.ExceptionLogger;
import app.player.GlobalEventBus;
import app.player.ListUtils;
import app.player.StatusBarUtils;

import com.bilibili.biligame.api.BiligameApiService;
import com.bilibili.biligame.helper.GameConfigHelper;
import com.bilibili.biligame.helper.GameDownloadManager;
import com.bilibili.biligame.helper.GameSwitchManager;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.lib.ui.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 带透明状态栏和加载提示的基础 Activity
 */
public abstract class BaseTranslucentActivity extends BaseAppCompatActivity implements LoadTipsView.OnRetryListener {


    /**
     * Page reports use the fully qualified class name by default, so each subclass reports under
     * its own name unless it overrides this.
     */
    protected String getPageName() {
        return getClass().getName();
    }
    /**
     * Declared final, so subclasses put their setup in onInit. onInit runs after the window flags
     * are set and before the activity is registered with the switch manager.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // 透明状态栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
            //noinspection deprecation
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //全屏模式
                View decorView = getWindow().getDecorView();
                // LAYOUT_FULLSCREEN lets content draw behind the status bar, and LAYOUT_STABLE
                // keeps insets steady as the system bars change. OR-ing with the current flags
                // keeps any flags already set.
                int options = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | options);

                // From API 23 up, a helper makes the status bar transparent. On API 21 and 22 the
                // window gets the translucent-status flag instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    StatusBarUtils.setStatusBarTransparent(this);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //透明状态栏
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
            onInit(savedInstanceState);

            // A subclass that implements the state-change listener is subscribed automatically,
            // and onDestroy removes it again.
            if (this instanceof GameSwitchManager.StateChangeListener){
                GameSwitchManager.getInstance().addListener((GameSwitchManager.StateChangeListener)this);

            }
            GameSwitchManager.getInstance().registerActivity(this);
        } catch (Throwable ignore) {
            ExceptionLogger.logError("BaseTranslucentActivity", "onCreate", ignore);
        }
    }

    @CallSuper
    protected void onInit(Bundle savedInstanceState) {
    }

    @Override
    protected final void onStart() {
        try {
            super.onStart();
            onVisible();
        } catch (Throwable ignore) {
            ExceptionLogger.logError("BaseTranslucentActivity", "onStart", ignore);
        }
    }

    @CallSuper
    protected void onVisible() {
    }

    @Override
    protected final void onRestart() {
        try {
            super.onRestart();
            // Subclasses opt in by overriding shouldRefreshOnRestart. When it returns true, the
            // download manager rechecks downloaded games each time the activity comes back from
            // stopped.
            if (shouldRefreshOnRestart()) {
                GameDownloadManager.getInstance(this).checkDownloadedGameStatus();
            }
            onRestarted();
        } catch (Throwable ignore) {
            ExceptionLogger.logError("BaseTranslucentActivity", "onPause", ignore);
        }
    }

    @CallSuper
    protected void onRestarted() {
    }

    @Override
    protected final void onResume() {
        try {
            super.onResume();
            // Resume and pause pair the start and stop reports, both gated by shouldReport, so a
            // reporting page is measured only while it is in the foreground.
            if (shouldReport()) {
                ReportHelper.getInstance(this).onPageStart(getPageName());
            }
            onResumed();
        } catch (Throwable ignore) {
            ExceptionLogger.logError("BaseTranslucentActivity", "onResume", ignore);
        }
    }

    @CallSuper
    protected void onResumed() {
    }

    @Override
    protected final void onPause() {
        try {
            super.onPause();
            if (shouldReport()) {
                ReportHelper.getInstance(this).onPageStop(getPageName());
            }
            onPaused();
        } catch (Throwable ignore) {
            ExceptionLogger.logError("BaseTranslucentActivity", "onPause", ignore);
        }
    }

    @CallSuper
    protected void onPaused() {
    }

    @Override
    protected final void onStop() {
        try {
            super.onStop();
            onStopped();
        } catch (Throwable ignore) {
            ExceptionLogger.logError("BaseTranslucentActivity", "onStop", ignore);
        }
    }

    @CallSuper
    protected void onStopped() {
    }

    @Override
    protected final void onDestroy() {
        try {
            super.onDestroy();
            // Tracked API calls are cancelled and the activity is unregistered before the
            // onDestroyed hook runs. The state-change listener is removed only after the hook.
            releaseDisposables();
            GameSwitchManager.getInstance().unregisterActivity(this);
            onDestroyed();
            if (this instanceof GameSwitchManager.StateChangeListener){
                GameSwitchManager.getInstance().removeListener((GameSwitchManager.StateChangeListener)this);
            }
        } catch (Throwable ignore) {
            ExceptionLogger.logError("BaseTranslucentActivity", "onDestroy", ignore);
        }
    }

    @CallSuper
    protected void onDestroyed() {
    }

    //子类实现该方法决定是否进行页面上报
    protected abstract boolean shouldReport();


    /**
     * Off by default; onRestart checks this.
     */
    protected boolean shouldRefreshOnRestart(){
        return false;
    }

    /**
     * Top margin for the tip view, so the tip starts below the toolbar. It is 0 until the toolbar
     * height is known.
     */
    private int toolbarHeight;
    private int bottomMargin;
    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        try {
            super.setSupportActionBar(toolbar);
            if (toolbar != null) {
                final ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    // Shows the up arrow and hides the built-in title; onTitleChanged sends titles
                    // to a custom text view instead.
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setDisplayShowTitleEnabled(false);
                }
                // The up arrow acts like the back key, so it also triggers the back-click report.
                toolbar.setNavigationOnClickListener(v -> onBackPressed());
                //noinspection deprecation
                final int statusBarHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        ? StatusBarUtils.getStatusBarHeight((Context) this) : 0;
                // The toolbar is extended only when the status bar has a height and the top
                // padding does not already cover it. After the first call the padding is at least
                // the status bar height, so a second call does not add it twice.
                if (statusBarHeight != 0 && toolbar.getPaddingTop() < statusBarHeight) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
                    if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                        if (layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {

                        } else {

                        }
                        // An explicit height grows by the status bar height. For example, a 56px
                        // toolbar with a 24px status bar becomes 80px, and 80 becomes the tip
                        // view's top margin.
                        layoutParams.height += statusBarHeight;
                        toolbarHeight = layoutParams.height;
                    } else {
                        toolbarHeight = 0;
                        // A WRAP_CONTENT height is unknown until layout. The margin is set to 0
                        // for now and updated by a posted runnable after the toolbar has been
                        // measured.
                        toolbar.post(() -> {
                            toolbarHeight = toolbar.getHeight();
                            applyTipsLayout();
                        });
                    }
                    // The extra top padding moves the toolbar's contents below the status bar,
                    // while its background still fills the area behind the bar.
                    toolbar.setPadding(
                            toolbar.getPaddingLeft(),
                            statusBarHeight + toolbar.getPaddingTop(),
                            toolbar.getPaddingRight(),
                            toolbar.getPaddingBottom());
                    toolbar.setLayoutParams(layoutParams);
                    applyTipsLayout();
                }
            }
        } catch (Throwable ignore) {
            ExceptionLogger.logError("BaseTranslucentActivity", "setSupportActionBar", ignore);
        }
    }

    /**
     * Sends the title to the toolbar's own title view. The color argument is not used, and if the
     * layout has no such view the title is not shown.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        try {
            TextView textView = (TextView) findViewById(AppResources6.IdRes2.biligame_toolbar_title);
            if (textView != null) {
                textView.setText(title);
            }
        } catch (Throwable ignore) {
            ExceptionLogger.logError("BaseTranslucentActivity", "", ignore);
        }
    }

    private BiligameApiService apiService;
    private List<ApiCall> disposables;

    /**
     * The service is created on first use and reused for the rest of the activity's life.
     */
    protected BiligameApiService getApiService() {
        if (apiService == null) {
            apiService = ApiServiceFactory.createService(BiligameApiService.class);
        }
        return apiService;
    }

    /**
     * Returns the same call, so a caller can register it inline while building it.
     */
    protected <T extends ApiCall> T addDisposable(final T observable) {
        if (disposables == null) {
            disposables = new ArrayList<>();
        }
        disposables.add(observable);
        return observable;
    }

    /**
     * Cancels each tracked call that is still live, then clears the list; onDestroy calls this.
     */
    protected void releaseDisposables() {
        if (disposables != null && disposables.size() > 0) {
            for (ApiCall d : disposables) {
                if (!d.isCanceled()) {
                    d.cancel();
                }
            }
            disposables.clear();
        }
    }

    /*-----------------------------------错误提示框------------------------------*/
    private LoadTipsView loadTipsView;

    public void showNetworkError() {
        showErrorTip(AppResources6.StringIds.biligame_network_error);
    }

    //错误提示
    public void showErrorTip(@StringRes int message) {
        try {
            // ensureTipsView creates and attaches the tip view on first use, so an error can
            // appear without an earlier loading tip. Retry taps reach onRetry2 through onRetry.
            ensureTipsView().showIconWithRetry(AppResources6.DrawableRes2.img_holder_error_style1, message);
        } catch (Throwable ignore) {
            ExceptionLogger.logError("BaseTranslucentActivity", "showErrorTip", ignore);
        }
    }

    /**
     * Stretches the tip view over the content area, with a top margin equal to the toolbar height.
     * Does nothing until the tip view exists. It also runs when the toolbar height becomes known,
     * so the layout ends up correct whichever happens first.
     */
    private void applyTipsLayout() {
        if (loadTipsView != null) {
            ViewGroup.LayoutParams lp = loadTipsView.getLayoutParams();
            if(lp != null){
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                if(lp instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) lp).topMargin = toolbarHeight;
                    ((ViewGroup.MarginLayoutParams) lp).bottomMargin = bottomMargin;
                }
                loadTipsView.requestLayout();
            }
        }
    }

    //加载显示
    public void showLoadingTip() {
        try {
            ensureTipsView().showLoading();
        } catch (Throwable ignore) {
            ExceptionLogger.logError("BaseTranslucentActivity", "showLoadingTip", ignore);
        }
    }

    //隐藏提示
    public void hideTips() {
        try {
            // Removing the view and clearing the field means the next show call builds a new tip
            // view, reapplying its layout and retry listener.
            if (loadTipsView != null && loadTipsView.getParent() != null && loadTipsView.getParent() instanceof ViewGroup) {
                ((ViewGroup) loadTipsView.getParent()).removeView(loadTipsView);
                loadTipsView = null;
            }
        } catch (Throwable ignore) {
            ExceptionLogger.logError("BaseTranslucentActivity", "hideTips", ignore);
        }
    }

    private LoadTipsView ensureTipsView() {
        if (loadTipsView == null) {
            loadTipsView = new LoadTipsView(this);
            loadTipsView.setId(AppResources6.IdRes2.layout_load_tips);
            // Attaches to the android.R.id.content container, so the tip covers the activity's
            // content rather than sitting inside the subclass layout.
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
            decorView.addView(loadTipsView);
            // Must follow addView, because the view has layout params only once it has a parent;
            // without them applyTipsLayout does nothing.
            applyTipsLayout();
            loadTipsView.setOnRetryListener(this);
        }
        return loadTipsView;
    }

    /*------------------------------------页面重试-----------------------------------*/
    protected void onRetry2() {

    }

    @Override
    public void onRetry() {
        // Retry taps from the tip view go to onRetry2, which subclasses override; the default does
        // nothing.
        onRetry2();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Only request code 100 combined with result code 101 is handled here; any other
            // result goes only to the parent.
            if(requestCode == 100 && resultCode == 101){
                //用返回的上报数据替换当前的上报信息
                ReportHelper reportHelper = data.getParcelableExtra("report");
                if(reportHelper != null){
                    reportHelper.setAppDomain("app.biligame.com(native)")
                            .setActionType("1")
                            .setSourceType("native");
                    ReportHelper.getInstance(this).setInstance(reportHelper);
                }
                // This only moves the enabled flag from false to the returned value; once true, it
                // is never reset here.
                if(!GameConfigHelper.enabledFlag && data.hasExtra("strategyRefresh")){
                    GameConfigHelper.enabledFlag = data.getBooleanExtra("strategyRefresh", false);
                }
                // Overwritten on every matching result, and set to null when the extra is missing.
                GameConfigHelper.defaultText = data.getStringExtra("sourceFrom");
                ArrayList list = data.getParcelableArrayListExtra("key_notify_list");
                // A non-empty notify list is posted to the global event bus as a single event.
                if (!ListUtils.isListEmpty(list)) {
                    GlobalEventBus.getInstance().post(list);
                }
            }
        } catch (Throwable ignore) {
            ExceptionLogger.logError("BaseTranslucentActivity", "onActivityResult", ignore);
        }
    }

    @Override
    public void onBackPressed() {
        //退出按钮的点击上报
        ReportHelper.getInstance(getApplicationContext())
                .setGaData("1560101")
                .setModule("track-back")
                .reportClick();
        // The click is reported before the parent handles back, so the report is sent even when
        // back finishes the activity.
        super.onBackPressed();
    }
}
