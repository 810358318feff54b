/*
 * Answers UserAccount queries from the account's login state, the cached mine info in
 * MineInfoManager and an answer-count store built from the fragment's activity. isSuspended is
 * derived from isLoggedIn, and logout and refresh do nothing.
 */
package app.player;

import android.content.Context;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.OfficialVerify;

import tv.danmaku.bili.ui.answer.AnswerCountStore;
import tv.danmaku.bili.ui.main2.MineInfoManager;
import tv.danmaku.bili.ui.main2.api.AccountMine;
import tv.danmaku.bili.ui.main2.ToolbarBaseFragment;

public class MineBadgeProvider implements UserAccount {

    private Context context;
    private AnswerCountStore answerChecker;

    /**
     * context is taken from fragment.getActivity(), so build this while the fragment is attached
     * to an activity.
     */
    public MineBadgeProvider(ToolbarBaseFragment fragment) {
        context = fragment.getActivity();
        answerChecker = new AnswerCountStore(context);
    }

    @Override
    public boolean isLoggedIn() {
        // True only when the account is logged in, mine info is loaded, it is not a formal account
        // and answerChecker.canAnswer() holds. Any of these missing gives false.
        boolean result = false;
        if (BiliAccount.getInstance(context).isLoggedIn()) {
            AccountMine info = MineInfoManager.getInstance().getMine();
            if (info != null && !info.isFormalAccount() && answerChecker.canAnswer()){
                result = true;
            }
        }

        return result;
    }

    @Override
    public boolean isSuspended() {
        // True once MineInfoManager reports ready and isLoggedIn is false.
        boolean done = MineInfoManager.getInstance().isReady();
        return !isLoggedIn() && done;
    }

    @Override
    public String getUserName() {
        AccountMine info = MineInfoManager.getInstance().getMine();
        // Returns the mine info's face field, or null while no mine info is loaded.
        return info != null ? info.face  : null;
    }

    @Override
    public OfficialVerify getOfficialVerify() {
        AccountMine info = MineInfoManager.getInstance().getMine();
        return info != null ? info.officialVerify  : null;
    }

    @Override
    public void logout() {

    }

    @Override
    public void refresh() {

    }
}
