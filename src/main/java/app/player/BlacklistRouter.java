/*
 * Asks the global router for a blacklist action bound to the current account's access key, and
 * runs it in the background. The action either blocks or unblocks the user identified by mid.
 */
package app.player;

import android.content.Context;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;

import java.util.concurrent.Callable;

import bolts.Task;

public final class BlacklistRouter {

    public static Task<Void> updateBlacklist(Context context, long mid, int operate, boolean block) {
        // The mapping is inverted: blocking sends action 0 and unblocking sends action 1.
        int action = block ? 0 : 1;
        Callable<Void> updateTask = (Callable<Void>) Router.getGlobal().withContext(context)
                .withExtra("access_key", BiliAccount.getInstance(context).getAccessKey())
                .withExtra("mid", mid)
                .withExtra("from", operate)
                .withExtra("action", action)
                .open("action://relation/blacklist");
        // When the router returns no callable, the caller gets null rather than a Task. Callers
        // must therefore null-check the result before chaining on it.
        return updateTask == null ? null : Task.callInBackground(updateTask);
    }
}
