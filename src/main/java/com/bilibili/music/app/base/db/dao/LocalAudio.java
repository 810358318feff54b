package com.bilibili.music.app.base.db.dao;

import android.support.annotation.Keep;

import com.bilibili.music.app.domain.song.Song;
import com.bilibili.opd.app.bizcommon.mediaplayer.AudioQuality;

/**
 * A song kept for offline listening: its row in the audio download table (LocalAudioDao) with
 * where its file and cover are saved and how far its download got. Progress, speed, the one-time
 * mobile network permission and the list's check mark live only in memory.
 */
@Keep
public class LocalAudio implements Comparable<LocalAudio> {
    private long sid;
    private long mid;
    private String name;
    private String upper;
    private String url;
    private String cover;
    private String author;
    private String lyrics;
    private long addTimeMs;
    private String filePath;
    private String coverPath;
    private int downloadState;
    private long totalSize;
    private int songAttr;
    private String errorDesc;
    private int qualityType;

    private transient long progress;
    private transient long speed;
    private transient boolean tempIgnoreNet;
    private transient boolean checked;

    public LocalAudio() {
    }

    /** A new download of the song at the quality. */
    public static LocalAudio song2LocalAudio(Song song, AudioQuality quality) {
        return new LocalAudio(song.mSId, song.mMId, song.mTitle, song.mUpName, null, song.mCoverUrl,
                song.pgcInfo == null ? song.author : song.pgcInfo.singers, song.lyricUrl, System.currentTimeMillis(),
                null, null, 0, 0, song.songAttr, null, quality.type);
    }

    public LocalAudio(long sid, long mid, String name, String upper, String url, String cover, String author,
            String lyrics, long addTimeMs, String filePath, String coverPath, int downloadState, long totalSize,
            int songAttr, String errorDesc, int qualityType) {
        this.sid = sid;
        this.mid = mid;
        this.name = name;
        this.upper = upper;
        this.url = url;
        this.cover = cover;
        this.author = author;
        this.lyrics = lyrics;
        this.addTimeMs = addTimeMs;
        this.filePath = filePath;
        this.coverPath = coverPath;
        this.downloadState = downloadState;
        this.totalSize = totalSize;
        this.songAttr = songAttr;
        this.errorDesc = errorDesc;
        this.qualityType = qualityType;
    }

    public long getSid() {
        return sid;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpper() {
        return upper;
    }

    public void setUpper(String upper) {
        this.upper = upper;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getLyrics() {
        return lyrics;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public long getAddTimeMs() {
        return addTimeMs;
    }

    public void setAddTimeMs(long addTimeMs) {
        this.addTimeMs = addTimeMs;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getSongAttr() {
        return songAttr;
    }

    public void setSongAttr(int songAttr) {
        this.songAttr = songAttr;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public int getQualityType() {
        return qualityType;
    }

    public void setQualityType(int qualityType) {
        this.qualityType = qualityType;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public boolean isTempIgnoreNet() {
        return tempIgnoreNet;
    }

    public void setTempIgnoreNet(boolean tempIgnoreNet) {
        this.tempIgnoreNet = tempIgnoreNet;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** State 400: the download finished. */
    public boolean isDownloaded() {
        return downloadState == 400;
    }

    /** The order the downloads were added in. */
    @Override
    public int compareTo(LocalAudio other) {
        return Long.compare(addTimeMs, other.addTimeMs);
    }

    /** The downloaded list's order: the latest added first. */
    public static class AudioComparator implements java.util.Comparator<LocalAudio> {
        public static final AudioComparator instance = new AudioComparator();

        @Override
        public int compare(LocalAudio a, LocalAudio b) {
            return Long.compare(b.addTimeMs, a.addTimeMs);
        }
    }
}
