/*
 * Reads rotation, duration and frame size from a MediaMetadataRetriever and turns them into
 * numbers. It answers 0, or an empty or null string, instead of throwing when the retriever is
 * null or a value is missing or unparsable. Width and height are swapped for 90 and 270 degree
 * rotations so they describe the picture as displayed. getVideoDurationFromPath opens its own
 * retriever for a file path and releases it on every path out.
 */
package com.bilibili.upper.thumb;

import android.media.MediaMetadataRetriever;
import android.os.Build;

import tv.danmaku.android.log.BLog;

public class ThumbVideoUtil {

    /**
     * @param mr 视频 MediaMetadataRetriever
     * @return {@link MediaMetadataRetriever#METADATA_KEY_VIDEO_ROTATION}
     *
     */
    public static int getRotation(MediaMetadataRetriever mr) {
        String rotation;
        int iRotation;
        if (mr == null) {
            return 0;
        }
        // Below API 17 the rotation key is not read, so rotation stays null and the parse below
        // falls back to 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rotation = mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        } else {
            rotation = null;
        }
        // A null, empty or non-numeric string throws here and yields 0, so callers never see an
        // exception.
        try {
            iRotation = Integer.parseInt(rotation);
        } catch (Exception e) {
            iRotation = 0;
        }
        return iRotation;
    }

    public static String getDurationString(MediaMetadataRetriever mr) {
        if (mr == null) {
            return "";
        }
        // Returns the retriever's raw string, in milliseconds, which is null when the key is
        // absent.
        return mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    }

    public static String getWidthString(MediaMetadataRetriever mr) {
        String widthString = null;
        if (mr == null) {
            return widthString;
        }
        // A video stored as 1920x1080 with rotation 90 reports "1080" as its width. Rotations
        // other than 0, 90, 180 and 270 leave the result null, which getVideoWidth turns into 0.
        switch (getRotation(mr)) {
            case 0:
            case 180:
                widthString = mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                break;
            case 90:
            case 270:
                widthString = mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                break;
        }
        return widthString;
    }

    public static String getHeightString(MediaMetadataRetriever mr) {
        String heightString;
        if (mr == null) {
            heightString = null;
        } else {
            switch (getRotation(mr)) {
                case 0:
                case 180:
                    heightString = mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    break;
                case 90:
                case 270:
                    heightString = mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    break;
                // Unlike getWidthString, any other rotation value falls back to the stored height.
                default:
                    heightString = mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    break;
            }
        }
        return heightString;
    }

    public static int getVideoWidth(MediaMetadataRetriever retriver) {
        if (null == retriver) {
            BLog.e("ThumbVideoUtil", "---getVideoWidth--retriver--null--");
            return 0;
        }
        String sS_width = getWidthString(retriver);
        int i_width = 0;
        // Null and empty strings skip parsing and leave the width at 0.
        if (!(null == sS_width || "".equals(sS_width))) {
            try {
                i_width = Integer.parseInt(sS_width);
            } catch (Exception e) {
                i_width = 0;
            }
        }
        return i_width;
    }

    public static int getVideoHeight(MediaMetadataRetriever retriver) {
        if (null == retriver) {
            BLog.e("ThumbVideoUtil", "---getVideoHeight--retriver--null--");
            return 0;
        }
        String s_height = getHeightString(retriver);
        int i_height = 0;
        if (!(null == s_height || "".equals(s_height))) {
            try {
                i_height = Integer.parseInt(s_height);
            } catch (Exception e) {
                i_height = 0;
            }
        }
        return i_height;
    }

    public static long getVideoDuration(MediaMetadataRetriever retriver) {
        if (null == retriver) {
            BLog.e("ThumbVideoUtil", "---getVideoDuration--retriver--null--");
            return 0;
        }
        String s_duration = getDurationString(retriver);
        long l_duration = 0;
        // Any parse failure also gives 0, so 0 means both "no duration" and "unreadable duration".
        if (!(null == s_duration || "".equals(s_duration))) {
            try {
                l_duration = Long.parseLong(s_duration);
            } catch (Exception e) {
                l_duration = 0;
            }
        }
        return l_duration;
    }

    public static long getVideoDurationFromPath(String path){
        long duration = 0;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            // setDataSource throws for a bad or unreadable path, and every exception in this block
            // leads to a duration of 0.
            retriever.setDataSource(path);
            duration = ThumbVideoUtil.getVideoDuration(retriever);
        } catch (Exception e) {
            BLog.e("ThumbVideoUtil", "---IllegalArgumentException--");
            duration = 0;
        } finally {
            // Released in finally so the native retriever is freed on both the success and the
            // failure path.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return duration;

    }
}
