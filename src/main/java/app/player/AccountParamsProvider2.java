/*
 * Supplies the media resolver with the current account's credentials. It reads the access key, mid
 * and expiry time from the application-wide account and wraps them in an AccessToken.
 */
package app.player;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.media.resolver.params.AccessToken;
import com.bilibili.lib.media.resource.ParamsProvider;

public class AccountParamsProvider2 implements ParamsProvider {

    @Override
    public AccessToken getResolverParams() {
        BiliAccount account = BiliAccount.getInstance(BiliContext.getApplication());
        String accessKey = account.getAccessKey();
        long mid = account.getMid();
        long createTime = account.getExpireTime();
        // The token stays null unless the account reports a valid token, so callers must handle a
        // null result when the user is signed out or the token has expired.
        AccessToken accessToken = null;
        if (account.isTokenValid()) {
            accessToken = AccessToken.create(accessKey, mid, createTime);
        }
        return accessToken;
    }
}
