/*
 * Supplies the account access token to media resolution: it reads the account singleton for the
 * application and returns the key, user id and expiry, or null when the token is not valid.
 */
package app.player;

import com.bilibili.base.AppHolder;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.media.resolver.params.AccessToken;
import com.bilibili.lib.media.resource.ParamsProvider;

/**
 * 提供已登录用户的访问令牌
 */
public class AccountParamsProvider implements ParamsProvider {
    @Override
    public AccessToken getResolverParams() {
        final BiliAccount account = BiliAccount.getInstance(AppHolder.getApplication());
        final String token = account.getAccessKey(); //令牌
        final long uid = account.getMid(); //用户id
        final long expire = account.getExpireTime(); //过期时间
        return account.isTokenValid() ? AccessToken.create(token, uid, expire) : null;
    }
}
