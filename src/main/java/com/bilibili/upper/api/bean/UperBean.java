/*
 * Groups the data classes for the upload entry. PreviewData bundles the user's info, a tip, icon
 * states and upload status. ArticleEntrance holds a blocking reason and a submit link. The nested
 * classes of PreviewData implement Serializable, so a PreviewData can be serialized whole, nested
 * objects included.
 */
package com.bilibili.upper.api.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UperBean {

    @Keep
    public static class PreviewData implements Serializable {

        /**
         * Each part stays null when its JSON key is missing from the response, so callers check
         * before reading nested fields.
         */
        public PreviewData.MyInfo myinfo;
        public PreviewData.Tip tip;
        public Icon icons;
        public PreviewData.UploadInfo uploadinfo;

        @Keep
        public static class Tip implements Serializable {
            public String title;
            public long id;
            public String content;
            public String type;
            public String link;
            public long dateline;
        }

        @Keep
        public static class MyInfo implements Serializable {

            public String uname;
            public int level;
            public boolean activated;
            public boolean banned;
            public long commercial;
            public long mid;

            public String deftime_msg;
            /**
             * 创作激励相关
            */
            public long deftime;
            public long deftime_end;

            public String face;

            /**
             * 实名认证信息
             */
            @JSONField(name = "identify_check")
            public IdentifyCheck identifyCheck;
        }

        /**
         * 实名认证检查相关Bean
         */
        @Keep
        public static class IdentifyCheck implements Serializable {
            public long code;
            public String msg;
        }

        @Keep
        public static class UploadInfo implements Serializable {

            public long info;
            public String url;
            public String reason;       // ugc盲审 reason 代表不可提交理由

        }

        @Keep
        public static class Icon implements Serializable {

            /**
             * Maps the JSON key camera_input onto the field spelled cameraInputut.
             */
            @JSONField(name = "camera_input")
            public CameraInput cameraInputut;

            @Keep
            public static class CameraInput implements Serializable {
                public boolean state;
                public String name; // 状态展示名称
            }

        }
    }

    /**
     * Unlike PreviewData, this class is not Serializable, and its fields bind to JSON keys with
     * their exact snake_case names.
     */
    @Keep
    public static class ArticleEntrance {
        public String reason;           //状态为true时，用什么理由去拦截视频投稿
        public String submit_url;       //状态为false时，跳转链接
    }

}
