package com.bilibili.bplus.following.publish.view;

import com.bilibili.lib.ui.BaseAppCompatActivity;

/** The base of the publish flow's screens. */
public abstract class TrackedFinishActivity extends BaseAppCompatActivity {
}
