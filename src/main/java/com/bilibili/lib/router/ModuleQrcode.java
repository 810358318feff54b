/*
 * Declares the "qrcode" module's routes across the activity, action and bilibili schemes. The
 * activity and bilibili tables both lead to the capture activity, while the action table's two
 * routes go to nested action classes for generating codes and checking the whitelist. tableOf
 * matches the scheme against constants in the same order as the constructor's array and returns
 * null for any other scheme.
 */
package com.bilibili.lib.router;

import com.bilibili.app.qrcode.QRcodeCaptureActivity;
import com.bilibili.app.qrcode.QrcodeGenerator;
import com.bilibili.app.qrcode.QrcodeWhitelist;

import java.util.Arrays;
import java.util.Collections;

public final class ModuleQrcode extends Module {
    final RouteTable[] routeTables;

    public ModuleQrcode() {
        super("qrcode", -1, null);
        this.routeTables = new RouteTable[]{new QrcodeActivityRouteTable(),new QrcodeActionRouteTable(),new QrcodeBilibiliRouteTable()};
    }

    @Override
    protected final RouteTable tableOf(String scheme) {
        // Positions 0, 1 and 2 follow the constructor array: activity, action, bilibili. A null or
        // unknown scheme returns null.
        return "activity".equals(scheme) ? routeTables[0]
                : "action".equals(scheme) ? routeTables[1]
                : "bilibili".equals(scheme) ? routeTables[2] : null;
    }

    private static final class QrcodeBilibiliRouteTable extends Module.UriRouteTable {

        public QrcodeBilibiliRouteTable() {
            super("bilibili");
        }

        @Override
        protected final void initRoutes() {
            targets = new Class[]{QRcodeCaptureActivity.class,
                    QRcodeCaptureActivity.class};
            paths = new String[]{"qrcode",
                    "qrscan"};
            // Two single-segment routes form two root nodes with no prefix node, so Arrays.asList
            // is used. Both indexes lead to QRcodeCaptureActivity, and paths[0] and paths[1] keep
            // the two spellings apart.
            matcher.children = Arrays.asList(
                    Module.BaseRouteTable.Matcher.of(0, 0, "qrcode"),
                    Module.BaseRouteTable.Matcher.of(1, 0, "qrscan"));
        }
    }

    private static final class QrcodeActionRouteTable extends Module.UriRouteTable {

        public QrcodeActionRouteTable() {
            super("action");
        }

        @Override
        protected final void initRoutes() {
            targets = new Class[]{QrcodeGenerator.CreateQrcodeAction.class,
                    QrcodeWhitelist.CheckUrlWhitelistAction.class};
            paths = new String[]{"qrcode/generate",
                    "qrcode/white-list"};
            // "qrcode" is a -1 prefix here. "generate" is 0 and "white-list" is 1, matching the
            // order of the two action classes in targets.
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "qrcode",
                    Module.BaseRouteTable.Matcher.of(0, 0, "generate"),
                    Module.BaseRouteTable.Matcher.of(1, 0, "white-list")));
        }
    }

    private static final class QrcodeActivityRouteTable extends Module.UriRouteTable {

        public QrcodeActivityRouteTable() {
            super("activity");
        }

        @Override
        protected final void initRoutes() {
            // The path "qrcode/scan" gives the activity scheme a third way to reach
            // QRcodeCaptureActivity, in addition to the two bilibili paths.
            targets = new Class[]{QRcodeCaptureActivity.class};
            paths = new String[]{"qrcode/scan"};
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "qrcode",
                    Module.BaseRouteTable.Matcher.of(0, 0, "scan")));
        }
    }
}
