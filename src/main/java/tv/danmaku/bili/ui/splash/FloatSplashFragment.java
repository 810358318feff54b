/*
 * Splash variant that inflates a floating panel holding a logo and an optional jump link, with a
 * gray-bordered skip button. The panel is inflated before the base onViewCreated runs the setup
 * steps, because setupLogo and setupClickListener read floatContainer. A jump tip appears only
 * when the splash has one. Tapping it opens the target app if an activity resolves for the package
 * and link; otherwise it dismisses as an ad click. The full-screen image gets no click listener
 * here, since setupClickListener is replaced.
 */
package tv.danmaku.bili.ui.splash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.ImageUrlProcessor;
import app.player.PerfTracer;
import app.player.UrlBuilder;

import com.bilibili.lib.image.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import tv.danmaku.bili.AppResources;

public class FloatSplashFragment extends CountDownSplashFragment {

    protected ViewGroup floatContainer;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // 找到容器并填充
        floatContainer = (ViewGroup) ((ViewStub) view.findViewById(AppResources.AppId.stub_float)).inflate();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    @DrawableRes
    protected int countDownBackground() {
        return AppResources.AppDrawable.shape_roundrect_r20_grayborder;
    }

    @Override
    @ColorInt
    protected int skipTextColor() {
        return Color.parseColor("#999999");
    }

    @Override
    public void setupClickListener() {
        LinearLayout jumpView = (LinearLayout) floatContainer.findViewById(AppResources.AppId.jump_view);

        if (TextUtils.isEmpty(splash.jumpTip)) {
            jumpView.setVisibility(View.GONE);
        } else {
            ((TextView) jumpView.findViewById(AppResources.AppId.jump_tip)).setText(splash.jumpTip);
            // Resolved once at setup; an app installed or removed afterwards does not change which
            // listener is attached.
            final Intent jumpIntent = resolveJumpIntent(getContext(), splash.appPkg, splash.appLink);
            if (jumpIntent != null) { // 检测通过
                ((TextView) jumpView.findViewById(AppResources.AppId.jump_app)).setText(splash.appTip);
                jumpView.setOnClickListener(v -> {
                    PerfTracer.markClick();

                    // launchIntent cancels the countdown first; on success nothing here dismisses
                    // the splash, leaving what follows to the host's onSplashIntent.
                    boolean success = launchIntent(jumpIntent);

                    if (success) {
                        SplashNavigator.reportSplashEvent("NA_callup_suc", splash);
                        SplashNavigator.reportAdClick(splash);
                    } else {
                        SplashNavigator.reportSplashEvent("NA_callup_fail", splash);
                        dismissSplash();
                    }
                });
            } else { // 检测失败
                // When no app resolves the link, a tap still counts as an ad click and dismisses.
                jumpView.setOnClickListener(v -> {
                    PerfTracer.markClick();
                    dismissSplash();
                });
            }
        }
    }

    private void dismissSplash() {
        //开屏上报
        SplashNavigator.reportAdClick(splash);
        finishSplash(splash);
    }

    @Override
    public void setupLogo() {
        // Example: a 1920 px tall screen gives 1920 / 8 = 240, times 0.4 is 96, halved is 48 px of
        // padding top and bottom.
        int padding = (int) ((getResources().getDisplayMetrics().heightPixels / 8F) * 0.4 / 2);
        SimpleDraweeView logo = (SimpleDraweeView) floatContainer.findViewById(AppResources.AppId.logo);
        logo.setPadding(0, padding, 0, padding);

        if (splash.isBDSplash() && !TextUtils.isEmpty(splash.logoUrl)) {
            UrlBuilder.UrlParams params = UrlBuilder.UrlParams.createWebp(splash.logoUrl, 0, 0, false);
            String url = ImageUrlProcessor.getInstance().buildUrl(params);
            ImageLoader.getInstance().loadImage(url, logo);
        } else {
            logo.setActualImageResource(AppResources.AppDrawable.ic_logo_copyright);
        }

    }

    /**
     * 解析跳转 intent, 检测是否有应用可以打开该链接
     *
     * @param pkg  应用包名
     * @param link 应用跳转链接
     * @return 可以打开外链，返回Intent，否则返回null
     */
    private static Intent resolveJumpIntent(Context context, String pkg, String link) {
        // A missing package or link means no jump, so the caller attaches the fallback listener.
        if (context == null || TextUtils.isEmpty(pkg) || TextUtils.isEmpty(link)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }
        Intent localIntent = new Intent(Intent.ACTION_VIEW);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits resolution to that one app, so no other app can answer the link.
        localIntent.setPackage(pkg);
        localIntent.setData(Uri.parse(link));
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> localList = pm.queryIntentActivities(localIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the set
        // startActivity would pick from.
        return (localList != null && !localList.isEmpty()) ? localIntent : null;
    }
}
