/*
 * Wraps one video as a VIDEO view item; getViewModules picks the Large subclass for up to three
 * videos in a COLUMN_1 module and Compact otherwise, and neither subclass adds state.
 */
package com.bilibili.music.app.domain.home.v2;

import com.bilibili.music.app.domain.song.VideoBean;

public class VideoItem2 extends ViewItem {
    public VideoBean video;

    public VideoItem2(int id, VideoBean video) {
        super(id, HomePageV2.Type.VIDEO);
        this.video = video;
    }

    public static class LargeVideoItem extends VideoItem2 {
        public LargeVideoItem(int moduleId, VideoBean video) {
            super(moduleId, video);
        }
    }

    public static class CompactVideoItem extends VideoItem2 {
        public CompactVideoItem(int moduleId, VideoBean video) {
            super(moduleId, video);
        }
    }
}
