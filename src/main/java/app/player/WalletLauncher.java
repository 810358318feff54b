/*
 * Opens the wallet route through the global Router with the given context, passing the current
 * account's access key as the accessKey extra.
 */
package app.player;

import android.content.Context;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;

public class WalletLauncher {
    public static void openWalletPage(Context context) {
        Router.getGlobal()
                .withContext(context)
                .withExtra("accessKey", BiliAccount.getInstance(context).getAccessKey())
                .open("activity://bilipay/mine_wallet");
    }
}
