/*
 * Declares the action-scheme routes of the UriResolver module; tableOf returns its single table
 * for "action" and null for any other scheme. The table gives two paths each to two action
 * classes, so the same actions answer under both the main and the uriresolver prefixes.
 */
package com.bilibili.lib.router;

import app.player.UriResolveAction;
import app.player.UriStartAction;

import com.bilibili.base.ModuleBootstrap;

import java.util.Arrays;

public final class ModuleUriResolver extends Module {

    final RouteTable[] routeTables = new RouteTable[1];

    public ModuleUriResolver() {
        super("UriResolver", -1, (ModuleBootstrap) null);
        routeTables[0] = new UriResolverActionTable();
    }

    @Override
    protected RouteTable tableOf(String scheme) {
        return "action".equals(scheme) ? routeTables[0]  :
                null;
    }

    private static class UriResolverActionTable extends UriRouteTable {
        public UriResolverActionTable() {
            super("action");
        }

        @Override
        protected final void initRoutes() {
            // Indexes 0 and 2 both hold UriResolveAction and 1 and 3 both hold UriStartAction;
            // each leaf matcher below points at one of these indexes.
            targets = new Class[4];
            paths = new String[4];
            targets[0] = UriResolveAction.class;
            paths[0] = "main/intent-resolver/";
            targets[1] = UriStartAction.class;
            paths[1] = "main/uri-resolver/";
            targets[2] = UriResolveAction.class;
            paths[2] = "uriresolver/intent/";
            targets[3] = UriStartAction.class;
            paths[3] = "uriresolver/start-activity/";
            // Both top nodes carry -1 because no path ends at main or uriresolver alone.
            matcher.children = Arrays.asList(new Module.BaseRouteTable.Matcher[]{Module.BaseRouteTable.Matcher.of(-1, 0, "main",
                    Module.BaseRouteTable.Matcher.of(0, 0, "intent-resolver"),
                    Module.BaseRouteTable.Matcher.of(1, 0, "uri-resolver")),
                    Module.BaseRouteTable.Matcher.of(-1, 0, "uriresolver",
                    Module.BaseRouteTable.Matcher.of(2, 0, "intent"),
                    Module.BaseRouteTable.Matcher.of(3, 0, "start-activity"))});
        }
    }
}
