package com.bilibili.bplus.painting.rank.ui;

import com.bilibili.lib.ui.BaseToolbarActivity;

/**
 * The paintings' rank lists: the host of PaintingListFragment's rank pages (biz, category and rank type in the intent), a page each.
 */
public class PaintingRankListActivity extends BaseToolbarActivity {
}
