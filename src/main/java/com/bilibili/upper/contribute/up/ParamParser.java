/*
 * Turns a URI string's query parameters into a ParamUpload. Numeric parameters that are missing,
 * empty or unparsable become 0 and the bad text is logged; topics and tags are comma-split into
 * lists; the other strings are copied as getQueryParameter returns them. A null or empty input
 * returns null before any parsing, so callers must check for it.
 */
package com.bilibili.upper.contribute.up;

import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class ParamParser {
    @Nullable
    public static ParamUpload parse(String s) {
        ParamUpload param = null;
        if (TextUtils.isEmpty(s)) {
            return param;
        }
        Uri uri = Uri.parse(s);
        String topicsStr = uri.getQueryParameter("topics");
        String tagsStr = uri.getQueryParameter("tags");
        String missionIdStr = uri.getQueryParameter("mission_id");
        String missionName = uri.getQueryParameter("mission_name");
        String copyRightStr = uri.getQueryParameter("copyright");
        String tidStr = uri.getQueryParameter("tid");
        String fromStr = uri.getQueryParameter("from");

        int from = 0;
        try {
            // An empty value parses as "0"; text like "abc" or the out-of-int-range "3000000000"
            // throws, is logged and leaves from at 0. The same pattern repeats below, with tid
            // using the long range.
            from = Integer.parseInt(TextUtils.isEmpty(fromStr) ? "0" : fromStr);
        } catch (NumberFormatException e) {
            BLog.e("ParamParser", "----NumberFormatException---fromStr--" + fromStr);
        }
        int missionId = 0;
        try {
            missionId = Integer.parseInt(TextUtils.isEmpty(missionIdStr) ? "0" : missionIdStr);
        } catch (NumberFormatException e) {
            BLog.e("ParamParser", "----NumberFormatException---missionIdStr--" + missionIdStr);
        }
        //版权字段
        int copyRight = 0;
        try {
            copyRight = Integer.parseInt(TextUtils.isEmpty(copyRightStr) ? "0" : copyRightStr);
        } catch (NumberFormatException e) {
            BLog.e("ParamParser", "----NumberFormatException---copyRightStr--" + copyRightStr);
        }
        long tid = 0;
        try {
            tid = Long.parseLong(TextUtils.isEmpty(tidStr) ? "0" : tidStr);

        } catch (NumberFormatException e) {
            BLog.e("ParamParser", "----NumberFormatException---tidStr--" + tidStr);
        }

        ParamUpload paramUpload = new ParamUpload();
        List<String> topics = new ArrayList<>();
        if (!TextUtils.isEmpty(topicsStr)) {
            final String[] topicParams = topicsStr.split(",");
            // topics stays null, not empty, when the parameter is absent or the split yields
            // nothing: "," splits to a zero-length array because trailing empty strings are
            // dropped, while "a,,b" keeps an empty middle entry. Collections.addAll returns true
            // once it adds an element, so any non-empty array is assigned.
            if (topicParams.length > 0 && Collections.addAll(topics, topicParams))
                paramUpload.topics = topics;
        }
        List<String> tags = new ArrayList<>();
        if (!TextUtils.isEmpty(tagsStr)) {
            final String[] tagParams = tagsStr.split(",");
            if (tagParams.length > 0 && Collections.addAll(tags, tagParams))
                paramUpload.tags = tags;
        }
        paramUpload.mission_id = missionId;
        paramUpload.mission_name = missionName;
        paramUpload.copyright = copyRight;
        paramUpload.tid = tid;
        paramUpload.from = from;
        paramUpload.relationFrom = uri.getQueryParameter("relation_from");
        paramUpload.filePath = uri.getQueryParameter("file_path");
        paramUpload.videoTitle = uri.getQueryParameter("video_title");
        // The thumb_data parameter is stored as thumbPath.
        paramUpload.thumbPath = uri.getQueryParameter("thumb_data");
        return paramUpload;
    }

    @Keep
    public static class ParamUpload {
        public List<String> topics;
        public List<String> tags;
        public int mission_id;
        public String mission_name;
        public int copyright;
        public long tid;
        public int from;

        public String videoTitle;//本地视频文件名称
        public String filePath;//本地视频文件路径
        public String thumbPath;

        public String relationFrom;
    }
}
