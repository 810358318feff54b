/*
 * Registers wallet routes for the activity and bilibili schemes, all below a "bilipay" first
 * segment. The constructor puts the activity table at 0 and the bilibili table at 1, and tableOf
 * returns the table whose scheme matches, or null. Both tables map the same paths to
 * MineWalletActivity and BcoinWalletActivity, but with different slot numbers.
 */
package com.bilibili.lib.router;

import com.bilibili.base.ModuleBootstrap;
import com.bilibili.lib.biliwallet.ui.wallet.BcoinRecordActivity;
import com.bilibili.lib.biliwallet.ui.wallet.BcoinWalletActivity;
import com.bilibili.lib.biliwallet.ui.walletv2.MineWalletActivity;

import java.util.Collections;

public final class ModuleBiliwallet extends Module {
    final RouteTable[] routeTables = new RouteTable[2];

    public ModuleBiliwallet() {
        super("biliwallet", -1, (ModuleBootstrap) null);
        routeTables[0] = new ActivityRouteTable();
        routeTables[1] = new BilibiliRouteTable();
    }

    @Override
    protected RouteTable tableOf(String scheme) {
        return "activity".equals(scheme) ? routeTables[0] :
                "bilibili".equals(scheme) ? routeTables[1] : null;

    }

    private static class BilibiliRouteTable extends UriRouteTable {
        public BilibiliRouteTable() {
            super("bilibili");
        }

        @Override
        protected final void initRoutes() {
            targets = new Class[3];
            paths = new String[3];
            // Only the bilibili table has bcoin/record, with the "bcoin" segment as a -1 node.
            // This puts mine_wallet and wallet at slots 1 and 2 here, against 0 and 1 in the
            // activity table.
            targets[0] = BcoinRecordActivity.class;
            paths[0] = "bilipay/bcoin/record";
            targets[1] = MineWalletActivity.class;
            paths[1] = "bilipay/mine_wallet";
            targets[2] = BcoinWalletActivity.class;
            paths[2] = "bilipay/wallet";
            // matcher
            matcher.children = Collections.singletonList(Matcher.of(-1, 0, "bilipay", Matcher.of(-1, 0, "bcoin", Matcher.of(0, 0, "record")), Matcher.of(1, 0, "mine_wallet"), Matcher.of(2, 0, "wallet")));
        }
    }

    private static class ActivityRouteTable extends UriRouteTable {
        public ActivityRouteTable() {
            super("activity");
        }

        @Override
        protected final void initRoutes() {
            // Slot indexes in this table start again at 0. Its matcher leaves must use these
            // numbers, not the bilibili table's.
            targets = new Class[2];
            paths = new String[2];
            targets[0] = MineWalletActivity.class;
            paths[0] = "bilipay/mine_wallet";
            targets[1] = BcoinWalletActivity.class;
            paths[1] = "bilipay/wallet";
            // matcher
            matcher.children = Collections.singletonList(Matcher.of(-1, 0, "bilipay", Matcher.of(0, 0, "mine_wallet"), Matcher.of(1, 0, "wallet")));
        }
    }
}
