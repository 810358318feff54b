/*
 * Wraps several request interfaces in static helpers, so callers pass only arguments and a
 * callback. Each helper asks ServiceFactory for the interface, builds the call and enqueues it
 * with the caller's callback; the helpers that return a value return that same call.
 * fetchBgmDynamicForSong reads the access key and mid from the current account, fills the query
 * map, then goes through fetchBgmDynamic. The class keeps no state, so the helpers can be called
 * in any order.
 */
package app.player;

import android.content.Context;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.studio.videoeditor.bean.EditorMaterialEntity;
import com.bilibili.studio.videoeditor.bgm.BgmDynamic;
import com.bilibili.studio.videoeditor.capture.data.MusicDetailsEntry;
import com.bilibili.studio.videoeditor.capture.followandtogether.FtMaterialAidCidBean;
import com.bilibili.studio.videoeditor.capture.followandtogether.FtVideoUrlInfoBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 素材列表的请求类
 */
public class MaterialRequests {

    /**
     * The map is passed straight through as extra query pairs, so its keys must match what the
     * endpoint expects; the returned call has already been enqueued.
     */
    public static ApiCall<GeneralResponse<BgmDynamic>> fetchBgmDynamic(String accessKey,
                                                                       Map<String, String> map,
                                                                       ApiCallback<BgmDynamic> apiCallback) {
        ApiCall<GeneralResponse<BgmDynamic>> apiCall = ServiceFactory.create(BgmDynamicService.class).getBgmDynamic(accessKey, map);
        apiCall.enqueue(apiCallback);
        return apiCall;
    }

    /**
     * Same enqueue-and-return pattern through MusicService, passing sid unchanged.
     */
    public static ApiCall<GeneralResponse<MusicDetailsEntry>> fetchMusicDetailsBySid(String accessKey,
                                                                                     long sid,
                                                                                     ApiCallback<MusicDetailsEntry> apiCallback) {
        ApiCall<GeneralResponse<MusicDetailsEntry>> apiCall = ServiceFactory.create(MusicService.class).getMusicDetailsBySid(accessKey, sid);
        apiCall.enqueue(apiCallback);
        return apiCall;
    }

    /**
     * The map is handed to FtVideoUrlService, which adds its entries as query parameters beside
     * the access key.
     */
    public static ApiCall<GeneralResponse<FtVideoUrlInfoBean>> fetchFtVideoMaterialUrl(String accessKey,
                                                                                       Map<String, String> map,
                                                                                       ApiCallback<FtVideoUrlInfoBean> apiCallback) {
        ApiCall<GeneralResponse<FtVideoUrlInfoBean>> apiCall = ServiceFactory.create(FtVideoUrlService.class).getFTVideoMaterialUrl(accessKey, map);
        apiCall.enqueue(apiCallback);
        return apiCall;
    }

    public static ApiCall<GeneralResponse<FtMaterialAidCidBean>> fetchFtVideoMaterialAidCid(String accessKey,
                                                                                            long id,
                                                                                            ApiCallback<FtMaterialAidCidBean> apiCallback) {
        ApiCall<GeneralResponse<FtMaterialAidCidBean>> apiCall = ServiceFactory.create(FtMaterialAidCidService.class).getFTVideoMaterialAidCid(accessKey, id);
        apiCall.enqueue(apiCallback);
        return apiCall;
    }

    /**
     * The result arrives only through the callback, because the enqueued call is not returned. The
     * account is looked up twice: once for the access key and once for mid.
     */
    public static void fetchBgmDynamicForSong(Context context,
                                              long sid,
                                              ApiCallback<BgmDynamic> callback) {
        String accessKey = BiliAccount.getInstance(context).getAccessKey();
        Map<String, String> map = new HashMap<>();
        // Example: with mid 1001 and sid 42, the map holds mid=1001, songid=42, privilege=1,
        // quality=1 and platform=android.
        map.put("mid", String.valueOf(BiliAccount.getInstance(context).getMid()));
        map.put("songid", String.valueOf(sid));
        map.put("privilege", String.valueOf(1));
        map.put("quality", String.valueOf(1));
        map.put("platform", "android");
        // Delegating here sends the request through the same enqueue path as other callers of
        // fetchBgmDynamic.
        fetchBgmDynamic(accessKey, map, callback);
    }

    /**
     * Same enqueue-and-return pattern for the editor material data.
     */
    public static ApiCall<GeneralResponse<EditorMaterialEntity>> fetchEditorMaterialData(String accessKey,
                                                                                         ApiCallback<EditorMaterialEntity> callback) {
        ApiCall<GeneralResponse<EditorMaterialEntity>> apiCall = ServiceFactory.create(EditorMaterialService.class).getEditorMaterialData(accessKey);
        apiCall.enqueue(callback);
        return apiCall;
    }
}
