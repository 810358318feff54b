package com.bilibili.lib.fasthybrid.biz;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.bilibili.lib.fasthybrid.biz.about.AboutAppFragment;
import com.bilibili.lib.fasthybrid.biz.settings.SettingsFragment2;
import com.bilibili.lib.fasthybrid.biz.web.SmallAppWebFragment;
import com.bilibili.lib.fasthybrid.container.ActivityEvent;
import com.bilibili.lib.fasthybrid.container.ForResultHandlerDelegate;
import com.bilibili.lib.fasthybrid.container.HybridContext;
import com.bilibili.lib.fasthybrid.container.PageEvent;
import com.bilibili.lib.fasthybrid.container.PermissionEvent;
import com.bilibili.lib.fasthybrid.packages.AppInfo;
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo;
import com.bilibili.lib.fasthybrid.uimodule.widget.WidgetActionHandler;
import com.bilibili.lib.fasthybrid.uimodule.widget.modal.ModalView;
import com.bilibili.lib.fasthybrid.uimodule.widget.more.MoreMenuHost;
import com.bilibili.lib.fasthybrid.uimodule.widget.picker.PickerActionHandler;
import com.bilibili.lib.fasthybrid.uimodule.widget.text.TextWidget;
import com.bilibili.lib.fasthybrid.uimodule.widget.webview.WebViewController;

import java.util.List;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * The small apps' own pages around an app, by the link that the router hands it
 * ("route_uri_actual"): an app's about and company pages, the authorization settings and the
 * feedback pages (the web page of the link). The intent's extras (the app's info, its client id,
 * else the one that an about or company link names) go to the page. The pages read their host as
 * the app's page context (HybridContext): a page of its own, with none of a small app's widgets,
 * that hands the results of the screens it starts back to the page.
 */
public class CommContainerActivity extends AppCompatActivity implements HybridContext {
    public static final String clientIdKey = "client_id";
    public static final String vAppIdKey = "v_app_id";

    /** The page's states as a small app's page has them: 0 created, 2 visible, 3 hidden, 4 unloaded, 5 gone. */
    private final BehaviorSubject<Integer> lifecycleSubject = BehaviorSubject.create(0);
    private final PublishSubject<PermissionEvent> permissionResults = PublishSubject.create();
    private ForResultHandlerDelegate forResultHandler;
    private Uri route = Uri.EMPTY;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forResultHandler = new ForResultHandlerDelegate(getSupportFragmentManager());
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.primary);
        setContentView(content);
        Intent intent = getIntent();
        String routeUri = intent.getStringExtra("route_uri_actual");
        route = Uri.parse(routeUri == null ? "" : routeUri);
        if (savedInstanceState != null) {
            return;
        }
        String path = route.getPath() == null ? "" : route.getPath();
        List<String> segments = route.getPathSegments();
        boolean about = path.endsWith("/about") || path.endsWith("/company");
        if (intent.getStringExtra(clientIdKey) == null) {
            // an about or company link names its app before the page: .../applet/<client id>/about
            intent.putExtra(clientIdKey, about && segments.size() > 1 ? segments.get(segments.size() - 2) : getClientID());
        }
        Bundle args = new Bundle(intent.getExtras());
        Fragment page;
        if (about) {
            page = new AboutAppFragment();
        } else if (path.endsWith("/settings")) {
            page = new SettingsFragment2();
        } else {
            // the feedback page is the web page of its link
            if (!args.containsKey("webtype")) {
                args.putInt("webtype", 1);
            }
            page = new SmallAppWebFragment();
        }
        page.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(content.getId(), page).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleSubject.onNext(3);
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(5);
        lifecycleSubject.onCompleted();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionResults.onNext(new PermissionEvent(requestCode, permissions, grantResults));
    }

    @Override
    public AppCompatActivity getHostActivity() {
        return isHostActivity() ? this : null;
    }

    @Override
    public boolean isHostActivity() {
        return !isFinishing() && !isDestroyed();
    }

    @Override
    public Observable<Integer> getLifecycleObservable() {
        return lifecycleSubject.asObservable();
    }

    @Override
    public int getLifecycleState() {
        Integer state = lifecycleSubject.getValue();
        return state == null ? 0 : state;
    }

    @Override
    public String getPageName() {
        return route.toString();
    }

    @Override
    public AppInfo getAppInfo() {
        return getIntent().getParcelableExtra("app_info");
    }

    @Override
    public String getClientID() {
        String clientId = getIntent().getStringExtra(clientIdKey);
        AppInfo appInfo = getAppInfo();
        return clientId != null ? clientId : appInfo != null ? appInfo.getClientID() : "";
    }

    @Override
    public String getPagePath() {
        return route.getPath() == null ? "" : route.getPath();
    }

    @Override
    public String getHybridKey() {
        return getClientID();
    }

    @Override
    public boolean isLifecycleValid() {
        return isHostActivity();
    }

    @Override
    public Observable<PermissionEvent> getOnPermissionResult(int requestCode) {
        return permissionResults.filter(e -> e.getRequestCode() == requestCode);
    }

    @Override
    public Fragment getForResultFragment() {
        return forResultHandler.getForResultFragment();
    }

    @Override
    public Observable<ActivityEvent> observeResult(int requestCode) {
        return forResultHandler.observeResult(requestCode);
    }

    @Override
    public Observable<PageEvent> observeEvent(int requestCode) {
        return forResultHandler.observeEvent(requestCode);
    }

    @Nullable
    @Override
    public AppPackageInfo getPackageInfo() {
        return null;
    }

    @Nullable
    @Override
    public String getRenderId() {
        return null;
    }

    @Nullable
    @Override
    public TextWidget getInputWidget() {
        return null;
    }

    @Nullable
    @Override
    public WidgetActionHandler getPatchWidget() {
        return null;
    }

    @Nullable
    @Override
    public MoreMenuHost getMoreWidget() {
        return null;
    }

    @Nullable
    @Override
    public ModalView getModal() {
        return null;
    }

    @Nullable
    @Override
    public PickerActionHandler getPickerViewLayer() {
        return null;
    }

    @Nullable
    @Override
    public WebViewController getWebViewLayoutView() {
        return null;
    }

    @Override
    public boolean isPullDownRefreshEnabled() {
        return false;
    }

    @Override
    public void setPullDownRefreshEnabled(boolean enabled) {
    }

    @Override
    public void setRefreshing(boolean refreshing) {
    }

    @Override
    public void scrollWebView(int px, long duration) {
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public void updateTabBarOffsets(int bottomOffset, int scrollOffset, int extraOffset, boolean ignoreScroll, boolean keepPosition) {
    }

    @Override
    public void removeTabBarListener() {
    }

    @Override
    public void notifyPageUnload() {
        lifecycleSubject.onNext(4);
    }

    @Override
    public void finishPage() {
        finish();
    }

    @Override
    public void overridePageTransition(int enterAnim, int exitAnim) {
        overridePendingTransition(enterAnim, exitAnim);
    }
}
