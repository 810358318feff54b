package com.bilibili.bilibililive.ui.livestreaming.screen;

import com.bilibili.lib.ui.BaseAppCompatActivity;

/**
 * The anchor's screen-recording live screen, which the streaming service's notification opens
 * while a screen stream runs. So far it holds its name: its view (ScreenRecordFragment,
 * LiveStreamingScreenRecordView) is not built yet.
 */
public class LiveScreenRecordActivity extends BaseAppCompatActivity {
}
