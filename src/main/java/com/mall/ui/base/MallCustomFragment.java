package com.mall.ui.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.player.TrackablePage;

import com.bilibili.opd.app.bizcommon.context.PageRouter;
import com.mall.base.context.MallUrlResolver;

/**
 * Base of the mall's pages that build their own views: the page's name for its visit report and
 * the campaign parameters of the link that opened it.
 */
public class MallCustomFragment extends PageRouter implements TrackablePage {

    @Override
    public boolean isTrackable() {
        return !TextUtils.isEmpty(getPageName());
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public Bundle getPageParams() {
        return null;
    }

    /** Where the page was opened from: the link's "from". */
    public String getFrom() {
        return getQueryParameter("from");
    }

    public String getMsource() {
        return getQueryParameter("msource");
    }

    public String getActivityId() {
        return getQueryParameter("activityId");
    }

    /**
     * Opens a link (a mall web page's link opens its mall page): the page's module activity runs
     * the start through its module's interceptors, whose route table gives a mall link its page.
     */
    public void openUrl(String url) {
        if (getActivity() != null && !TextUtils.isEmpty(url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(routeOf(url))));
        }
    }

    /** Opens a link the same way for a result, which comes back to this page's onActivityResult. */
    public void openUrlForResult(String url, int requestCode) {
        if (getActivity() != null && !TextUtils.isEmpty(url)) {
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(routeOf(url))), requestCode);
        }
    }

    /** Whether the page's activity is gone (or not there yet). */
    public boolean isActivityDestroyed() {
        return getActivity() == null || getActivity().isDestroyed();
    }

    /** The page's title; none when null. */
    protected String getTitle() {
        return null;
    }

    /** The page's id in its visit report; none by default. */
    public String getPageId() {
        return null;
    }

    /** The page closes its activity; a page that answers its caller sets the result first. */
    protected void onFinishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /** The page's answer to the back key; the host calls it instead of closing. */
    public void onBackPressedAction() {
        onFinishActivity();
    }

    /** The page's back (its own back arrow): as the back key. */
    protected void onNavigateBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /** The tag of the page's reports; null for none. */
    public String getReportTag() {
        return null;
    }

    /** The key of the page's statistics; null for none. */
    public String getStatsKey() {
        return null;
    }

    /** A mall web address opens its mall page (or the mall's web page); an app link opens as it is. */
    private static String routeOf(String url) {
        return url.startsWith("http") ? MallUrlResolver.toMallUrl(url) : url;
    }

    private String getQueryParameter(String key) {
        Uri uri = getActivity() == null ? null : getActivity().getIntent().getData();
        return uri == null || !uri.isHierarchical() ? null : uri.getQueryParameter(key);
    }
}
