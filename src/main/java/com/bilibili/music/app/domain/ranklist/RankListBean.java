package com.bilibili.music.app.domain.ranklist;

import java.util.ArrayList;
import java.util.List;

/**
 * One chart of the rank list page (menus/rank): the chart's menu, its cover and title, and its top
 * songs.
 */
public class RankListBean {
    private long menuId;
    private String title;
    private String coverUrl;
    private List<Audio> audios = new ArrayList<>();

    public long getMenuId() {
        return menuId;
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /** Never null: a chart without songs has an empty list. */
    public List<Audio> getAudios() {
        return audios;
    }

    public void setAudios(List<Audio> audios) {
        this.audios = audios == null ? new ArrayList<>() : audios;
    }

    public static class Audio {
        public long id;
        public String title;
    }
}
