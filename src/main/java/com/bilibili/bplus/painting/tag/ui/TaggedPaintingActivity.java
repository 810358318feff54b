package com.bilibili.bplus.painting.tag.ui;

import com.bilibili.lib.ui.BaseToolbarActivity;

/**
 * The paintings of one tag: the host of PaintingListFragment's tagged page (biz, category and tag in the intent).
 */
public class TaggedPaintingActivity extends BaseToolbarActivity {
}
