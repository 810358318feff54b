/*
 * Describes one page-view report and is filled either through its public constructor plus chained
 * setters or through a builder. The public constructor snapshots the current tab key, previous tab
 * and cached login status from singletons at creation, and the setters overwrite those or add
 * extra values, each returning this. FollowingTraceReporter.reportPageInfo reads the
 * package-visible fields and sends them in a fixed twelve-slot order, so setPageId and setActivity
 * decide what lands in the args3 and args4 slots.
 */
package com.bilibili.bplus.followingcard.trace;

import android.app.Activity;
import android.content.Context;

import com.bilibili.bplus.followingcard.trace.util.FollowingTraceStatus;
import com.bilibili.bplus.followingcard.trace.util.TracePageTabHolder;
import com.bilibili.lib.account.BiliAccount;

public class FollowingReportPageInfo {
    String page, pageTab, refPage;
    /**
     * jumpFrom, msg and the args fields start as empty strings, while pageTab, refPage, status,
     * dynamicId and origId start null until a constructor or setter fills them.
     */
    String jumpFrom = "";
    String msg = "";
    String status;
    String args3 = "";
    String args4 = "";

    String args1 = "";
    String args2 = "";
    String dynamicId, origId;

    /**
     * Takes pageTab and refPage from TracePageTabHolder at this moment, so a later tab switch is
     * not reflected; pageTab is the collapsed key (video, bangumi, hot or sum), not the raw
     * current tab.
     */
    public FollowingReportPageInfo(String page) {
        this.page = page;
        this.pageTab = TracePageTabHolder.getInstance().getCurrentTabKey();
        this.refPage = TracePageTabHolder.getInstance().getPreviousTab();
        // Status comes from the cached FollowingTraceStatus flag, not a live account check;
        // setLoginStatus(Context) replaces it with one.
        this.status = FollowingTraceStatus.INSTANCE.getTraceLoginStatus();
    }

    /**
     * Used only by the builder; it sets no args3, args4, dynamicId or origId, so those keep their
     * defaults of empty, empty, null and null.
     */
    private FollowingReportPageInfo(String page, String pageTab, String refPage, String jumpFrom,
                                    String msg, String status, String args1, String args2) {
        this.page = page;
        this.pageTab = pageTab;
        this.refPage = refPage;
        this.jumpFrom = jumpFrom;
        this.msg = msg;
        this.status = status;
        this.args1 = args1;
        this.args2 = args2;
    }

    @Override
    public String toString() {
        // Lists every field except args3 and args4.
        return "FollowingReportPageInfo{" +
                "page='" + page + '\'' +
                ", pageTab='" + pageTab + '\'' +
                ", refPage='" + refPage + '\'' +
                ", jumpFrom='" + jumpFrom + '\'' +
                ", msg='" + msg + '\'' +
                ", status='" + status + '\'' +
                ", args1='" + args1 + '\'' +
                ", args2='" + args2 + '\'' +
                ", dynamicId='" + dynamicId + '\'' +
                ", origId='" + origId + '\'' +
                '}';
    }

    public FollowingReportPageInfo setJumpFrom(String jumpFrom) {
        this.jumpFrom = jumpFrom;
        return this;
    }

    public FollowingReportPageInfo setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
        return this;
    }

    public FollowingReportPageInfo setOrigId(String origId) {
        this.origId = origId;
        return this;
    }

    public FollowingReportPageInfo setPageTabAndRef(String pageTab, String refPage) {
        this.pageTab = pageTab;
        this.refPage = refPage;
        return this;
    }

    /**
     * Sets both to empty strings, the same result as setPageTabAndRef("", "").
     */
    public FollowingReportPageInfo clearPageTabs() {
        this.pageTab = "";
        this.refPage = "";
        return this;
    }

    public FollowingReportPageInfo setPageTabRefMsg(String pageTab, String refPage, String msg) {
        this.pageTab = pageTab;
        this.refPage = refPage;
        this.msg = msg;
        return this;
    }

    public FollowingReportPageInfo setLoginStatus(Context context) {
        // Asks the account for its live login state, giving "on" or "off" in the same form as the
        // cached status.
        this.status = BiliAccount.getInstance(context).isLoggedIn() ? "on" : "off";
        return this;
    }

    public FollowingReportPageInfo setArgs1(String args1) {
        this.args1 = args1;
        return this;
    }

    public FollowingReportPageInfo setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    /** The page's id, sent as args3. */
    public FollowingReportPageInfo setPageId(String pageId) {
        this.args3 = pageId;
        return this;
    }

    /** The screen that shows the page, sent (by its class name) as args4. */
    public FollowingReportPageInfo setActivity(Activity activity) {
        // A null activity gives an empty string; otherwise the simple class name, so an activity
        // of class MainActivity gives "MainActivity".
        this.args4 = activity == null ? "" : activity.getClass().getSimpleName();
        return this;
    }

    public FollowingReportPageInfo setArgs2(String args2) {
        this.args2 = args2;
        return this;
    }

    /**
     * Builds an instance without reading the tab holder, so pageTab and refPage stay null in the
     * result, and status stays null unless setLoginStatus is called.
     */
    public static class FollowingReportPageInfoBuilder {
        String page, pageTab, refPage;
        String jumpFrom = "";
        String msg = "";
        String status;
        String args1 = "";
        String args2 = "";

        private FollowingReportPageInfoBuilder() {
        }

        /**
         * The only way to get a builder, since its constructor is private.
         */
        public static FollowingReportPageInfoBuilder create(String page) {
            FollowingReportPageInfoBuilder builder = new FollowingReportPageInfoBuilder();
            builder.page = page;
            return builder;
        }

        public FollowingReportPageInfoBuilder setJumpFrom(String jumpFrom) {
            this.jumpFrom = jumpFrom;
            return this;
        }

        public FollowingReportPageInfoBuilder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        public FollowingReportPageInfoBuilder setLoginStatus() {
            this.status = FollowingTraceStatus.INSTANCE.getTraceLoginStatus();
            return this;
        }

        public FollowingReportPageInfoBuilder setArgs1(String args1) {
            this.args1 = args1;
            return this;
        }

        public FollowingReportPageInfoBuilder setArgs2(String args2) {
            this.args2 = args2;
            return this;
        }

        public FollowingReportPageInfo build() {
            return new FollowingReportPageInfo(page, pageTab, refPage, jumpFrom, msg, status, args1, args2);

        }
    }
}
