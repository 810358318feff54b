/*
 * Loads one page of a category and sub-category listing from CategoryApi and passes the outcome to
 * a ResultCallback. The account id and access key are read from the current account each time a
 * page is requested. The call is enqueued at once and the same call object is returned to the
 * caller.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.music.app.domain.ResultCallback;
import com.bilibili.music.app.domain.ServiceFactory;
import com.bilibili.music.app.domain.MusicApiCallback;
import com.bilibili.music.app.domain.category.sub.CategorySubResp;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.okretro.GeneralResponse;

public class CategorySubRepository {

    private CategoryApi categoryApi;

    public CategorySubRepository() {
        categoryApi = ServiceFactory.create(CategoryApi.class);
    }

    public ApiCall loadCategorySub(int category, int sub, int pageNum, int pageSize, int order,
                                   ResultCallback<CategorySubResp> callback) {
        // The account is looked up on every request, so a login or logout between calls shows up
        // in the next page.
        final long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        // With no access token the key falls back to an empty string rather than null.
        String accessKey = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken() != null ?
                MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken().accessKey : "";

        ApiCall<GeneralResponse<CategorySubResp>> apiCall =
                categoryApi.loadCategoryDetailListData(mid, accessKey, category, sub, pageNum, pageSize, order);

        // Adapts the MusicApiCallback to the caller's ResultCallback: errors go to onFailure, and
        // a possibly null result goes unchanged to onSuccess.
        apiCall.enqueue(new MusicApiCallback<CategorySubResp>() {
            @Override
            public void onError(Throwable t) {
                callback.onFailure(t);
            }

            @Override
            public void onSuccess(@Nullable CategorySubResp result) {
                callback.onSuccess(result);
            }
        });
        return apiCall;
    }

}
