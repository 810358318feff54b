/*
 * Declares the "playSet" module's routes in two tables. The activity table opens the create and
 * edit screens, and the bilibili table has one playlist route. tableOf picks a table by comparing
 * the scheme string and returns null for anything else. In each table, a matcher node's index
 * selects the entry at the same position in targets and paths.
 */
package com.bilibili.lib.router;

import app.player.FavoritePlaylistActivity;

import com.bilibili.playset.editor.PlaySetCreateActivity;
import com.bilibili.playset.editor.PlaySetEditorActivity;

import java.util.Collections;

public final class ModulePlaySet extends Module {
    final RouteTable[] routeTables;

    public ModulePlaySet() {
        super("playSet", -1, null);
        this.routeTables = new RouteTable[]{new PlaySetActivityRouteTable(),new PlaySetBilibiliRouteTable()};
    }

    @Override
    protected final RouteTable tableOf(String scheme) {
        // Index 0 is the activity table and index 1 is the bilibili table, following the
        // constructor's array order. A null scheme matches neither test and yields null.
        return "activity".equals(scheme) ? routeTables[0] : "bilibili".equals(scheme) ? routeTables[1] : null;
    }

    private static final class PlaySetActivityRouteTable extends Module.UriRouteTable {

        public PlaySetActivityRouteTable() {
            super("activity");
        }

        @Override
        protected final void initRoutes() {
            targets = new Class[]{PlaySetCreateActivity.class,
                    PlaySetEditorActivity.class};
            paths = new String[]{"playset/box/create",
                    "playset/box/edit"};
            // "playset" and "box" are -1 prefix nodes. The two leaves share the "box" parent and
            // carry 0 (create) and 1 (edit), in the same order as targets and paths.
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "playset",
                    Module.BaseRouteTable.Matcher.of(-1, 0, "box",
                            Module.BaseRouteTable.Matcher.of(0, 0, "create"),
                            Module.BaseRouteTable.Matcher.of(1, 0, "edit"))));
        }
    }

    private static final class PlaySetBilibiliRouteTable extends Module.UriRouteTable {

        public PlaySetBilibiliRouteTable() {
            super("bilibili");
        }

        @Override
        protected final void initRoutes() {
            targets = new Class[]{FavoritePlaylistActivity.PlaylistRoute.class};
            paths = new String[]{"main/favorite/playlist"};
            // Three nested nodes spell "main/favorite/playlist", and only the last one carries an
            // index (0). The target is a nested route class of FavoritePlaylistActivity rather
            // than the activity itself.
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "main",
                    Module.BaseRouteTable.Matcher.of(-1, 0, "favorite",
                            Module.BaseRouteTable.Matcher.of(0, 0, "playlist"))));
        }
    }
}
