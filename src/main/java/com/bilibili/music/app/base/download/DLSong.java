package com.bilibili.music.app.base.download;

import com.bilibili.opd.app.core.database.annotation.PrimaryKey;
import com.bilibili.opd.app.core.database.annotation.Table;

/**
 * A song of the old download list (the download_song_list table), read once to move the finished
 * ones into the audio database. Its state uses the audio states (400: finished).
 */
@Table(name = "download_song_list")
public class DLSong {
    @PrimaryKey
    public long sid;
    public long mid;
    public String name;
    public String upper;
    public String url;
    public String cover;
    public String author;
    public String lyrics;
    public long addTimeMs;
    public String filePath;
    public String coverPath;
    public long totalSize;
    private int downloadState;

    public int getDownloadState() {
        return downloadState;
    }

    public boolean isDownloaded() {
        return downloadState == 400;
    }
}
