package com.bilibili.norraria.videoliveplayer.ui.live.tag;

import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaNewArea;

import tv.danmaku.bili.R;

/**
 * All live tags (live.bilibili.com/app/mytag/): the areas' tag pages (AreaTagFragment).
 */
public class LiveAllTagActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
    }

    /** Posted when a tag is added to the user's tags (the live home reloads its tag row). */
    public static class TagAddedEvent {
    }

    /** Posted when an area's tag is picked. */
    public static class TagSelectEvent {
        public final NorraRiaNewArea.SubArea item;

        public TagSelectEvent(NorraRiaNewArea.SubArea item) {
            this.item = item;
        }
    }
}
