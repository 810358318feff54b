/*
 * Builds an item for display from either a server FlipperInfoItemBean or an UpMessageBean, passing
 * string fields through StringUtils3.nullToEmpty. The getters only read fields, and the flags
 * become booleans by comparing against 1.
 */
package com.bilibili.upper.flipperinfo.model;

import android.content.Context;

import app.player.StringUtils3;
import app.player.TimeUtils3;

import com.bilibili.upper.api.bean.UpMessageBean;

public class FlipperItemModel {
    private String link;
    private String name;
    private String comment;
    private int isNew;
    private int hot;
    private int type;
    private int activityId;
    private String iconUrl;

    public FlipperItemModel(FlipperInfoItemBean bean) {
        this.type = bean.type;
        this.link = StringUtils3.nullToEmpty(bean.link);
        this.hot = bean.hot;
        this.isNew = bean.isNew;
        this.name = StringUtils3.nullToEmpty(bean.name);
        this.comment = StringUtils3.nullToEmpty(bean.comment);
        this.activityId = bean.activityId;
        this.iconUrl = StringUtils3.nullToEmpty(bean.iconUrl);
    }

    /**
     * A message item always gets type 2, a fixed link, hot and new 0 and activityId 0; iconUrl is
     * never assigned here, so getIconUrl returns null for these items.
     */
    public FlipperItemModel(Context context, UpMessageBean bean) {
        this.type = 2;
        this.link = "https://message.videosite.example/h5/app/up-helper";
        this.hot = 0;
        this.isNew = 0;
        this.name = StringUtils3.nullToEmpty(bean.title);

        long timestamp = TimeUtils3.parseTimestamp(bean.time);
        String timeStr = "";
        // A parsed value of 0 skips the relative-time formatting and leaves the comment as "".
        if (timestamp != 0) {
            timeStr = TimeUtils3.formatRelativeTime(context, timestamp);
        }
        this.comment = StringUtils3.nullToEmpty(timeStr);

        this.activityId = 0;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public boolean isNew() {
        // Only exactly 1 counts, so a value of 2 reads as false.
        return isNew == 1;
    }

    public boolean isHot() {
        return hot == 1;
    }

    public int getType() {
        return type;
    }

    public int getActivityId() {
        return activityId;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
