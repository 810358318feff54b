package tv.danmaku.bili.router;

import android.content.Context;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.AccountException;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import app.player.BuvidProvider;
import app.player.HandlerFactory;

/**
 * The signed-in account's data for the other modules and the web pages, through the router's
 * action://main/account/ routes: each answers from the account as it stands, null when no one is
 * signed in.
 */
public final class AccountActions {

    private AccountActions() {
    }

    /** Whether VIP users are shown by the new VIP label, which takes the place of the avatar's VIP badge. */
    public static boolean isNewStyle() {
        return true;
    }

    private static BiliAccount account(RouteRequest2 request) {
        Context context = request != null && request.context != null ? request.context : BiliContext.getApplication();
        return BiliAccount.get(context);
    }

    @Nullable
    private static AccountInfo info(RouteRequest2 request) {
        return account(request).getAccountInfo2();
    }

    public static class AccessKeyAction implements Action<String> {
        @Override
        public String act(RouteRequest2 request) {
            return account(request).getAccessKey();
        }
    }

    public static class GetAvatarAction implements Action<String> {
        @Override
        public String act(RouteRequest2 request) {
            AccountInfo info = info(request);
            return info == null ? null : info.getAvatar();
        }
    }

    public static class GetBuvidAction implements Action<String> {
        @Override
        public String act(RouteRequest2 request) {
            return BuvidProvider.getInstance().resolveBuvid();
        }
    }

    public static class GetMidAction implements Action<Long> {
        @Override
        public Long act(RouteRequest2 request) {
            return account(request).getMid();
        }
    }

    public static class GetUnameAction implements Action<String> {
        @Override
        public String act(RouteRequest2 request) {
            AccountInfo info = info(request);
            return info == null ? null : info.getUserName();
        }
    }

    /** The account as JSON, with "state" 1 when signed in and 0 (and nothing else) when not. */
    public static class GetUserInfoAction implements Action<String> {
        @Override
        public String act(RouteRequest2 request) {
            AccountInfo info = info(request);
            JSONObject json = info == null ? new JSONObject() : (JSONObject) JSON.toJSON(info);
            json.put("state", info == null ? 0 : 1);
            return json.toJSONString();
        }
    }

    /** The older pages' form: the account as JSON, null when no one is signed in. */
    public static class GetUserInfoLegacyAction implements Action<String> {
        @Override
        public String act(RouteRequest2 request) {
            AccountInfo info = info(request);
            return info == null ? null : JSON.toJSONString(info);
        }
    }

    public static class IsNewVipLabelAction implements Action<Boolean> {
        @Override
        public Boolean act(RouteRequest2 request) {
            return isNewStyle();
        }
    }

    /** A page changed the account (name, avatar...): its info is fetched again, off the main thread. */
    public static class UpdateUserInfoAction implements Action<Void> {
        @Override
        public Void act(RouteRequest2 request) {
            final BiliAccount account = account(request);
            if (account.isLoggedIn()) {
                HandlerFactory.execute(2, () -> {
                    try {
                        account.refreshAccountInfo();
                    } catch (AccountException ignored) {
                        // the cached info stays
                    }
                });
            }
            return null;
        }
    }
}
