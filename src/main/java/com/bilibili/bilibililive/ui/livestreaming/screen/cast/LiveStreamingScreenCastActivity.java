package com.bilibili.bilibililive.ui.livestreaming.screen.cast;

import com.bilibili.lib.ui.BaseAppCompatActivity;

/**
 * The anchor's screen-cast live screen, which the streaming service's notification opens while a
 * cast runs. So far it holds its name: its view is not built yet.
 */
public class LiveStreamingScreenCastActivity extends BaseAppCompatActivity {
}
