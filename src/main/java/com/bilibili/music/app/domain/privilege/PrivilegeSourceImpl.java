/*
 * A process-wide singleton that turns a rights check into a lazy PrivilegeApi call, adding the
 * signed-in account's mid and access key. It also fetches the quality-choice page. getInstance
 * uses double-checked locking on the volatile field, so only one instance and one API proxy are
 * built.
 */
package com.bilibili.music.app.domain.privilege;

import app.player.PrivilegeApi;

import com.bilibili.music.app.base.rx.RxApiUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.ServiceFactory;
import com.bilibili.opd.app.core.accountservice.AccessToken;

import rx.Observable;

public class PrivilegeSourceImpl implements PrivilegeSource {

    private final PrivilegeApi api;
    private static volatile PrivilegeSourceImpl instance;

    private PrivilegeSourceImpl() {
        api = ServiceFactory.create(PrivilegeApi.class);
    }

    public static PrivilegeSourceImpl getInstance() {
        if (instance == null) {
            synchronized (PrivilegeSourceImpl.class) {
                if (instance == null) {
                    instance = new PrivilegeSourceImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public Observable<ValidationResult> validate(long[] sids, int deviceType, int limitBehavior) {
        // Account values are read when validate is called, not when the returned Observable runs.
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        AccessToken account = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken();
        // Each id is followed by a comma, so {3, 7} becomes "3,7," and an empty array gives an
        // empty string.
        StringBuilder b = new StringBuilder();
        for (long s : sids) {
            b.append(s).append(",");
        }
        // The request is built inside the lambda given to toLazyObservable. When there is no
        // access token, an empty access key is sent.
        return RxApiUtils.toLazyObservable(() -> api.validate(
                b.toString(), deviceType, limitBehavior, mid, account == null ? "" : account.accessKey));
    }

    /**
     * Unlike validate, this calls the API at once and wraps only its result.
     */
    public Observable<QualityChoosePage> getQualityChoose() {
        return RxApiUtils.toObservable(api.getQualityChooseInfo());
    }
}
