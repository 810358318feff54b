/*
 * Declares the "relation" module's routes. The action table holds seven paths under "relation/"
 * that lead to router and handler classes, and the activity table holds one path that opens the
 * blacklist activity. tableOf selects a table by scheme string and returns null for schemes it
 * does not list. The same path "relation/blacklist" is present in both tables with different
 * targets, so the scheme alone decides which one is used.
 */
package com.bilibili.lib.router;

import app.player.AttentionLimitHelper;

import com.bilibili.relation.RelationRouters;
import com.bilibili.relation.blacklist.BlackListActivity;

import java.util.Collections;

public final class ModuleRelation extends Module {
    final RouteTable[] routeTables;

    public ModuleRelation() {
        super("relation", -1, null);
        this.routeTables = new RouteTable[]{new RelationActivityRouteTable(),new RelationActionRouteTable()};
    }

    @Override
    protected final RouteTable tableOf(String scheme) {
        // activity maps to 0 and action maps to 1, following the constructor's array order. A null
        // scheme yields null.
        return "activity".equals(scheme) ? routeTables[0] : "action".equals(scheme) ? routeTables[1] : null;
    }

    private static final class RelationActionRouteTable extends Module.UriRouteTable {

        public RelationActionRouteTable() {
            super("action");
        }

        @Override
        protected final void initRoutes() {
            // Seven classes at indexes 0 to 6, in the same order as the seven paths. Index 1 is
            // the action-scheme handler for "relation/blacklist", separate from the activity
            // table's BlackListActivity.
            targets = new Class[]{com.bilibili.relation.RelationRouters.FollowActionRouter.class,
                    RelationRouters.BlockRouter.class,
                    RelationRouters.AttentionGroupRouter.class,
                    RelationRouters.FansRouter.class,
                    RelationRouters.FollowRouter.class,
                    AttentionLimitHelper.AnswerRouteHandler.class,
                    AttentionLimitHelper.LimitRouteHandler.class};
            paths = new String[]{"relation/attention",
                    "relation/blacklist",
                    "relation/group-dialog",
                    "relation/h5-fans",
                    "relation/h5-follow",
                    "relation/limit-request-code",
                    "relation/max-limited"};
            // Every route is a direct child of the -1 "relation" prefix, in alphabetical order.
            // Each child's index equals its position in targets and paths, so inserting a route in
            // the middle means renumbering the nodes that follow it.
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "relation",
                    Module.BaseRouteTable.Matcher.of(0, 0, "attention"),
                    Module.BaseRouteTable.Matcher.of(1, 0, "blacklist"),
                    Module.BaseRouteTable.Matcher.of(2, 0, "group-dialog"),
                    Module.BaseRouteTable.Matcher.of(3, 0, "h5-fans"),
                    Module.BaseRouteTable.Matcher.of(4, 0, "h5-follow"),
                    Module.BaseRouteTable.Matcher.of(5, 0, "limit-request-code"),
                    Module.BaseRouteTable.Matcher.of(6, 0, "max-limited")));
        }
    }

    private static final class RelationActivityRouteTable extends Module.UriRouteTable {

        public RelationActivityRouteTable() {
            super("activity");
        }

        @Override
        protected final void initRoutes() {
            // Under the activity scheme, "relation/blacklist" opens BlackListActivity. The action
            // table maps the same path to a router class instead.
            targets = new Class[]{BlackListActivity.class};
            paths = new String[]{"relation/blacklist"};
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "relation",
                    Module.BaseRouteTable.Matcher.of(0, 0, "blacklist")));
        }
    }
}
