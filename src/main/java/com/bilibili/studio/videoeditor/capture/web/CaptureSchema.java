package com.bilibili.studio.videoeditor.capture.web;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * What a link into the camera or the editor carries: where the user came from (SchemaInfo, reported
 * as relation_from) and the activity (mission) the video is made for: its music, its sticker and
 * the parameters its page is opened with again.
 */
public class CaptureSchema {

    @Keep
    public static class SchemaInfo implements Serializable {
        private String relationFrom;

        public String getRelationFrom() { return relationFrom; }
    }

    @Keep
    public static class MissionInfo implements Serializable {
        private long bgmId;
        private long stickerId;
        private String jumpParam;

        public long getBgmId() { return bgmId; }
        public long getStickerId() { return stickerId; }
        public String getJumpParam() { return jumpParam; }
    }
}
