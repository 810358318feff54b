/*
 * Registers the feedback module's routes for the "action" and "bilibili" URI schemes. Each nested
 * table fills parallel targets and paths arrays in initRoutes and builds a segment tree whose leaf
 * indices pick a slot in those arrays. The constructor builds one table per scheme, and tableOf
 * returns it by scheme name, so the position of each table in routeTables must match the index
 * tableOf uses.
 */
package com.bilibili.lib.router;

import com.bilibili.base.ModuleBootstrap;
import com.bilibili.lib.router.Module.BaseRouteTable.Matcher;

import java.util.Collections;

public final class ModuleFeedback extends Module {
    /**
     * "upload-feedback-file" is a route of its own (slot 4) and also the parent of "log" (slot 5)
     * and "report" (slot 6). So "feedback/upload-feedback-file/log/" resolves to
     * UploadFeedbackUploadAction, not to slot 4.
     */
    private static class FeedbackActionTable extends UriRouteTable {
        public FeedbackActionTable() {
            super("action");
        }

        @Override
        @SuppressWarnings("unchecked")
        protected final void initRoutes() {
            // Both array lengths must equal the route count, and every index in the tree below
            // must be smaller than it.
            targets = new Class[8];
            paths = new String[8];
            targets[0] = app.player.FeedbackSubmitAction.class;
            paths[0] = "feedback/add-feedback-item/";
            targets[1] = com.bilibili.userfeedback.CheckNewestFeedbackAction.class;
            paths[1] = "feedback/check-newest-feedback/";
            targets[2] = com.bilibili.userfeedback.RequestFeedbackTagsAction.class;
            paths[2] = "feedback/request-feedback-tags/";
            targets[3] = com.bilibili.userfeedback.FeedbackEntryAction.class;
            paths[3] = "feedback/sobot/";
            targets[4] = app.player.FeedbackUploadAction.class;
            paths[4] = "feedback/upload-feedback-file/";
            targets[5] = com.bilibili.userfeedback.laserreport.UploadFeedbackUploadAction.class;
            paths[5] = "feedback/upload-feedback-file/log/";
            targets[6] = com.bilibili.userfeedback.laserreport.UploadFeedbackReportAction.class;
            paths[6] = "feedback/upload-feedback-file/report/";
            targets[7] = com.bilibili.userfeedback.UploadLogAction.class;
            paths[7] = "feedback/upload-feedback-log/";
            // Path segment tree; a leaf's index points into targets and paths
            matcher.children = Collections.<Matcher>singletonList(
                    Matcher.of(-1, 0, "feedback",
                            Matcher.of(0, 0, "add-feedback-item"),
                            Matcher.of(1, 0, "check-newest-feedback"),
                            Matcher.of(2, 0, "request-feedback-tags"),
                            Matcher.of(3, 0, "sobot"),
                            Matcher.of(4, 0, "upload-feedback-file",
                                    Matcher.of(5, 0, "log"),
                                    Matcher.of(6, 0, "report")),
                            Matcher.of(7, 0, "upload-feedback-log")
                    )
            );
        }
    }

    /**
     * FeedbackEntryAction is reached here under "assistant" as well as through "feedback/sobot/"
     * in the action table.
     */
    private static class FeedbackBilibiliTable extends UriRouteTable {
        public FeedbackBilibiliTable() {
            super("bilibili");
        }

        @Override
        @SuppressWarnings("unchecked")
        protected final void initRoutes() {
            targets = new Class[1];
            paths = new String[1];
            targets[0] = com.bilibili.userfeedback.FeedbackEntryAction.class;
            // The ":skillid" segment appears only in this path string; the tree has a node for
            // "assistant" alone.
            paths[0] = "assistant/:skillid/";
            matcher.children = Collections.<Matcher>singletonList(
                    Matcher.of(0, 0, "assistant")
            );
        }
    }

    /**
     * Slot 0 holds the action table and slot 1 the bilibili table, which is the order tableOf
     * expects.
     */
    final RouteTable[] routeTables = new RouteTable[2];

    public ModuleFeedback() {
        super("feedback", -1, (ModuleBootstrap) null);
        routeTables[0] = new FeedbackActionTable();
        routeTables[1] = new FeedbackBilibiliTable();
    }

    @Override
    protected RouteTable tableOf(String scheme) {
        // Putting the constant first means a null scheme yields null instead of throwing, and so
        // does any scheme not listed.
        if ("action".equals(scheme)) {
            return routeTables[0];
        }
        if ("bilibili".equals(scheme)) {
            return routeTables[1];
        }
        return null;
    }
}
