package com.mall.domain.home2.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The home page's splash: the video in a mod resource (pool, mod, file name), its size, how long it shows
 * (seconds), how often it may show again (ms) and where a tap leads.
 */
@Keep
public class HomeSplashBean {
    @JSONField(name = "id")
    private long id;

    @JSONField(name = "interval")
    private long interval;

    @JSONField(name = "poolName")
    private String poolName;

    @JSONField(name = "modName")
    private String modName;

    @JSONField(name = "videoName")
    private String videoName;

    @JSONField(name = "videoUrl")
    private String videoUrl;

    @JSONField(name = "videoWidth")
    private int videoWidth;

    @JSONField(name = "videoHeight")
    private int videoHeight;

    @JSONField(name = "duration")
    private int duration;

    @JSONField(name = "jumpUrl")
    private String jumpUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public String getPoolName() {
        return poolName;
    }

    public void setPoolName(String poolName) {
        this.poolName = poolName;
    }

    public String getModName() {
        return modName;
    }

    public void setModName(String modName) {
        this.modName = modName;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    /** Whether the splash names the video it shows (its mod resource's pool, mod and file). */
    public boolean isValid() {
        return !TextUtils.isEmpty(poolName) && !TextUtils.isEmpty(modName) && !TextUtils.isEmpty(videoName);
    }
}
