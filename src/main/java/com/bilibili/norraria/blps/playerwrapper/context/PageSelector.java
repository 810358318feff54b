/*
 * Tracks which entry of the video's resolve-params array is selected, with the starting index
 * worked out once when the selector is built.
 */
package com.bilibili.norraria.blps.playerwrapper.context;

import android.support.annotation.NonNull;

public class PageSelector {
    public PlayerParams mParams;
    public boolean mPageChanged = false;
    public long mLastChangeTime;
    private int mSelectedIndex = -1;
    public boolean mFinished = false;
    public boolean mAutoSelect;

    public PageSelector(@NonNull PlayerParams params) {
        mParams = params;
        selectPage(params);
    }

    /**
     * Picks the first entry whose mPage equals the current resolve params' page. If nothing
     * matches, the index stays -1. A null or empty array selects 0.
     */
    private void selectPage(@NonNull PlayerParams params) {
        ResolveResourceParams[] paramsArray = params.videoParams.getResolveParamsArray();
        if (paramsArray != null && paramsArray.length > 0) {
            // getResolveParams creates empty params when none are set, so this read does not hit a
            // null.
            final int page = params.videoParams.getResolveParams().mPage;
            for (int i = 0; i < paramsArray.length; ++i) {
                if (paramsArray[i].mPage == page) {
                    setSelectedIndex(i);
                    return;
                }
            }
        } else {
            setSelectedIndex(0);
        }
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        if (mSelectedIndex != selectedIndex) {
            this.mSelectedIndex = selectedIndex;
        }
    }
}
