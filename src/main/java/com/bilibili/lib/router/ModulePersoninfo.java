/*
 * Declares the "personinfo" module's routes, which exist only under the activity scheme. tableOf
 * returns the single table for "activity" and null for any other scheme, including null. The table
 * maps "personinfo/info" and "personinfo/qrcode" to two activities through a parallel
 * targets/paths pair and a matcher tree.
 */
package com.bilibili.lib.router;

import java.util.Collections;

import tv.danmaku.bili.ui.personinfo.PersonInfoActivity;
import tv.danmaku.bili.ui.personinfo.PersonInfoQRCodeActivity;

public final class ModulePersoninfo extends Module {
    final RouteTable[] routeTables;

    public ModulePersoninfo() {
        super("personinfo", -1, null);
        this.routeTables = new RouteTable[]{new PersoninfoActivityRouteTable()};
    }

    @Override
    protected final RouteTable tableOf(String scheme) {
        return "activity".equals(scheme) ? routeTables[0] : null;
    }

    private static final class PersoninfoActivityRouteTable extends Module.UriRouteTable {

        public PersoninfoActivityRouteTable() {
            super("activity");
        }

        @Override
        protected final void initRoutes() {
            targets = new Class[]{PersonInfoActivity.class,
                    PersonInfoQRCodeActivity.class};
            paths = new String[]{"personinfo/info",
                    "personinfo/qrcode"};
            // "personinfo" carries -1 because it is only a shared prefix. Its children "info" and
            // "qrcode" carry indexes 0 and 1, matching the order of targets and paths.
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "personinfo",
                    Module.BaseRouteTable.Matcher.of(0, 0, "info"),
                    Module.BaseRouteTable.Matcher.of(1, 0, "qrcode")));
        }
    }
}
