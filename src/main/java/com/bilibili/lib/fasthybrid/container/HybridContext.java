package com.bilibili.lib.fasthybrid.container;

import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.bilibili.lib.fasthybrid.packages.AppInfo;
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo;
import com.bilibili.lib.fasthybrid.uimodule.widget.WidgetActionHandler;
import com.bilibili.lib.fasthybrid.uimodule.widget.modal.ModalView;
import com.bilibili.lib.fasthybrid.uimodule.widget.more.MoreMenuHost;
import com.bilibili.lib.fasthybrid.uimodule.widget.picker.PickerActionHandler;
import com.bilibili.lib.fasthybrid.uimodule.widget.text.TextWidget;
import com.bilibili.lib.fasthybrid.uimodule.widget.webview.WebViewController;

import rx.Observable;

/**
 * A small app's page as the runtime and its abilities see it: the app, the host activity, the
 * page's lifecycle (0 created, 1 its web view added, 2 visible, 3 hidden, 4 unloaded, 5 its view
 * destroyed) and the widgets that the page shows over its web view.
 */
public interface HybridContext extends ForResultHybridContext {
    /** The host activity while it is alive, else null. */
    @Nullable
    AppCompatActivity getHostActivity();

    /** Whether the host activity is alive. */
    boolean isHostActivity();

    Observable<Integer> getLifecycleObservable();

    int getLifecycleState();

    String getPageName();

    AppInfo getAppInfo();

    String getClientID();

    @Nullable
    AppPackageInfo getPackageInfo();

    @Nullable
    String getRenderId();

    @Nullable
    TextWidget getInputWidget();

    @Nullable
    WidgetActionHandler getPatchWidget();

    @Nullable
    MoreMenuHost getMoreWidget();

    @Nullable
    ModalView getModal();

    @Nullable
    PickerActionHandler getPickerViewLayer();

    @Nullable
    WebViewController getWebViewLayoutView();

    boolean isPullDownRefreshEnabled();

    void setPullDownRefreshEnabled(boolean enabled);

    void setRefreshing(boolean refreshing);

    void scrollWebView(int px, long duration);

    void setTitle(String title);

    void updateTabBarOffsets(int bottomOffset, int scrollOffset, int extraOffset, boolean ignoreScroll, boolean keepPosition);

    void removeTabBarListener();

    void notifyPageUnload();

    void finishPage();

    void overridePageTransition(int enterAnim, int exitAnim);
}
