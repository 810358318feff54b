/*
 * Registers the "column" module's routes for two URI schemes. The constructor places the action
 * table in slot 0 and the bilibili table in slot 1, and tableOf maps a scheme string to that slot
 * or to null. Each table's initRoutes fills parallel targets and paths arrays and a matcher tree
 * whose nodes carry the index of the route they end at, or -1 for a prefix-only segment. The
 * bilibili routes include placeholder segments such as :cvId that the tree does not list.
 */
package com.bilibili.lib.router;

import com.bilibili.lib.router.Module.BaseRouteTable.Matcher;

import java.util.Arrays;

public final class ModuleColumn extends Module {
    /**
     * tableOf reads slot 0 for "action" and slot 1 for "bilibili", so the constructor must fill
     * them in the same order.
     */
    final RouteTable[] routeTables = new RouteTable[2];
    public ModuleColumn() {
        // The base constructor receives a new ColumnAppInitializer as its third argument, built
        // each time a ModuleColumn is created.
        super("column", -1, new com.bilibili.column.base.ColumnAppInitializer());
        routeTables[0] = new ActionRouteTable();
        routeTables[1] = new AppSchemeRouteTable();
    }

    @Override
    protected RouteTable tableOf(String scheme) {
        if ("action".equals(scheme)) {
            return routeTables[0];
        } else if ("bilibili".equals(scheme)) {
            return routeTables[1];
        }
        // Any other scheme, including null, returns null.
        return null;
    }

    // action://article/**, action://column/**, action://search-result/**
    private static class ActionRouteTable extends UriRouteTable {
        public ActionRouteTable() { super("action"); }

        @Override protected final void initRoutes() {
            // Some handlers serve two routes: ColumnSpaceRouteHandler at 0 and 6, and
            // ColumnPreloadAction at 3 and 7. A change to either class therefore affects both
            // paths.
            targets = new Class[]{
                    app.player.ColumnSpaceFragment.ColumnSpaceRouteHandler.class,                                     // [0] article/column-author-space-fragment
                    com.bilibili.column.ui.manager.draft.ColumnDraftFragment.ColumnDraftRouteHandler.class,    // [1] article/column-manager-draft-fragment
                    com.bilibili.column.ui.manager.ColumnManagerFragment.ColumnManagerRouter.class,            // [2] article/column-manager-fragment
                    app.player.ColumnPreloadAction.class,                                                             // [3] article/preload/v2
                    com.bilibili.column.ui.report.ReportFragment.ReportRouteAction.class,                      // [4] article/report/column-report-fragment
                    app.player.ColumnHelperAction.class,                                                              // [5] article/start-preload
                    app.player.ColumnSpaceFragment.ColumnSpaceRouteHandler.class,                                     // [6] column/column-author-space
                    app.player.ColumnPreloadAction.class,                                                             // [7] column/column-preload
                    com.bilibili.column.ui.search.result.SearchResultColumnFragment.ColumnSearchRouteHandler.class, // [8] search-result/column
            };
            // Paths 0, 1, 2, 4 and 6 end in a slash, while the matcher nodes below keep only the
            // bare names.
            paths = new String[]{
                    "article/column-author-space-fragment/", // [0] action://article/column-author-space-fragment
                    "article/column-manager-draft-fragment/", // [1] action://article/column-manager-draft-fragment
                    "article/column-manager-fragment/", // [2] action://article/column-manager-fragment
                    "article/preload/v2", // [3] action://article/preload/v2
                    "article/report/column-report-fragment/", // [4] action://article/report/column-report-fragment
                    "article/start-preload", // [5] action://article/start-preload
                    "column/column-author-space/", // [6] action://column/column-author-space
                    "column/column-preload", // [7] action://column/column-preload
                    "search-result/column", // [8] action://search-result/column
            };
            // There are three roots, all -1. Deeper paths nest: "article" then "preload" then "v2"
            // ends at 3, and "article" then "report" then "column-report-fragment" ends at 4. The
            // middle nodes "preload" and "report" carry -1. "column" appears both as a root here
            // and as the leaf under "search-result" (index 8), each on its own branch.
            matcher.children = Arrays.asList(
                    Matcher.of(-1, 0, "article",
                            Matcher.of(0, 0, "column-author-space-fragment"),
                            Matcher.of(1, 0, "column-manager-draft-fragment"),
                            Matcher.of(2, 0, "column-manager-fragment"),
                            Matcher.of(-1, 0, "preload",
                                    Matcher.of(3, 0, "v2")
                            ),
                            Matcher.of(-1, 0, "report",
                                    Matcher.of(4, 0, "column-report-fragment")
                            ),
                            Matcher.of(5, 0, "start-preload")
                    ),
                    Matcher.of(-1, 0, "column",
                            Matcher.of(6, 0, "column-author-space"),
                            Matcher.of(7, 0, "column-preload")
                    ),
                    Matcher.of(-1, 0, "search-result",
                            Matcher.of(8, 0, "column")
                    )
            );
        }
    }

    // article/**, column/favorite/**
    private static class AppSchemeRouteTable extends UriRouteTable {
        public AppSchemeRouteTable() { super("bilibili"); }

        @Override protected final void initRoutes() {
            // Entries 0 to 5 have paths ending in a placeholder (:cvId, :categoryId, :id, :rankId,
            // :listId), except editor at 2.
            targets = new Class[]{
                    com.bilibili.column.ui.detail.ColumnDetailActivity.class, // [0] article/:cvId
                    com.bilibili.column.ui.home.ColumnHomeActivity.class, // [1] article/category/:categoryId
                    com.bilibili.column.ui.upper.ColumnArticleEditActivity.class, // [2] article/editor
                    com.bilibili.column.ui.hotspot.ColumnHotspotDetailActivity.class, // [3] article/hotspots/:id
                    com.bilibili.column.ui.rank.ColumnRankCategoryActivity.class, // [4] article/rank/:rankId
                    com.bilibili.column.ui.articlelist.ColumnArticleListActivity.class, // [5] article/readlist/:listId
                    app.player.FavoriteListFragment.FavoriteRouteFactory.class, // [6] column/favorite/article
            };
            paths = new String[]{
                    "article/:cvId/",
                    "article/category/:categoryId/",
                    "article/editor/",
                    "article/hotspots/:id",
                    "article/rank/:rankId/",
                    "article/readlist/:listId",
                    "column/favorite/article",
            };
            // The "article" node carries 0 for "article/:cvId/" and has children for the fixed
            // second segments. Placeholder segments get no node, so for example
            // "article/rank/:rankId/" appears in the tree only as the chain down to "rank", index
            // 4. Only "column" then "favorite" then "article" ends at 6.
            matcher.children = Arrays.asList(
                    Matcher.of(0, 0, "article",
                            Matcher.of(1, 0, "category"),
                            Matcher.of(2, 0, "editor"),
                            Matcher.of(3, 0, "hotspots"),
                            Matcher.of(4, 0, "rank"),
                            Matcher.of(5, 0, "readlist")
                    ),
                    Matcher.of(-1, 0, "column",
                            Matcher.of(-1, 0, "favorite",
                                    Matcher.of(6, 0, "article")
                            )
                    )
            );
        }
    }

}
