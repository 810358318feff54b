package com.mall.ui.mine;

import app.player.ApiCall;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.account.model.VipUserInfo;
import com.mall.base.BasePresenter;
import com.mall.base.SafeCallback;
import com.mall.base.context.MallContext;
import com.mall.domain.mine.MineDataBean;
import com.mall.domain.mine.MineDataLoader;
import com.mall.domain.mine.UserInfo;

/**
 * The mine page's presenter: the signed-in user's head from the account, and the page's icons, notice
 * and banner from the server (the last answer kept, the built-in icons before any).
 */
public class MinePresenterImpl extends BasePresenter implements MineContract.MinePresenter {
    private final MineContract.MineView view;
    private final MineDataLoader loader;
    private ApiCall<?> pendingCall;

    public MinePresenterImpl(MineContract.MineView view) {
        super(view);
        this.view = view;
        this.loader = new MineDataLoader(true);
        view.showData(this);
    }

    /** State 0: the page is there and its answers are delivered (see SafeCallback; the order presenters likewise). */
    @Override
    public void attach() {
        setInactive();
    }

    /** State 1: the page is gone; its answers are dropped. */
    @Override
    public void detach() {
        setActive();
        cancelPending();
    }

    /** The kept data again (after a sign-in: the cache or the built-in icons), without the server. */
    @Override
    public void refreshData() {
        loader.refreshCache();
    }

    /** Asks the server for the page's data; a pull restarts a load that runs, a return to the page leaves it. */
    @Override
    public void setRefreshEnabled(boolean pulled) {
        if (pendingCall != null) {
            if (!pulled) {
                return;
            }
            cancelPending();
        }
        pendingCall = loader.loadMineData(new SafeCallback<MineDataBean>(this) {
            @Override
            public void onSuccess2(MineDataBean data) {
                pendingCall = null;
                view.hideLoading();
                view.onRefreshDone();
            }

            @Override
            public void onError(Throwable error) {
                pendingCall = null;
                view.hideLoading();
                view.onRefreshDone();
            }
        });
    }

    @Override
    public UserInfo getUserInfo() {
        UserInfo userInfo = new UserInfo();
        BiliAccount account = BiliAccount.getInstance(MallContext.getInstance().getApplication());
        AccountInfo info = account.isLoggedIn() ? account.getAccountInfo2() : null;
        userInfo.isLogin = info != null;
        if (info != null) {
            userInfo.userName = info.getUserName();
            userInfo.avtarUrl = info.getAvatar();
            userInfo.userSign = info.getSignature();
            userInfo.level = Math.max(0, Math.min(6, info.getLevel()));
            VipUserInfo vip = info.getVipInfo();
            userInfo.isVip = vip != null && vip.isEffectiveVip();
            userInfo.vipLabelUrl = vip != null ? vip.getLabelPath() : null;
        }
        return userInfo;
    }

    @Override
    public MineDataBean getMineData() {
        return loader.getMineData();
    }

    /** A picked icon, notice or banner: the page opens its link. */
    @Override
    public void onTextSelected(String url) {
        view.showToast(url);
    }

    private void cancelPending() {
        if (pendingCall != null) {
            pendingCall.cancel();
            pendingCall = null;
        }
    }
}
