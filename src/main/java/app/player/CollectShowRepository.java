/*
 * Loads a user's collected shows page by page and cancels a collected show. Both go through
 * CollectShowApiService, with results forwarded to a MallDataCallback.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.okretro.GeneralResponse;
import com.mall.base.BaseModel;
import com.mall.base.context.MallContext;
import com.mall.base.net.MallApiCallback;
import com.mall.domain.collect.bean.CollectShowDataBean;
import com.mall.domain.collect.remote.CollectShowApiService;

public class CollectShowRepository {
    private CollectShowApiService collectShowApi;

    public CollectShowRepository() {

        if (collectShowApi == null) {
            collectShowApi = ServiceFactory.create(CollectShowApiService.class, MallContext.getInstance().createRouter().getSentinel());
        }
    }

    /**
     * pn and ps are passed to the service in the order ps, pn. The callback is called without a
     * null check, so it must not be null. The enqueued call is returned to the caller.
     */
    public ApiCall loadShowCollect(final com.mall.base.net.MallDataCallback<com.mall.domain.collect.bean.CollectShowDataBean> callback, int pn, int ps) {
        ApiCall<GeneralResponse<CollectShowDataBean>> call = collectShowApi.loadShowCollect(ps, pn);

        call.enqueue(new MallApiCallback<CollectShowDataBean>() {
            @Override
            public void onSuccess(@NonNull CollectShowDataBean collectDataBean) {
                callback.onSuccess(collectDataBean);
            }

            @Override
            public void onError(Throwable t) {
                callback.onFailure(t);
            }
        });
        return call;

    }

    /**
     * Sends uid and itemId to cancel a collected show and forwards the outcome to the callback,
     * which must not be null. The request is enqueued before the method returns null.
     */
    public ApiCall cancelShowCollect(final com.mall.base.net.MallDataCallback<com.mall.base.BaseModel> callback, String uid, int itemId) {
        final ApiCall<GeneralResponse<BaseModel>> call = collectShowApi.cancelShowCollect(uid, itemId);

        call.enqueue(new MallApiCallback<BaseModel>() {
            @Override
            public void onSuccess(@NonNull BaseModel baseModel) {
                callback.onSuccess(baseModel);
            }

            @Override
            public void onError(Throwable t) {
                callback.onFailure(t);
            }
        });

        return null;
    }
}
