package com.mall.ui.base;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import app.player.TrackablePage;

/**
 * Base of the mall's pages that build their own views: the page's name for its visit report and
 * the campaign parameters of the link that opened it.
 */
public class MallCustomFragment extends Fragment implements TrackablePage {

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

    /** The page's answer to the back key; the host calls it instead of closing. */
    public void onBackPressedAction() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /** The key of the page's statistics; null for none. */
    public String getStatsKey() {
        return null;
    }

    private String getQueryParameter(String key) {
        Uri uri = getActivity() == null ? null : getActivity().getIntent().getData();
        return uri == null || !uri.isHierarchical() ? null : uri.getQueryParameter(key);
    }
}
