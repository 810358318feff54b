/*
 * Router action that fetches video preview data for the signed-in account, caches it as JSON in
 * preferences and returns that JSON string.
 */
package app.player;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.upper.contribute.up.api.ArchiveApiService;
import com.bilibili.upper.contribute.up.entity.preview.PreviewData;

import retrofit2.Response;

/**
 * 视频预览接口
 *
 */

public class PreviewDataFetcher implements Action {

    @Override
    public Object act(RouteRequest2 context) {
        return fetchPreviewData(context);
    }

    public String fetchPreviewData(RouteRequest2 data) {
        Context context = data.context;
        return requestPreviewData(context);
    }

    /**
     * Blocks the calling thread, because the Retrofit call uses execute(). The JSON is stored
     * under "upper_preview_data" and returned only for a successful response whose body and data
     * are non-null. Any other outcome, including a thrown exception, returns null and leaves the
     * stored value untouched.
     */
    public String requestPreviewData(Context context) {
        PreviewData data = null;
        try {
            String key = BiliAccount.getInstance(context).getAccessKey();
            Response<GeneralResponse<PreviewData>> response = ServiceFactory.createService(ArchiveApiService.class).getPreviewData(key).execute();
            if (response.isSuccessful()) {
                GeneralResponse<PreviewData> body = response.body();
                if (body != null) {
                    data = body.data;
                    if (data != null) {
                        String s = JSON.toJSONString(data);
                        BiliPreferences.getInstance(context).putString("upper_preview_data", s);
                        return s;
                    }
                }
            }
        } catch (Exception e) {
            // any failure is reported as a null result
        }
        return null;
    }
}
