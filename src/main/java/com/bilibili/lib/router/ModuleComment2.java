/*
 * Registers the "comment2" module's routes with no bootstrap object. The activity, action and
 * bilibili tables sit in slots 0 to 2, and tableOf returns one by exact scheme string, or null.
 * Each table's initRoutes fills parallel targets and paths arrays plus a matcher tree whose nodes
 * hold the array index they end at, or -1 for prefix-only segments. The bilibili table roots at
 * "comment", not "comment2", and its routes carry several placeholder segments.
 */
package com.bilibili.lib.router;

import com.bilibili.lib.router.Module.BaseRouteTable.Matcher;

import java.util.Collections;

public final class ModuleComment2 extends Module {
    /**
     * The slot order must match tableOf: 0 for activity, 1 for action, 2 for bilibili.
     */
    final RouteTable[] routeTables = new RouteTable[3];
    public ModuleComment2() {
        super("comment2", -1, (com.bilibili.base.ModuleBootstrap)null);
        routeTables[0] = new ActivityRouteTable();
        routeTables[1] = new ActionRouteTable();
        routeTables[2] = new AppSchemeRouteTable();
    }

    @Override
    protected RouteTable tableOf(String scheme) {
        if ("activity".equals(scheme)) {
            return routeTables[0];
        } else if ("action".equals(scheme)) {
            return routeTables[1];
        } else if ("bilibili".equals(scheme)) {
            return routeTables[2];
        }
        return null;
    }

    // activity://comment2/**,
    private static class ActivityRouteTable extends UriRouteTable {
        public ActivityRouteTable() { super("activity"); }

        @Override protected final void initRoutes() {
            // Holds one route, to the activity that the bilibili table also opens at index 0.
            targets = new Class[]{
                    com.bilibili.app.comm.comment2.comments.view.CommentDetailActivity.class, // [0] comment2/detail
            };
            paths = new String[]{
                    "comment2/detail", // [0] activity://comment2/detail
            };
            matcher.children = Collections.singletonList(
                    Matcher.of(-1, 0, "comment2",
                            Matcher.of(0, 0, "detail")
                    )
            );
        }
    }

    // action://comment2/**,
    private static class ActionRouteTable extends UriRouteTable {
        public ActionRouteTable() { super("action"); }

        @Override protected final void initRoutes() {
            // Holds thirteen handlers in path order. Several classes appear twice through
            // different nested handler types: CommentListFragment3 at 2 and 9, CommentPageFragment
            // at 3 and 4, CommentDetailFragment at 5 and 6, and CommentListFragment6 at 8 and 10.
            targets = new Class[]{
                    com.bilibili.app.comm.comment2.comments.view.CommentDeleteHistoryFragment.OpenHistoryRouteHandler.class, // [0] comment2/delete-history
                    com.bilibili.app.comm.comment2.comments.view.CommentListFragment2.CommentListRouteHandler.class, // [1] comment2/detail
                    com.bilibili.app.comm.comment2.comments.view.CommentListFragment3.FragmentRouteHandler.class, // [2] comment2/dialogue
                    com.bilibili.app.comm.comment2.comments.view.CommentPageFragment.FragmentRouteHandler.class, // [3] comment2/folded/comment
                    com.bilibili.app.comm.comment2.comments.view.CommentPageFragment.ActivityRouteHandler.class, // [4] comment2/folded/intent-comment
                    com.bilibili.app.comm.comment2.comments.view.CommentDetailFragment.CommentDetailRouteHandler.class, // [5] comment2/folded/intent-reply
                    com.bilibili.app.comm.comment2.comments.view.CommentDetailFragment.CommentDetailFragmentRouter.class, // [6] comment2/folded/reply
                    com.bilibili.app.comm.comment2.comments.view.CommentListFragment5.CommentListRouteHandler.class, // [7] comment2/holder-page
                    com.bilibili.app.comm.comment2.comments.view.CommentListFragment6.CommentFragmentRouteHandler.class, // [8] comment2/hot
                    com.bilibili.app.comm.comment2.comments.view.CommentListFragment3.ActivityRouteHandler.class, // [9] comment2/intent-dialogue
                    com.bilibili.app.comm.comment2.comments.view.CommentListFragment6.CommentActivityRouteHandler.class, // [10] comment2/intent-hot
                    com.bilibili.app.comm.comment2.comments.view.CommentListFragment.RouterFragmentFactory.class, // [11] comment2/main
                    com.bilibili.app.comm.comment2.comments.view.ReportFragment.ReportRouteHandler.class, // [12] comment2/report
            };
            // Entries run in alphabetical order, with the four "folded/" paths between "dialogue"
            // and "holder-page". Inserting a path in order shifts every later index in targets and
            // in the matcher as well.
            paths = new String[]{
                    "comment2/delete-history", // [0] action://comment2/delete-history
                    "comment2/detail", // [1] action://comment2/detail
                    "comment2/dialogue", // [2] action://comment2/dialogue
                    "comment2/folded/comment", // [3] action://comment2/folded/comment
                    "comment2/folded/intent-comment", // [4] action://comment2/folded/intent-comment
                    "comment2/folded/intent-reply", // [5] action://comment2/folded/intent-reply
                    "comment2/folded/reply", // [6] action://comment2/folded/reply
                    "comment2/holder-page", // [7] action://comment2/holder-page
                    "comment2/hot", // [8] action://comment2/hot
                    "comment2/intent-dialogue", // [9] action://comment2/intent-dialogue
                    "comment2/intent-hot", // [10] action://comment2/intent-hot
                    "comment2/main", // [11] action://comment2/main
                    "comment2/report", // [12] action://comment2/report
            };
            // Under the -1 root, "folded" is the only nested prefix (-1), and its four leaves
            // carry 3 to 6. For example, comment2 then folded then intent-reply ends at 5, which
            // is CommentDetailFragment.CommentDetailRouteHandler.
            matcher.children = Collections.singletonList(
                    Matcher.of(-1, 0, "comment2",
                            Matcher.of(0, 0, "delete-history"),
                            Matcher.of(1, 0, "detail"),
                            Matcher.of(2, 0, "dialogue"),
                            Matcher.of(-1, 0, "folded",
                                    Matcher.of(3, 0, "comment"),
                                    Matcher.of(4, 0, "intent-comment"),
                                    Matcher.of(5, 0, "intent-reply"),
                                    Matcher.of(6, 0, "reply")
                            ),
                            Matcher.of(7, 0, "holder-page"),
                            Matcher.of(8, 0, "hot"),
                            Matcher.of(9, 0, "intent-dialogue"),
                            Matcher.of(10, 0, "intent-hot"),
                            Matcher.of(11, 0, "main"),
                            Matcher.of(12, 0, "report")
                    )
            );
        }
    }

    // comment/**
    private static class AppSchemeRouteTable extends UriRouteTable {
        public AppSchemeRouteTable() { super("bilibili"); }

        @Override protected final void initRoutes() {
            // Both activities take three or four placeholder segments after the fixed word, and
            // the tree stops at that word.
            targets = new Class[]{
                    com.bilibili.app.comm.comment2.comments.view.CommentDetailActivity.class, // [0] comment/detail/:type/:oid/:commentId
                    com.bilibili.app.comm.comment2.comments.view.CommentFeedListActivity.class, // [1] comment/msg_fold/:type/:oid/:commentId/:cardId
            };
            paths = new String[]{
                    "comment/detail/:type/:oid/:commentId",
                    "comment/msg_fold/:type/:oid/:commentId/:cardId",
            };
            // The root is "comment" with -1; "detail" ends at 0 and "msg_fold" at 1, and nothing
            // below them is a node.
            matcher.children = Collections.singletonList(
                    Matcher.of(-1, 0, "comment",
                            Matcher.of(0, 0, "detail"),
                            Matcher.of(1, 0, "msg_fold")
                    )
            );
        }
    }

}
