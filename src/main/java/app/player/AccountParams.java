/*
 * Reads the current account's access key and mid once, when the object is constructed, from the
 * account service. It then adds both to each request's parameter map before the parent interceptor
 * adds its own.
 */
package app.player;

import com.bilibili.music.app.context.MusicContext;
import com.bilibili.opd.app.core.accountservice.AccountSnapshot;

import java.util.Map;

public class AccountParams extends BaseHeaderInterceptor {

    private static final String MID_PARAM = "mid";
    private static final String ACCESS_KEY_PARAM = "access_key";

    private String accessKey;
    private long mid;

    public AccountParams() {
        AccountServiceImpl accountService = (AccountServiceImpl) MusicContext.ensureTracker()
                .createRouter().getService("account");
        // If the service is missing, accessKey stays null and mid stays 0, so every request then
        // sends a null key and "0".
        if (accountService != null) {
            AccountSnapshot snapshot = accountService.getSnapshot();
            if (snapshot != null) {
                accessKey = snapshot.accessKey;
            }
            mid = accountService.getMid();
        }
    }

    @Override
    protected void addParams(Map<String, String> params) {
        params.put(ACCESS_KEY_PARAM, accessKey);
        params.put(MID_PARAM, String.valueOf(mid));
        super.addParams(params);
    }
}
