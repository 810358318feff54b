/*
 * Topic search results parsed from the "list" key. Each TopicBean exposes its name, activity flag
 * and new flag through TopicListInfo.
 */
package com.bilibili.bplus.followingcard.net.entity.response;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.net.entity.TopicListInfo;

import java.util.List;

@Keep
public class TopicSearchResp extends SearchResp {
    @Nullable
    @JSONField(name = "list")
    public List<TopicBean> searchList;

    @Override
    public boolean isEmpty() {
        // A missing list and an empty list both count as empty, so callers need no separate null
        // check.
        return searchList == null || searchList.isEmpty();
    }

    @Keep
    public static class TopicBean implements TopicListInfo {

        public TopicBean() {

        }

        /**
         * Sets only the new flag; name, topicLink and isActivity keep their default values.
         */
        public TopicBean(boolean isNew) {
            this.isNew = isNew;
        }

        public boolean isNew;

        @JSONField(name = "name")
        @Nullable
        public String name;
        @JSONField(name = "topic_link")
        @Nullable
        public String topicLink;
        @JSONField(name = "is_activity")
        @Nullable
        public int isActivity;

        @Override
        public String topicName() {
            return name;
        }

        @Override
        public boolean isActivity() {
            // Only the value 1 counts as an activity; 0 or any other number gives false.
            return isActivity == 1;
        }

        @Override
        public boolean isNew() {
            return isNew;
        }
    }
}
