/*
 * Extends FollowingInfo with the extra data of a topic page that fastjson reads: oper_info, the
 * list of tabs, a drawer flag and an offset_topic_board string. Each TabsBean maps its types
 * string to a sort mode through getSortBy and to a tracking label through getTrackValue. Its
 * isPicType, isClipVideoType and isAllType checks compare against the same literals that
 * getTrackValue uses.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class TopicFollowingInfo extends FollowingInfo{

    @Nullable public OperInfoBean oper_info;

    @Nullable
    private List<TabsBean> tabs;

    @JSONField(name = "is_drawer_topic") public boolean drawerTopic;

    /**
     * The field name differs from the JSON key; fastjson matches on the key offset_topic_board.
     */
    @Nullable
    @JSONField(name = "offset_topic_board") public String offsetTopicType;

    public List<TabsBean> getTabs() {
        return tabs;
    }

    public void setTabs(List<TabsBean> tabs) {
        this.tabs = tabs;
    }

    @Keep
    public static class OperInfoBean {

        @Nullable
        public String pic;
        @Nullable
        public String word;
        @JSONField(name = "jump_url")
        @Nullable
        public String jumpUrl;
        @JSONField(name = "topic_id")
        public long topicId;
        @JSONField(name = "topic_name")
        @Nullable
        public String topicName;
    }

    @Keep
    public static class TabsBean {

        public static final String NULL_TAB_TRACK_VALUE = "";

        /**
         * 无类型的 tab 使用的排序方式
         */
        public static final int ALL_SORT_BY = 2;

        public static final boolean All_TYPE_NULL = false;//兜底关闭
        public static final boolean PIC_TYPE_NULL = false;//兜底关闭
        public static final boolean CLIPVIDEO_TYPE_NULL = false;//兜底关闭

        /**
         * 未识别的类型用通用
         */
        public static final String TRACK_DEFAULT = "other";

        @JSONField(name = "tab_name")
        private String tabName;

        /**
         * "" -- > all_sort_by
         * 只要包含 "," -- > mul
         */
        private String types;

        /**
         * serialize = false keeps this selection state out of the JSON output; fastjson can still
         * set it when reading.
         */
        @JSONField(serialize = false) public boolean isSelected;

        public String getTabName() {
            return tabName;
        }

        public void setTabName(String tabName) {
            this.tabName = tabName;
        }

        public String getTypes() {
            return types;
        }

        public void setTypes(String types) {
            this.types = types;
        }

        /**
         * TextUtils.isEmpty is true for null as well as "", so both give ALL_SORT_BY (2); any
         * other string, such as "2,8", gives 0.
         */
        public int getSortBy() {
            if (TextUtils.isEmpty(types)) {
                return ALL_SORT_BY;
            } else { //有类型，走默认即可
                return 0;
            }
        }

        /**
         * type : all, pic, vc, mul, article, video, music, picked 兜底 other
         */
        @NonNull
        public String getTrackValue() {
            // Checked first because a switch on a null String throws NullPointerException.
            if (types == null) {
                return TRACK_DEFAULT;
            }
            switch (types) {
                case "":
                    return "all";
                case "2":
                    return "pic";
                case "16":
                    return "vc";
                case "8":
                    return "video";
                case "64":
                    return "article";
                case "256":
                    return "music";
                case "10002":
                    return "picked";
                default:
                    // Reached for any string not listed above: "2,8" contains a comma and becomes
                    // "mul", while "4" becomes TRACK_DEFAULT.
                    if (types.contains(",")) {
                        return "mul";
                    }
                    return TRACK_DEFAULT;
            }
        }

        public boolean isPicType() {
            return "2".equals(getTypes());
        }

        public boolean isClipVideoType() {
            return "16".equals(getTypes());
        }

        /**
         * Unlike getSortBy, this check does not treat a null types as the all tab; only the empty
         * string matches.
         */
        public boolean isAllType() {
            return "".equals(getTypes());
        }
    }
}
