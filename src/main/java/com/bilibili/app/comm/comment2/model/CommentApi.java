/*
 * Builds query maps for comment endpoints and enqueues them on one shared service; each result
 * arrives later through the callback passed to enqueue. Most reads come in layers: Context or
 * CommentContext overloads look up the thread id, type and account access key, then pass them to a
 * request method that takes everything explicitly. Those overloads fix the page size at 20.
 * Numeric options are sent only when positive, or non-negative in a few places, so zero or a
 * negative value means "leave it out". The access key is left out when it is null or empty.
 */
package com.bilibili.app.comm.comment2.model;

import android.content.Context;
import android.text.TextUtils;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.okretro.ServiceFactory;

public final class CommentApi {

    /**
     * Created on the first getApiService call and reused afterwards; read only through that
     * synchronized method.
     */
    private static BiliCommentApiService apiService;

    /**
     * Takes the thread id and type from the comment context, so the context must be non-null.
     */
    public static void fetchCursorListByContext(Context context, CommentContext commentContext,
                                                int mode, int next, int prev, ApiCallback<BiliCommentCursorList> callback) {
        fetchCursorList(context, commentContext.getThreadId(), commentContext.getType(), mode, next, prev, callback);
    }

    /**
     * Reads the current account's access key and fixes the page size at 20.
     */
    public static void fetchCursorList(Context context, long oid, int type, int mode,
                                       int next, int prev, ApiCallback<BiliCommentCursorList> callback) {
        requestCursorList(BiliAccount.getInstance(context).getAccessKey(), oid, type, mode, next, prev,
                20, callback);
    }

    /**
     * All values go into the map as strings. Cursor paging sends next or prev only when it is
     * above zero.
     */
    public static void requestCursorList(String accessKey, long oid, int type, int mode, int next, int prev,
                                         int pageSize, ApiCallback<BiliCommentCursorList> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // A missing or empty key simply leaves access_key out of the request.
        if (!TextUtils.isEmpty(accessKey)) {
            params.put("access_key", accessKey);
        }

        params.put("oid", String.valueOf(oid));
        params.put("type", String.valueOf(type));
        params.put("mode", String.valueOf(mode));


        // Zero means no cursor. For example, next=0 and prev=5 sends only prev=5.
        if (next > 0) {
            params.put("next", String.valueOf(next));
        }

        if (prev > 0) {
            params.put("prev", String.valueOf(prev));
        }

        // The page size is always sent, even when it is zero or negative.
        params.put("ps", String.valueOf(pageSize));

        params.put("plat", "2");

        // The request runs asynchronously, so this method returns before the callback fires.
        getApiService().getCommentListByCursorV2(params).enqueue(callback);
    }

    /**
     * Uses sort 2 with hot comments excluded, delegating to the sorted variant.
     */
    public static void fetchCommentList(Context context, CommentContext commentContext,
                                        int page, ApiCallback<BiliCommentList> callback) {
        fetchCommentListSorted(context, commentContext, 2, true, page, callback);
    }

    /**
     * Resolves the context's thread id and type, then passes the sort and page through unchanged.
     */
    public static void fetchCommentListSorted(Context context, CommentContext commentContext,
                                              int sort, boolean noHot, int page, ApiCallback<BiliCommentList> callback) {
        fetchCommentListById(context, commentContext.getThreadId(), commentContext.getType(),
                sort, noHot, page, callback);
    }

    /**
     * Reads the access key from the account and fixes the page size at 20.
     */
    public static void fetchCommentListById(Context context, long oid, int type, int sort, boolean noHot,
                                            int page, ApiCallback<BiliCommentList> callback) {
        requestCommentList(BiliAccount.getInstance(context).getAccessKey(), oid, type, sort, noHot, page,
                20, callback);
    }

    /**
     * Builds a page-number request; pn and ps are always sent.
     */
    public static void requestCommentList(String accessKey, long oid, int type, int sort, boolean noHot,
                                          int page, int pageSize, ApiCallback<BiliCommentList> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        if (!TextUtils.isEmpty(accessKey)) {
            params.put("access_key", accessKey);
        }

        params.put("oid", String.valueOf(oid));
        params.put("type", String.valueOf(type));

        // A negative sort leaves the sort option out, while zero is still sent as "0".
        if (sort >= 0) {
            params.put("sort", String.valueOf(sort));
        }

        // Only the true case is encoded; false sends nothing.
        if (noHot) {
            params.put("nohot", "1");
        }
        params.put("pn", String.valueOf(page));
        params.put("ps", String.valueOf(pageSize));

        params.put("plat", "2");

        getApiService().getCommentList(params).enqueue(callback);
    }

    /**
     * Scene is fixed at 0, which requestCommentDetail then omits because it sends scene only when
     * positive.
     */
    public static void fetchCommentDetail(Context context, CommentContext commentContext, long root,
                                          long child, long maxId, long minId, ApiCallback<BiliCommentDetail> callback) {
        fetchCommentDetailById(context, commentContext.getThreadId(), commentContext.getType(), 0,
                root, child, maxId, minId, callback);
    }

    public static void fetchCommentDetailById(Context context, long oid, int type, int scene,  long root,
                                              long child, long maxId, long minId, ApiCallback<BiliCommentDetail> callback) {
        requestCommentDetail(BiliAccount.getInstance(context).getAccessKey(), oid, type, scene, root,
                child, maxId, minId, 20, callback);
    }

    /**
     * Unlike the list requests, this call always sends sort as "0" and names the page size "size"
     * rather than "ps".
     */
    public static void requestCommentDetail(String accessKey, long oid, int type, int scene, long root,
                                            long child, long maxId, long minId, int pageSize, ApiCallback<BiliCommentDetail> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        if (!TextUtils.isEmpty(accessKey)) {
            params.put("access_key", accessKey);
        }

        params.put("oid", String.valueOf(oid));
        params.put("type", String.valueOf(type));

        // Scene, root, rpid, max_id and min_id each follow the same rule: zero or negative means
        // omitted.
        if (scene > 0) {
            params.put("scene", String.valueOf(scene));
        }

        params.put("sort", "0");

        if (root > 0) {
            params.put("root", String.valueOf(root));
        }

        // The child reply id is sent under the name rpid.
        if (child > 0) {
            params.put("rpid", String.valueOf(child));
        }

        params.put("size", String.valueOf(pageSize));
        // max_id and min_id bound the page of replies; either, both or neither may be sent.
        if (maxId > 0) {
            params.put("max_id", String.valueOf(maxId));
        }

        if (minId > 0) {
            params.put("min_id", String.valueOf(minId));
        }

        params.put("plat", "2");

        getApiService().getCommentDetail(params).enqueue(callback);
    }

    /**
     * Here the root comes before the scene in the parameter list, while fetchCommentDetailV2 takes
     * the scene first. Keep the order in mind when calling either.
     */
    public static void fetchCommentDetailPage(Context context, CommentContext commentContext, long root,
                                              int scene, long child, int nextPage, int prevPage, ApiCallback<BiliCommentDetail> callback) {
        fetchCommentDetailV2(context, commentContext.getThreadId(), commentContext.getType(), scene,
                root, child, nextPage, prevPage, 20, callback);
    }

    /**
     * Reads the access key itself rather than taking it as an argument, and sends no plat value.
     */
    public static void fetchCommentDetailV2(Context context, long oid, int type, int scene, long root,
                                            long child, int nextPage, int prevPage, int ps, ApiCallback<BiliCommentDetail> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        String key = BiliAccount.getInstance(context).getAccessKey();
        if (!TextUtils.isEmpty(key)) {
            params.put("access_key", key);
        }

        params.put("oid", String.valueOf(oid));
        params.put("type", String.valueOf(type));

        if (scene > 0) {
            params.put("scene", String.valueOf(scene));
        }

        if (root > 0) {
            params.put("root", String.valueOf(root));
        }

        if (child > 0) {
            params.put("rpid", String.valueOf(child));
        }

        // Unlike the cursor lists, zero counts as a valid page here and only a negative value is
        // omitted. For example, nextPage=0 and prevPage=-1 sends next=0 and no prev.
        if (nextPage >= 0) {
            params.put("next", String.valueOf(nextPage));
        }

        if (prevPage >= 0) {
            params.put("prev", String.valueOf(prevPage));
        }

        params.put("ps", String.valueOf(ps));

        // Uses the V2 detail endpoint, with next and prev page numbers in place of max_id and
        // min_id.
        getApiService().getCommentDetailV2(params).enqueue(callback);
    }

    /**
     * Reads the access key from the account and fixes the page size at 20.
     */
    public static void fetchCommentDialogue(Context context, long oid, int type, long dialog, long root,
                                            int maxFloor, int minFloor, ApiCallback<BiliCommentDialogue> callback) {
        requestCommentDialogue(BiliAccount.getInstance(context).getAccessKey(), oid, type, dialog,
                root, maxFloor, minFloor, 20, callback);
    }

    /**
     * Fetches replies in one dialogue under a root comment. Floor bounds are sent only when
     * positive.
     */
    public static void requestCommentDialogue(String accessKey, long oid, int type, long dialog, long root,
                                              int maxFloor, int minFloor, int pageSize, ApiCallback<BiliCommentDialogue> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        if (!TextUtils.isEmpty(accessKey)) {
            params.put("access_key", accessKey);
        }

        params.put("oid", String.valueOf(oid));
        params.put("type", String.valueOf(type));

        if (root > 0) {
            params.put("root", String.valueOf(root));
        }

        if (dialog > 0) {
            params.put("dialog", String.valueOf(dialog));
        }

        // The page size uses the name "size" here, like the detail request.
        params.put("size", String.valueOf(pageSize));
        if (maxFloor > 0) {
            params.put("max_floor", String.valueOf(maxFloor));
        }

        if (minFloor > 0) {
            params.put("min_floor", String.valueOf(minFloor));
        }

        params.put("plat", "2");

        getApiService().getCommentDialogue(params).enqueue(callback);
    }

    /**
     * Builds the request inline with no access-key overload. next and prev are sent only when
     * positive, and the caller chooses the page size.
     */
    public static void fetchFoldedCommentList(Context context, CommentContext commentContext, int next,
                                              int prev, int pageSize, ApiCallback<BiliCommentCursorList> callback) {
        String accessKey = BiliAccount.getInstance(context).getAccessKey();
        ArrayMap<String, String> params = new ArrayMap<>();
        if (!TextUtils.isEmpty(accessKey)) {
            params.put("access_key", accessKey);
        }

        params.put("oid", String.valueOf(commentContext.getThreadId()));
        params.put("type", String.valueOf(commentContext.getType()));

        if (next > 0) {
            params.put("next", String.valueOf(next));
        }

        if (prev > 0) {
            params.put("prev", String.valueOf(prev));
        }

        params.put("ps", String.valueOf(pageSize));

        params.put("plat", "2");

        getApiService().getCommentFoldedList(params).enqueue(callback);
    }

    /**
     * Like the folded comment list, but scoped to one root comment.
     */
    public static void fetchFoldedReplyList(Context context, CommentContext commentContext, long root, int next,
                                            int prev, int pageSize, ApiCallback<BiliCommentCursorList> callback) {
        String accessKey = BiliAccount.getInstance(context).getAccessKey();
        ArrayMap<String, String> params = new ArrayMap<>();
        if (!TextUtils.isEmpty(accessKey)) {
            params.put("access_key", accessKey);
        }

        params.put("oid", String.valueOf(commentContext.getThreadId()));
        params.put("type", String.valueOf(commentContext.getType()));
        // root is always sent, even when it is zero, unlike the detail requests, which omit a
        // non-positive root.
        params.put("root", String.valueOf(root));

        if (next > 0) {
            params.put("next", String.valueOf(next));
        }

        if (prev > 0) {
            params.put("prev", String.valueOf(prev));
        }

        params.put("ps", String.valueOf(pageSize));

        params.put("plat", "2");

        getApiService().getReplyFoldedList(params).enqueue(callback);
    }

    /**
     * Fetches a feed by card id with a cursor; no type, oid or plat is sent.
     */
    public static void fetchFeedList(Context context, long cardId, int next, int pageSize,
                                     ApiCallback<BiliCommentFeed> callback) {
        String accessKey = BiliAccount.getInstance(context).getAccessKey();
        ArrayMap<String, String> params = new ArrayMap<>();
        if (!TextUtils.isEmpty(accessKey)) {
            params.put("access_key", accessKey);
        }

        params.put("card_id", String.valueOf(cardId));

        // Zero means start from the beginning, so no next value is sent.
        if (next > 0) {
            params.put("next", String.valueOf(next));
        }

        params.put("ps", String.valueOf(pageSize));
        getApiService().getFeedList(params).enqueue(callback);
    }

    // Posts without any "at" mentions.
    public static void postCommentWithContext(Context context, long oid, int type, long root, long parent,
                                              int vote, String message, String code, String from, OkRetroGeneralCallback<GeneralResponse<BiliCommentAddResult>> callback) {
        postComment2(BiliAccount.getInstance(context).getAccessKey(), oid, type, root, parent, vote, "",
                message, code, from, callback);
    }

    /**
     * Optional fields (from, root, parent, at, vote, code) are added only when non-empty or
     * positive, so a top-level comment passes 0 for root and parent.
     */
    public static void postComment2(String accessKey, long oid, int type, long root, long parent, int vote,
                                    String at, String message, String code, String from, OkRetroGeneralCallback<GeneralResponse<BiliCommentAddResult>> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        if (!TextUtils.isEmpty(accessKey)) {
            params.put("access_key", accessKey);
        }

        params.put("oid", String.valueOf(oid));
        params.put("type", String.valueOf(type));
        params.put("plat", "2");
        if (!TextUtils.isEmpty(from)) {
            params.put("from", from);
        }

        if (root > 0) {
            params.put("root", String.valueOf(root));
        }

        if (parent > 0) {
            params.put("parent", String.valueOf(parent));
        }

        if (!TextUtils.isEmpty(at)) {
            params.put("at", at);
        }

        if (vote > 0) {
            params.put("vote", String.valueOf(vote));
        }

        // The message is always put into the map, whatever its value.
        params.put("message", message);

        if (!TextUtils.isEmpty(code)) {
            params.put("code", code);
        }

        // The callback receives the general response wrapper around the add result.
        getApiService().postComment(params).enqueue(callback);
    }

    /**
     * This action call and the ones after it pass their arguments straight to the service without
     * a map. Here the access key is forwarded as given, even when empty.
     */
    public static void likeComment(String accessKey, long oid, int type, long id, int action,
                                   ApiCallback<Void> callback) {
        getApiService().like(accessKey, oid, type, id, action).enqueue(callback);
    }

    public static void dislikeComment(String accessKey, long oid, int type, long id, int action,
                                      ApiCallback<Void> callback) {
        getApiService().dislike(accessKey, oid, type, id, action).enqueue(callback);
    }

    public static void stickComment(String accessKey, long oid, int type, long id, int action,
                                    ApiCallback<Void> callback) {
        getApiService().stick(accessKey, oid, type, id, action).enqueue(callback);
    }

    public static void deleteComment(String accessKey, long oid, int type, long rpid, ApiCallback<Void> callback) {
        getApiService().delete(accessKey, oid, type, rpid).enqueue(callback);
    }

    /**
     * Same arguments as deleteComment, but the result is delivered as a raw JSONObject.
     */
    public static void deleteAndBlacken2(String accessKey, long oid, int type, long rpid, ApiCallback<JSONObject> callback) {
        getApiService().deleteAndBlacken(accessKey, oid, type, rpid).enqueue(callback);
    }

    public static void reportComment(String accessKey, long oid, int type, long reply, int reason, String content,
                                     ApiCallback<Void> callback) {
        getApiService().report(accessKey, oid, type, reply, reason, content).enqueue(callback);
    }

    /**
     * Needs no Context or access key and fixes the page size at 20.
     */
    public static void fetchDeleteHistory(long oid, int type, int page, ApiCallback<BiliCommentDeleteHistory> callback) {
        fetchDeleteHistoryPage(oid, type, page, 20, callback);
    }

    public static void fetchDeleteHistoryPage(long oid, int type, int page, int pageSize,
                                              ApiCallback<BiliCommentDeleteHistory> callback) {
        getApiService().getDeleteLog(oid, type, page, pageSize).enqueue(callback);
    }

    public static void fetchTopic(long oid, int type, long topicId, String topicName,
                                  ApiCallback<BiliCommentTopic> callback) {
        getApiService().getTopic(oid, type, topicId, topicName).enqueue(callback);
    }

    /**
     * Synchronized so that concurrent first calls cannot each create a service; later calls return
     * the cached instance.
     */
    private synchronized static BiliCommentApiService getApiService() {
        if (apiService == null) {
            apiService = ServiceFactory.createService(BiliCommentApiService.class);
        }

        return apiService;
    }
}
