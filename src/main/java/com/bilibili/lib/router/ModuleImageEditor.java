/*
 * Registers the "imageEditor" module with a single "activity" table that routes
 * "bplus/imageEditor/" to ImageEditorActivity; tableOf returns null for any other table name.
 */
package com.bilibili.lib.router;

import com.bilibili.base.ModuleBootstrap;
import com.bilibili.bplus.imageeditor.ImageEditorActivity;

import java.util.Collections;

public final class ModuleImageEditor extends Module {
    final RouteTable[] routeTables = new RouteTable[1];

    public ModuleImageEditor() {
        // The null third argument is cast to ModuleBootstrap, which fixes the parameter type it is
        // passed as.
        super("imageEditor", -1, (ModuleBootstrap) null);
        routeTables[0] = new ImageEditorActivityRouteTable();
    }

    @Override protected RouteTable tableOf(String name) {
        return "activity".equals(name) ? routeTables[0] : null;
    }

    private static class ImageEditorActivityRouteTable extends UriRouteTable {
        public ImageEditorActivityRouteTable() {
            super("activity");
        }

        @Override protected final void initRoutes() {
            this.targets = new Class[1];
            this.paths = new String[1];
            this.targets[0] = ImageEditorActivity.class;
            this.paths[0] = "bplus/imageEditor/";
            // "bplus" is an inner node (-1, no entry), and "imageEditor" below it carries slot 0,
            // the only slot in the arrays.
            this.matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "bplus", Module.BaseRouteTable.Matcher.of(0, 0, "imageEditor")));
        }
    }
}
