package com.bilibili.upper.api;

import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.upper.api.bean.UpMessageBean;
import com.bilibili.upper.api.bean.UpperCenterIndexBean;
import com.bilibili.upper.api.bean.VideoDetail;
import com.bilibili.upper.manuscript.bean.ManuscriptBean;

/** The uploader centre's requests, each answered on its callback. */
public class UpperCenterRequests {

    private static UpperCenterApiService service() {
        return ServiceFactory.createService(UpperCenterApiService.class);
    }

    public static void fetchUpperCenterIndex(String accessKey, long version, ApiCallback<UpperCenterIndexBean> callback) {
        service().index(accessKey, version).enqueue(callback);
    }

    public static void fetchUpMessages(String accessKey, ApiCallback<UpMessageBean> callback) {
        service().upMessages(accessKey).enqueue(callback);
    }

    public static void fetchManuscripts(String accessKey, long tid, String status, int page, int pageSize, String keyword, int order,
                                        ApiCallback<ManuscriptBean> callback) {
        service().manuscripts(accessKey, tid, status, page, pageSize, keyword, order).enqueue(callback);
    }

    public static void fetchVideoDetail(String accessKey, long aid, ApiCallback<VideoDetail> callback) {
        service().videoDetail(accessKey, aid).enqueue(callback);
    }

    public static void deleteManuscript(String accessKey, long aid, OkRetroGeneralCallback<GeneralResponse<Void>> callback) {
        service().deleteManuscript(accessKey, aid).enqueue(callback);
    }

    public static void acceptTask(String accessKey, ApiCallback<Void> callback) {
        service().acceptTask(accessKey).enqueue(callback);
    }

    /** A like (action 1) or its undoing (0) of a comment on one of the uploader's manuscripts. */
    public static void replyActionComments2(String accessKey, long oid, long type, long rpid, int action,
                                            OkRetroGeneralCallback<GeneralResponse<Void>> callback) {
        service().replyAction(accessKey, oid, type, rpid, action).enqueue(callback);
    }
}
