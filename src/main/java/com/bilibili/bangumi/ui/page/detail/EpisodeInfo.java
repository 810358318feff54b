/*
 * Holds one entry's name, links, count and visibility flag, with static helpers that treat a null
 * entry as count 0 and hidden, and visible 0 as hidden.
 */
package com.bilibili.bangumi.ui.page.detail;

public class EpisodeInfo {
    public String name;
    public String url;
    public int count;
    public String coverUrl;
    public int visible;

    public static int getCount(EpisodeInfo episodeInfo) {
        return episodeInfo == null ? 0 : episodeInfo.count;
    }

    public static boolean isHidden(EpisodeInfo episodeInfo) {
        return episodeInfo == null || episodeInfo.visible == 0;
    }

}
