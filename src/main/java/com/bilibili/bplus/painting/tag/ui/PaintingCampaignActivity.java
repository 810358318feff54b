package com.bilibili.bplus.painting.tag.ui;

import com.bilibili.lib.ui.BaseToolbarActivity;

/**
 * A painting campaign: the host of PaintingListFragment's activity-card page, whose total the
 * bar shows as the campaign's participation.
 */
public class PaintingCampaignActivity extends BaseToolbarActivity {

    public void updateParticipation(int total) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(String.valueOf(total));
        }
    }
}
