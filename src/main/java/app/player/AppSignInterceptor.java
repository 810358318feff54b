package app.player;

import com.bilibili.base.AppHolder;
import com.bilibili.lib.account.BiliAccount;

import java.util.Map;

/**
 * The interceptor of the app's own API host (its absolute x/v2 URLs): the signed link services'
 * parameters and signature (ImSignInterceptor), with the signed-in account's access_key among the
 * signed parameters.
 */
public class AppSignInterceptor extends ImSignInterceptor {

    @Override
    protected void addParams(Map<String, String> params) {
        BiliAccount account = BiliAccount.getInstance(AppHolder.getApplication());
        if (account != null && account.isLoggedIn()) {
            params.put("access_key", account.getAccessKey());
        }
        super.addParams(params);
    }
}
