package com.bilibili.studio.videoeditor.bean;

import android.support.annotation.Keep;

import com.bilibili.studio.videoeditor.bgm.Bgm;

import java.io.Serializable;

/**
 * A piece of music on the editor's timeline: the file (localPath) and its span [trimIn, trimOut)
 * placed at [inPoint, outPoint), in microseconds; totalTime is the file's length, ratioMusic its
 * volume. bgm is the library track it came from (bgmSid its id), if any.
 */
@Keep
public class BMusic implements Serializable, Cloneable {
    public Bgm bgm;
    public long bgmSid;
    public String localPath;
    public String musicName;
    public long inPoint;
    public long outPoint;
    public long trimIn;
    public long trimOut;
    public long totalTime;
    public float ratioMusic = 1f;
    public String downloadHintMsg;

    public static BMusic duplicate(BMusic music) {
        if (music == null) return null;
        BMusic copy = new BMusic();
        copy.bgm = music.bgm == null ? null : music.bgm.clone();
        copy.bgmSid = music.bgmSid;
        copy.localPath = music.localPath;
        copy.musicName = music.musicName;
        copy.inPoint = music.inPoint;
        copy.outPoint = music.outPoint;
        copy.trimIn = music.trimIn;
        copy.trimOut = music.trimOut;
        copy.totalTime = music.totalTime;
        copy.ratioMusic = music.ratioMusic;
        copy.downloadHintMsg = music.downloadHintMsg;
        return copy;
    }

    @Override
    public BMusic clone() {
        return duplicate(this);
    }

    public static class BMusicBuilder {
        private final BMusic music = new BMusic();

        public BMusicBuilder bgm(Bgm bgm) { music.bgm = bgm; return this; }
        public BMusicBuilder bgmSid(long sid) { music.bgmSid = sid; return this; }
        public BMusicBuilder filePath(String path) { music.localPath = path; return this; }
        public BMusicBuilder musicName(String name) { music.musicName = name; return this; }
        public BMusicBuilder inPoint(long inPoint) { music.inPoint = inPoint; return this; }
        public BMusicBuilder outPoint(long outPoint) { music.outPoint = outPoint; return this; }
        public BMusicBuilder trimIn(long trimIn) { music.trimIn = trimIn; return this; }
        public BMusicBuilder trimOut(long trimOut) { music.trimOut = trimOut; return this; }
        public BMusicBuilder totalTime(long totalTime) { music.totalTime = totalTime; return this; }
        public BMusicBuilder ratioMusic(float ratio) { music.ratioMusic = ratio; return this; }
        public BMusicBuilder downloadHint(String hint) { music.downloadHintMsg = hint; return this; }

        public BMusic build() {
            return music;
        }
    }
}
