/*
 * Router action that tells the caller, as a Boolean, whether the current account is logged in and
 * DraftStore reports drafts for the application context.
 */
package app.player;

import android.content.Context;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.upper.draft.DraftStore;

public class DraftAvailableHandler implements Action {
    @Override
    public Object act(RouteRequest2 joiner) {
        return checkDraftAvailable(joiner);
    }

    public Boolean checkDraftAvailable(RouteRequest2 request) {
        Context context = request.context;
        return isLoggedInWithDraft(context.getApplicationContext());
    }

    private boolean isLoggedInWithDraft(Context context) {
        // The login check runs first, so a logged-out user never causes a draft store lookup.
        return BiliAccount.getInstance(context).isLoggedIn() && DraftStore.getInstance(context).hasDrafts();
    }
}
