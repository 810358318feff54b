package com.bilibili.studio.videoeditor.capture.web;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * What a link into the camera or the editor carries: where the user came from (SchemaInfo, reported
 * as relation_from) and the activity (mission) the video is made for: its music, its sticker and
 * the parameters its page is opened with again.
 */
public class CaptureSchema {
    private MissionInfo missionInfo;

    public MissionInfo getMissionInfo() {
        return missionInfo;
    }

    /** The link names an activity that comes with its music. */
    public boolean schemeMusicAvailable() {
        return missionInfo != null && missionInfo.bgmId > 0;
    }

    @Keep
    public static class SchemaInfo implements Serializable {
        private String relationFrom;

        public String getRelationFrom() { return relationFrom; }
    }

    @Keep
    public static class MissionInfo implements Serializable {
        private long missionId;
        private String missionName;
        private long bgmId;
        private String bgmName;
        private long stickerId;
        private String jumpParam;

        public MissionInfo() {
        }

        public MissionInfo(long stickerId, String missionName, long missionId, long bgmId, String bgmName) {
            this.stickerId = stickerId;
            this.missionName = missionName;
            this.missionId = missionId;
            this.bgmId = bgmId;
            this.bgmName = bgmName;
        }

        public long getMissionId() { return missionId; }
        public String getMissionName() { return missionName; }
        public String getBgmName() { return bgmName; }
        public long getBgmId() { return bgmId; }
        public long getStickerId() { return stickerId; }
        public String getJumpParam() { return jumpParam; }
    }
}
