/*
 * Requests the filter categories from the server and turns the response into FilterCategory
 * objects sorted by their natural order. Results reach the caller through RemoteLoadCallback:
 * onLoaded when the response has data, and onFailed on a network error.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.studio.videoeditor.editbase.filter.net.EditFxFilterApi;
import com.bilibili.studio.videoeditor.editbase.filter.net.EditFxFilterWithCategoryBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class EditFxFilterRemoteDelegate {

    private static final String LOG_TAG = "EditFxFilterItemRemoteDelegate";

    public void loadCategories(RemoteLoadCallback callback) {

        EditFxFilterApi service = ServiceFactory.create(EditFxFilterApi.class);
        // The request is queued asynchronously with the access key, and one of the methods below
        // runs when it completes.
        service.getEditFxFilterWithCategoryList(RequestParams.getAccessKey())
            .enqueue(new OkRetroGeneralCallback<GeneralResponse<EditFxFilterWithCategoryBean>>() {
            @Override
            public void onSuccess(GeneralResponse<EditFxFilterWithCategoryBean> result) {
                handleResponse(result);
            }

            @Override
            public void onError(Throwable throwable) {
                if (callback != null) {
                    callback.onFailed();
                }
                BLog.e(LOG_TAG, "onError " + throwable.getLocalizedMessage());
            }

            void handleResponse(@Nullable GeneralResponse<EditFxFilterWithCategoryBean> response) {
                List<FilterCategory> categories;
                // A null response or missing data is logged with the server message, and no
                // callback method is called, so the caller keeps its current lists.
                if (response == null || response.data == null) {
                    String msg = response == null ? "result null" : response.message;
                    BLog.e(LOG_TAG, msg);
                } else {
                    categories = parseCategories(response.data);
                    if (callback != null) {
                        callback.onLoaded(categories);
                    }
                }
            }
        });
    }

    private List<FilterCategory> parseCategories(EditFxFilterWithCategoryBean dataBean) {
        List<FilterCategory> categories = new ArrayList<>();
        List<EditFxFilterWithCategoryBean.CategoryDataBean> categoryDataBeans
            = dataBean.categories;
        // A null or empty category list yields an empty result, which is still passed to onLoaded.
        if (EditUtils.isListEmpty(categoryDataBeans)) {
            BLog.e(LOG_TAG, "response data null");
        } else {
            for (int i = 0; i < categoryDataBeans.size(); ++i) {
                categories.add(new FilterCategory(categoryDataBeans.get(i)));
            }

            Collections.sort(categories);
        }
        return categories;
    }

    public interface RemoteLoadCallback {
        void onFailed();
        void onLoaded(List<FilterCategory> categories);
    }
}
