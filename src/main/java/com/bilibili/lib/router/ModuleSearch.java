/*
 * Registers the search module's URI routes. The constructor builds one route table per scheme, and
 * tableOf picks a table by the scheme string. Each table's initRoutes fills two parallel arrays,
 * targets and paths, and builds a segment tree whose nodes point back into those arrays by index.
 * For example, scheme "bilibili" with path search/converge selects routeTables[2], then walks the
 * search node and then the converge node to index 3, which is SearchConvergeActivity. Schemes
 * other than activity, action and bilibili get no table.
 */
package com.bilibili.lib.router;

import app.player.BangumiGridActivity;
import app.player.BangumiHorizontalActivity;
import app.player.SearchResultFragment4;
import app.player.SearchResultRoutesUp;

import com.bilibili.base.ModuleBootstrap;
import com.bilibili.search.BiliMainSearchActivityProxyForRouter;
import com.bilibili.search.converge.SearchConvergeActivity;
import com.bilibili.search.prefetch.SearchEasterEggHelper;

import java.util.Arrays;
import java.util.Collections;

public final class ModuleSearch extends Module {
    /**
     * One table per scheme. The slot order must agree with the string checks in tableOf, because
     * that method hands out tables by fixed index.
     */
    final RouteTable[] routeTables;

    public ModuleSearch() {
        super("search", -1, (ModuleBootstrap) null);
        routeTables = new RouteTable[3];
        routeTables[0] = new SearchActivityTable();
        routeTables[1] = new SearchActionTable();
        routeTables[2] = new SearchBilibiliTable();
    }

    @Override
    protected RouteTable tableOf(String scheme) {
        // The literal comes first in each equals call, so a null scheme gets null back instead of
        // throwing. Any unlisted scheme also yields null.
        return "activity".equals(scheme) ?
                routeTables[0] : "action".equals(scheme) ?
                routeTables[1] : "bilibili".equals(scheme) ?
                routeTables[2] : null;
    }

    private static class SearchActivityTable extends UriRouteTable {
        public SearchActivityTable() {
            super("activity");
        }

        @Override
        protected final void initRoutes() {
            // Slot i of targets and slot i of paths describe the same route. The matcher node
            // built with first argument i is where that route's segments end, so both arrays and
            // the tree must change together.
            targets = new Class[1];
            paths = new String[1];
            targets[0] = BiliMainSearchActivityProxyForRouter.class;
            paths[0] = "main/stardust-search";

            // The main node carries -1, so main alone reaches no route; only main/stardust-search
            // reaches entry 0.
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "main",
                    Module.BaseRouteTable.Matcher.of(0, 0, "stardust-search")
            ));
        }
    }

    private static class SearchActionTable extends UriRouteTable {
        public SearchActionTable() {
            super("action");
        }

        @Override
        protected final void initRoutes() {

            targets = new Class[3];
            paths = new String[3];
            targets[0] = SearchEasterEggHelper.EasterEggRouteHandler.class;
            paths[0] = "search/easter_egg_config_update";
            targets[1] = SearchResultFragment4.SearchRouteHandler.class;
            paths[1] = "search-result/all";
            targets[2] = SearchResultRoutesUp.SearchResultUpUserActivity.class;
            paths[2] = "search-result/upuser";

            // This table has two top-level branches. Indexes 1 and 2 are siblings under
            // search-result, so search-result/all and search-result/upuser each end at their own
            // entry.
            matcher.children = Arrays.asList(
                    Module.BaseRouteTable.Matcher.of(-1, 0, "search",
                            Module.BaseRouteTable.Matcher.of(0, 0, "easter_egg_config_update")
                    ),
                    Module.BaseRouteTable.Matcher.of(-1, 0, "search-result",
                            Module.BaseRouteTable.Matcher.of(1, 0, "all"),
                            Module.BaseRouteTable.Matcher.of(2, 0, "upuser")
                    )
            );
        }
    }

    private static class SearchBilibiliTable extends UriRouteTable {
        public SearchBilibiliTable() {
            super("bilibili");
        }

        @Override
        protected final void initRoutes() {

            targets = new Class[4];
            paths = new String[4];
            targets[0] = BiliMainSearchActivityProxyForRouter.class;
            paths[0] = "search";
            targets[1] = BangumiGridActivity.class;
            // The :id segment appears only in the path text. In the tree below, the grid node
            // (index 1) is a leaf and has no child node for it.
            paths[1] = "search/bangumi-episodes/grid/:id";
            targets[2] = BangumiHorizontalActivity.class;
            paths[2] = "search/bangumi-episodes/horizontal/:id";
            targets[3] = SearchConvergeActivity.class;
            paths[3] = "search/converge/:cardId";

            // The root search node carries index 0 rather than -1, so bare "search" is a route in
            // its own right, and its children add deeper routes. For example,
            // search/bangumi-episodes/horizontal walks search (0), bangumi-episodes (-1) and
            // horizontal (2), ending at BangumiHorizontalActivity.
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(0, 0, "search",
                    Module.BaseRouteTable.Matcher.of(-1, 0, "bangumi-episodes",
                            Module.BaseRouteTable.Matcher.of(1, 0, "grid"),
                            Module.BaseRouteTable.Matcher.of(2, 0, "horizontal")
                    ),
                    Module.BaseRouteTable.Matcher.of(3, 0, "converge")
            ));
        }
    }
}
