package com.bilibili.norraria.videoliveplayer.ui.live.tag;

import android.net.Uri;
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

    /**
     * What a tag click reports: the page's area, the tag's 1-based place, its name, parent and id,
     * as the encoded params of the click event.
     */
    public static class ReportArgs {
        private final String areaName;
        private final int position;
        private final String tagName;
        private final long parentId;
        private final long id;

        public ReportArgs(String areaName, int position, String tagName, long parentId, long id) {
            this.areaName = areaName;
            this.position = position;
            this.tagName = tagName;
            this.parentId = parentId;
            this.id = id;
        }

        @Override
        public String toString() {
            return Uri.encode("{area:" + areaName + ";list:" + position + ";tag:" + tagName
                    + ";parent_area_id:" + parentId + ";area_id:" + id + "}");
        }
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
