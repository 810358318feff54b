/*
 * Registers the "imagepicker" module with two tables, "activity" and "action", which the
 * constructor creates and tableOf picks by name. Both tables route "main/local-viewer", but to
 * different classes: the activity table to LocalViewerActivity and the action table to its nested
 * BundleRouteHandler. The table name chosen therefore decides which target the same path yields.
 */
package com.bilibili.lib.router;

import com.bilibili.app.imagepicker.LocalViewerActivity;
import com.bilibili.app.imagepicker.PickerActivity;
import com.bilibili.app.imagepicker.PickerRouteHandler;
import com.bilibili.base.ModuleBootstrap;

import java.util.Collections;

public final class ModuleImagepicker extends Module {
    final RouteTable[] routeTables = new RouteTable[2];

    public ModuleImagepicker() {
        super("imagepicker", -1, (ModuleBootstrap) null);
        routeTables[0] = new ImagepickerActivityRouteTable();
        routeTables[1] = new ImagepickerActionRouteTable();
    }

    @Override protected RouteTable tableOf(String name) {
        // Slot 0 holds the activity table and slot 1 the action table, matching the construction
        // order; any other name, or null, gives null.
        return "activity".equals(name) ? routeTables[0] : "action".equals(name) ? routeTables[1] : null;
    }

    private static class ImagepickerActionRouteTable extends UriRouteTable {
        public ImagepickerActionRouteTable() {
            super("action");
        }

        @Override protected final void initRoutes() {
            this.targets = new Class[3];
            this.paths = new String[3];
            this.targets[0] = LocalViewerActivity.BundleRouteHandler.class;
            this.paths[0] = "main/local-viewer";
            this.targets[1] = PickerActivity.PickAction.class;
            this.paths[1] = "main/picker";
            this.targets[2] = PickerRouteHandler.class;
            this.paths[2] = "main/picker-media-intent";
            // All three entries hang under one inner "main" node (-1), and leaf numbers 0, 1 and 2
            // match the array slots. "picker" and "picker-media-intent" are distinct sibling
            // segments, each with its own slot.
            this.matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "main", Module.BaseRouteTable.Matcher.of(0, 0, "local-viewer"), Module.BaseRouteTable.Matcher.of(1, 0, "picker"), Module.BaseRouteTable.Matcher.of(2, 0, "picker-media-intent")));
        }
    }

    private static class ImagepickerActivityRouteTable extends UriRouteTable {
        public ImagepickerActivityRouteTable() {
            super("activity");
        }

        @Override protected final void initRoutes() {
            this.targets = new Class[1];
            this.paths = new String[1];
            this.targets[0] = LocalViewerActivity.class;
            this.paths[0] = "main/local-viewer";
            // This tree has the same shape as the action table's first branch, but slot 0 here
            // points at LocalViewerActivity itself.
            this.matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "main", Module.BaseRouteTable.Matcher.of(0, 0, "local-viewer")));
        }
    }
}
