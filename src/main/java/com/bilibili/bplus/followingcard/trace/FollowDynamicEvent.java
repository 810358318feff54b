/*
 * Assembles a flat trace record for a feed event through Builder. The event id is fixed when the
 * Builder is created, and setters fill the card type, name and ids, the page tab, the login
 * status, a mark, a free message and four argument slots. followingCard copies these values from a
 * card in one step. For card show and business click events on topic or cos pages, it also
 * rewrites args3 with the sort type and topic name. build copies the Builder's current values into
 * a new event, and toString prints every field.
 */
package com.bilibili.bplus.followingcard.trace;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.trace.util.FollowingTracePageTab;
import com.bilibili.bplus.followingcard.trace.util.FollowingTraceStatus;

@Keep
public class FollowDynamicEvent {
    /**
     * Set once by the constructor; only the public fields can change after build.
     */
    final String eventId;
    final String origType;
    final String origName;
    public String origId;
    public String dynamicType;
    public String dynamicId;
    final String pageTab; // 信息是从哪个页面进去的，比如动态、话题等
    final String status;
    final String mark;
    public String msg; // 任意 KV 可显示的信息
    final String args;  // 扩展字段每个 key=value 用;分割
    public String args1; // 扩展字段每个 key=value 用;分割
    public String args2; // 扩展字段每个 key=value 用;分割
    public String args3; // 扩展字段每个 key=value 用;分割

    @Override
    public String toString() {
        // Null fields print as the text null between the quotes.
        return "FollowDynamicEvent{eventId='" + eventId + "', origType='" + origType + "', origName='" + origName
                + "', origId='" + origId + "', dynamicType='" + dynamicType + "', dynamicId='" + dynamicId
                + "', pageTab='" + pageTab + "', status='" + status + "', mark='" + mark + "', msg='" + msg
                + "', args='" + args + "', args1='" + args1 + "', args2='" + args2 + "', args3='" + args3 + "'}";
    }

    /**
     * The pos argument is stored in mark.
     */
    public FollowDynamicEvent(String eventId, String origType, String origName, String origId,
                       String dynamicType, String dynamicId,
                       String pageTab, String status, String pos,
                       String msg, String args, String args1, String args2, String args3) {
        this.eventId = eventId;
        this.origType = origType;
        this.origName = origName;
        this.origId = origId;
        this.dynamicType = dynamicType;
        this.dynamicId = dynamicId;
        this.pageTab = pageTab;
        this.status = status;
        this.mark = pos;
        this.msg = msg;
        this.args = args;
        this.args1 = args1;
        this.args2 = args2;
        this.args3 = args3;
    }

    @Keep
    public static class Builder {
        // 必须传
        String eventId;

        String origType;
        String origName;
        String origId;
        String dynamicType;
        String dynamicId;
        String pageTab;
        String status;
        String mark;
        String msg;
        String args;
        String args1;
        String args2;
        String args3;

        /**
         * followingCard switches on eventId, so a null eventId makes that call throw
         * NullPointerException.
         */
        public Builder(String eventId) {
            this.eventId = eventId;
        }

        public static Builder eventId(String eventId) {
            return new Builder(eventId);
        }

        public Builder origType(String origType) {
            this.origType = origType;
            return this;
        }

        public Builder origName(String origName) {
            this.origName = origName;
            return this;
        }

        public Builder origId(String origId) {
            this.origId = origId;
            return this;
        }

        public Builder dynamicType(String dynamicType) {
            this.dynamicType = dynamicType;
            return this;
        }

        public Builder dynamicId(String dynamicId) {
            this.dynamicId = dynamicId;
            return this;
        }

        public Builder pageTab() {
            // Reads the current page tab as stored, without toPageTab mapping, so a value such as
            // "topic" stays "topic".
            this.pageTab = FollowingTracePageTab.INSTANCE.getPageTab();
            return this;
        }

        public Builder pageTab(String pageTab) {
            this.pageTab = pageTab;
            return this;
        }

        public Builder status() {
            // Takes the login status current at the time of this call.
            this.status = FollowingTraceStatus.INSTANCE.getTraceLoginStatus();
            return this;
        }

        public Builder status(String status) {
            this.status = status;
            return this;
        }

        public Builder mark(String mark) {
            this.mark = mark;
            return this;
        }

        public Builder msg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder msgAppend(String msg) {
            // Joins with ";" unless the current message is null or empty. For example, "a=1"
            // followed by msgAppend("b=2") gives "a=1;b=2", while a first call just stores the
            // value.
            if (!TextUtils.isEmpty(this.msg)) {
                this.msg = this.msg + ";" + msg;
            } else {
                this.msg = msg;
            }
            return this;
        }

        public Builder args(String args) {
            this.args = args;
            return this;
        }

        public Builder args1(String args1) {
            this.args1 = args1;
            return this;
        }

        public Builder args2(String args2) {
            this.args2 = args2;
            return this;
        }

        public Builder args3(String args3) {
            this.args3 = args3;
            return this;
        }

        public Builder args3Append(String args3) {
            // Applies the same joining rule as msgAppend to args3.
            if (!TextUtils.isEmpty(this.args3)) {
                this.args3 = this.args3 + ";" + args3;
            } else {
                this.args3 = args3;
            }
            return this;
        }

        public FollowDynamicEvent build() {
            // Each call makes a new event from the current values, so the Builder can keep
            // changing without touching events already built.
            return new FollowDynamicEvent(
                    this.eventId,
                    this.origType,
                    this.origName,
                    this.origId,
                    this.dynamicType,
                    this.dynamicId,
                    this.pageTab,
                    this.status,
                    this.mark,
                    this.msg,
                    this.args,
                    this.args1,
                    this.args2,
                    this.args3
            );
        }

        /**
         * Overwrites every field it sets, so a custom value such as a different mark must be set
         * after this call to survive; args1 is left untouched. With a null card, only the page tab
         * and login status are filled.
         */
        public Builder followingCard(FollowingCard followingCard) {
            if (followingCard == null) {
                pageTab().status();
                return this;
            }
            origType(TraceTagMapper.typeToString(followingCard.getOriginalType()))
                    .origName(followingCard.getTraceTitle())
                    .origId(String.valueOf(followingCard.getBusinessId()))
                    .dynamicType(followingCard.traceDynamicType())
                    .dynamicId(String.valueOf(followingCard.getDynamicId()))
                    .pageTab().status()
                    .mark(followingCard.traceMark())
                    .msg(followingCard.traceMsg())
                    .args(followingCard.getTraceArgs())
                    .args2(followingCard.commonTracemsg2)
                    .args3(followingCard.commonArgs3);
            // Only card show and business click events get this extra args3 handling; every other
            // event id keeps the card's args3 as set above.
            switch (eventId) {
                // 话题、cos 页的出现和点击：sort_type 放在 args3 的第一个，title_topic 放在第二个，用;隔开
                case "dt_card_show":
                case "dt_card_biz_click":
                    // The check uses the raw page tab, not the mapped one.
                    if ("topic".equals(FollowingTracePageTab.INSTANCE.getPageTab()) || "cos".equals(FollowingTracePageTab.INSTANCE.getPageTab())) {
                        if (!TextUtils.isEmpty(followingCard.commonArgs3)) {
                            // Replaces args3 with the prefixed sort type. When commonArgs3 is
                            // empty, args3 keeps that empty value, so the append below just stores
                            // the topic entry.
                            args3("sort_type=" + followingCard.commonArgs3);
                        }
                        // For example, commonArgs3 "hot" and topicName "music" give args3
                        // "sort_type=hot;title_topic=music". A missing topicName defaults to empty
                        // and adds nothing.
                        String topicNames = FollowingTracePageTab.INSTANCE.getOtherValueMaps().getString("topicName", "");
                        if (!TextUtils.isEmpty(topicNames)) {
                            args3Append("title_topic=" + topicNames);
                        }
                    }
                    break;
                default:
                    break;
            }
            return this;
        }

    }
}
