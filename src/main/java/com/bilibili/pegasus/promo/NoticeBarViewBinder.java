/*
 * Loads a notice through NoticeApi and shows its title and content in a container. The bar is
 * hidden outside the notice's start–end window or once the user has closed that notice.
 * fetchNotice stores each result whose code is not -304 and calls refreshNotice, which inflates
 * one of two layouts into the container, looks up its views and decides visibility. Closing writes
 * the notice, marked cancelled, to preferences as JSON. refreshNotice reads that entry back and
 * keeps any notice with the same id hidden. Tapping elsewhere on the bar opens the notice URI.
 */
package com.bilibili.pegasus.promo;

import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.AppResources4;
import app.player.ErrorReporter2;
import app.player.JsonUtils3;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.base.BiliPreferences;
import com.bilibili.base.PreferenceStore;
import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.pegasus.api.NoticeApi;
import com.bilibili.pegasus.api.model.BiliNotice;
import com.bilibili.pegasus.router.PegasusRouter;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.lang.ref.WeakReference;

import tv.danmaku.android.log.BLog;

public final class NoticeBarViewBinder implements View.OnClickListener {

    /**
     * True while a request is in flight. fetchNotice sets it, and the success, error and cancel
     * paths of the callback clear it.
     */
    private boolean fetching;
    private boolean inflated = false; //是否初始化布局
    private boolean useNewLayout = false; //是否使用新布局
    /**
     * Set by setUseNewLayout when the style changes. While true, inflateLayout inflates again even
     * if a layout is already in place.
     */
    private boolean needsRebind = false;

    private TextView titleView;
    private TextView descView;
    private TintImageView closeButton;

    // data
    private PreferenceStore prefs;
    private ViewGroup container;
    private WeakReference<Fragment> fragmentRef;
    private BiliNotice notice;

    /**
     * The fragment is held only through a WeakReference, so this binder does not keep it
     * reachable. Every path that uses it checks get() first.
     */
    public NoticeBarViewBinder(ViewGroup container, Fragment fragment) {
        this.container = container;
        this.prefs = BiliPreferences.getInstance(container.getContext());
        this.fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * Clearing inflated makes the next refreshNotice inflate into the new container instead of
     * reusing views from the old one.
     */
    public void rebind(ViewGroup container, Fragment activity) {
        this.container = container;
        this.prefs = BiliPreferences.getInstance(container.getContext());
        this.fragmentRef = new WeakReference<>(activity);
        this.inflated = false;
    }

    @Nullable
    public BiliNotice getNotice() {
        return notice;
    }

    private void inflateLayout() {
        // Returns early when the layout already exists and no style change is pending.
        if (inflated && !needsRebind) return;

        // With the fragment gone nothing is inflated and inflated stays false, so a later call
        // tries again.
        if (fragmentRef.get() != null) {
            // Old views are removed first, so switching layouts does not stack two notice bars in
            // the container.
            container.removeAllViews();
            int layoutId = useNewLayout ? AppResources4.layout.bili_app_layout_promo_index_notice_v2_new
                            : AppResources4.layout.bili_app_layout_promo_index_notice_v2;
            LayoutInflater.from(fragmentRef.get().getActivity())
                    .inflate(layoutId, container, true);
            inflated = true;
        }
    }

    public void fetchNotice() {
        // Only one request runs at a time; the flag is cleared in onNotice, onError and when cancelled.
        if (fetching) return;
        fetching = true;
        // Sends the version of the notice held now, or null before the first result has arrived.
        final String version = notice == null ? null : notice.ver;
        NoticeApi.fetchNotice(new OkRetroGeneralCallback<BiliNotice>() {
            @Override
            public void onSuccess(BiliNotice biliNotice) {
                onNotice(biliNotice);
            }

            // A plain helper that onSuccess calls, not a callback override.
            public void onNotice(BiliNotice result) {
                fetching = false;
                // code 为 -304 时保留当前的 notice
                if (result.code != -304) {
                    notice = result;
                    refreshNotice();
                }
            }

            @Override
            public void onError(Throwable t) {
                fetching = false;
            }

            @Override
            public boolean isCancel() {
                // Cancels the callback once the fragment or its activity is gone.
                boolean cancelled = fragmentRef == null || fragmentRef.get() == null
                        || fragmentRef.get().getActivity() == null;
                if (cancelled) {
                    fetching = false;
                }
                return cancelled;
            }
        }, 0, version);
    }

    @MainThread
    public void setUseNewLayout(boolean b) {
        // Passing the current value does nothing, so repeated calls with the same flag cause no
        // reinflation.
        if (b != useNewLayout) {
            // 标记需要重新 inflate
            needsRebind = true;
            useNewLayout = b;
            // 以新的样式显示 notice
            refreshNotice();
        }
    }

    @MainThread
    public void refreshNotice() {
        // With no notice or no data, the bar is hidden and no layout is inflated.
        if (notice == null || notice.data == null) {
            hideNotice();
            return;
        }

        inflateLayout();

        // Views are looked up again on every refresh because inflateLayout may have replaced the
        // layout since the last call.
        titleView = container.findViewById(AppResources4.id.title);
        descView = container.findViewById(AppResources4.id.desc);
        closeButton = container.findViewById(AppResources4.id.close);

        // Hidden up front, so every path below leaves the bar GONE unless showNotice runs.
        container.setVisibility(View.GONE);
        container.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        long now = System.currentTimeMillis();
        // startTime and endTime are seconds, scaled to milliseconds, and both ends are inclusive.
        // With start 100 and end 200, the window runs from 100000 ms to 200000 ms.
        boolean inTime = now >= notice.data.startTime * 1000L && now <= notice.data.endTime * 1000L;
        String json = prefs.getString2("preference_notice_bar", "");
        if (!TextUtils.isEmpty(json)) {
            BiliNotice biliNotice = null;
            try {
                // A parse failure is reported and leaves biliNotice null, which is treated the
                // same as having no cached entry.
                biliNotice = JsonUtils3.parseBean(json, BiliNotice.class);
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }

            // 缓存的是同一条notice
            if (biliNotice != null && biliNotice.data.id == notice.data.id) {
                // Both branches end the method with the bar still GONE from above. Only a
                // different or unreadable cached notice falls through to the time check.
                if (biliNotice.isCancel || !inTime) {
                    hideNotice();
                    return;
                } else {
                    return;
                }
            }
        }

        if (!inTime) {
            hideNotice();
        } else if (notice.data != null) {
            showNotice();
        }
    }

    /**
     * Uses the title and description views found in refreshNotice, so it must run after that
     * lookup.
     */
    private void showNotice() {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }

        BiliNotice.Data data = notice.data;
        titleView.setText(data.title);
        descView.setText(data.content);
    }

    private void hideNotice() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources4.id.close) {
            if (notice != null && notice.data != null) {
                // The notice is marked cancelled before it is serialized. The stored JSON then
                // carries isCancel, which refreshNotice checks against the same id.
                notice.isCancel = true;
                try {
                    hideNotice();
                    String json = JSONObject.toJSONString(notice);
                    prefs.putString2("preference_notice_bar", json);
                } catch (Exception e) {
                    // A write failure is only logged. The bar is already hidden, but the dismissal
                    // may not be remembered.
                    BLog.d(e.getMessage());
                }
            } else {
                hideNotice();
            }
        } else if (notice != null) {
            BiliNotice.Data data = notice.data;
            if (data != null && !TextUtils.isEmpty(data.uri)) {
                PegasusRouter.openUrl(v.getContext(), data.uri, "activity");
            }
        }
    }

}
