/*
 * Declares the "rechargePay" module's routes. The activity table opens the recharge and
 * recharge-switch screens, and the action table sends two report paths to handler classes. tableOf
 * returns the table at the array position that matches the scheme and null otherwise. In both
 * tables, matcher indexes refer to the same positions in targets and paths.
 */
package com.bilibili.lib.router;

import app.player.MovieReportHandler;
import app.player.WalletReportHandler;

import com.bilibili.lib.pay.recharge.RechargePayActivity;
import com.bilibili.lib.pay.recharge.RechargeSwitchActivity;

import java.util.Arrays;
import java.util.Collections;

public final class ModuleRechargePay extends Module {
    final RouteTable[] routeTables;

    public ModuleRechargePay() {
        super("rechargePay", -1, null);
        this.routeTables = new RouteTable[]{new RechargePayActivityRouteTable(),new RechargePayActionRouteTable()};
    }

    @Override
    protected final RouteTable tableOf(String scheme) {
        // activity maps to 0 and action maps to 1, which is the order the constructor fills
        // routeTables. Any other scheme gets null.
        return "activity".equals(scheme) ? routeTables[0] : "action".equals(scheme) ? routeTables[1] : null;
    }

    private static final class RechargePayActionRouteTable extends Module.UriRouteTable {

        public RechargePayActionRouteTable() {
            super("action");
        }

        @Override
        protected final void initRoutes() {
            targets = new Class[]{MovieReportHandler.class,
                    WalletReportHandler.class};
            paths = new String[]{"movie/buy/mta/report",
                    "recharge/mta/report"};
            // Two separate roots, "movie" and "recharge", both end in "mta/report". Each "report"
            // leaf carries its own index (0 under movie/buy/mta, 1 under recharge/mta), so the
            // full chain of parents, not the last segment, decides which handler is reached. Every
            // node above a leaf is a -1 prefix.
            matcher.children = Arrays.asList(
                    Module.BaseRouteTable.Matcher.of(-1, 0, "movie",
                            Module.BaseRouteTable.Matcher.of(-1, 0, "buy",
                                    Module.BaseRouteTable.Matcher.of(-1, 0, "mta",
                                            Module.BaseRouteTable.Matcher.of(0, 0, "report")))),
                    Module.BaseRouteTable.Matcher.of(-1, 0, "recharge",
                            Module.BaseRouteTable.Matcher.of(-1, 0, "mta",
                                    Module.BaseRouteTable.Matcher.of(1, 0, "report"))));
        }
    }

    private static final class RechargePayActivityRouteTable extends Module.UriRouteTable {

        public RechargePayActivityRouteTable() {
            super("activity");
        }

        @Override
        protected final void initRoutes() {
            targets = new Class[]{RechargePayActivity.class,
                    RechargeSwitchActivity.class};
            paths = new String[]{"pay/recharge",
                    "pay/recharge_switch"};
            // "recharge" and "recharge_switch" are sibling leaves under the -1 "pay" prefix, with
            // indexes 0 and 1.
            matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(-1, 0, "pay",
                    Module.BaseRouteTable.Matcher.of(0, 0, "recharge"),
                    Module.BaseRouteTable.Matcher.of(1, 0, "recharge_switch")));
        }
    }
}
