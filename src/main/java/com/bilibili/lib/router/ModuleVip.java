/*
 * Declares the vip module's route tables for the activity, action and bilibili schemes, picked by
 * exact scheme name in tableOf, with null for any other. Each initRoutes fills parallel targets
 * and paths arrays and a Matcher tree whose nodes carry the array index of the path ending at that
 * segment, or -1. VipProxyActivity, VipBuyActivity and VipBuyPanelAction each appear under more
 * than one path.
 */
package com.bilibili.lib.router;

import com.bilibili.app.vip.router.VipBuyPanelAction;
import com.bilibili.app.vip.router.VipProxyActivity;
import com.bilibili.app.vip.vip.buy.buypanel.VipBuyActivity;
import com.bilibili.base.ModuleBootstrap;

import java.util.Arrays;
import java.util.Collections;

public final class ModuleVip extends Module {
    final RouteTable[] routeTables = new RouteTable[3];

    public ModuleVip() {
        super("vip", -1, (ModuleBootstrap) null);
        routeTables[0] = new VipActivityRouteTable();
        routeTables[1] = new VipActionRouteTable();
        routeTables[2] = new VipBilibiliRouteTable();
    }

    @Override
    protected RouteTable tableOf(String scheme) {
        return "activity".equals(scheme) ? routeTables[0] :
                "action".equals(scheme) ? routeTables[1] :
                "bilibili".equals(scheme) ? routeTables[2] :
                null;
    }

    private static class VipActivityRouteTable extends UriRouteTable {
        public VipActivityRouteTable() {
            super("activity");
        }

        @Override
        protected final void initRoutes() {
            targets = new Class[2];
            paths = new String[2];
            targets[0] = VipBuyActivity.class;
            paths[0] = "main/vip-buy";
            targets[1] = VipProxyActivity.class;
            paths[1] = "main/vip-main/";
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "main",
                    Module.BaseRouteTable.Matcher.of(0, 0, "vip-buy"), Module.BaseRouteTable.Matcher.of(1, 0, "vip-main")));
        }
    }

    private static class VipActionRouteTable extends UriRouteTable {
        public VipActionRouteTable() {
            super("action");
        }

        @Override
        protected final void initRoutes() {
            targets = new Class[1];
            paths = new String[1];
            // The action and bilibili tables both register vip/freeze-dialog for
            // VipBuyPanelAction.
            targets[0] = VipBuyPanelAction.class;
            paths[0] = "vip/freeze-dialog";
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "vip",
                    Module.BaseRouteTable.Matcher.of(0, 0, "freeze-dialog")));
        }
    }

    private static class VipBilibiliRouteTable extends UriRouteTable {
        public VipBilibiliRouteTable() {
            super("bilibili");
        }

        @Override
        protected final void initRoutes() {
            targets = new Class[4];
            paths = new String[4];
            targets[0] = VipProxyActivity.class;
            // user_center/vip and user_center/vip/buy/:appId share a subtree: the vip node holds
            // index 0 and its buy child holds index 1, and no node stands for the :appId segment.
            paths[0] = "user_center/vip";
            targets[1] = VipBuyActivity.class;
            paths[1] = "user_center/vip/buy/:appId";
            targets[2] = VipProxyActivity.class;
            paths[2] = "vip";
            targets[3] = VipBuyPanelAction.class;
            paths[3] = "vip/freeze-dialog";
            // Here vip is a top-level node holding index 2 with a freeze-dialog child holding 3,
            // so vip and vip/freeze-dialog each end on an indexed node; it is separate from the
            // vip node under user_center.
            matcher.children = Arrays.asList(new Module.BaseRouteTable.Matcher[]{Module.BaseRouteTable.Matcher.of(-1, 0,
                    "user_center",
                    Module.BaseRouteTable.Matcher.of(0, 0, "vip", Module.BaseRouteTable.Matcher.of(1, 0, "buy"))),
                    Module.BaseRouteTable.Matcher.of(2, 0, "vip", Module.BaseRouteTable.Matcher.of(3, 0, "freeze-dialog"))});
        }
    }
}
