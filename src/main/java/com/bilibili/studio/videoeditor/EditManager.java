package com.bilibili.studio.videoeditor;

import android.support.annotation.Keep;

import com.bilibili.studio.videoeditor.help.mux.MuxInfo;

import java.io.Serializable;
import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * The editor's entry data (EnterInfo: where the edit comes from, its files, time limits and which
 * panels show); each export's settings go to the log, to tell a failed export by.
 */
public class EditManager {
    private static final EditManager INSTANCE = new EditManager();

    public static EditManager getInstance() {
        return INSTANCE;
    }

    /** Writes the settings of the export about to run to the log. */
    public void recordMuxerData(MuxInfo muxInfo) {
        if (muxInfo != null) {
            BLog.i("EditManager", "mux " + muxInfo.dstMediaPath + " " + muxInfo.videoWidth + "x" + muxInfo.videoHeight
                    + " bitrate " + muxInfo.videoBitrate + " duration " + muxInfo.allDuration);
        }
    }

    @Keep
    public static class EnterInfo implements Serializable {
        public String from;
        public List<FileInfo> files;
        public TimeLimit timeLimit;
        public ModelShow modelShow;
    }

    @Keep
    public static class FileInfo implements Serializable {
        public String filePath;
        public int bizFrom;
    }

    /** Microseconds: the shortest video and the longest all clips may make. */
    @Keep
    public static class TimeLimit implements Serializable {
        public long min;
        public long clipMax;
    }

    /** Which of the editor's panels show. */
    @Keep
    public static class ModelShow implements Serializable {
        public boolean caption;
        public boolean filter;
        public boolean record;
    }
}
