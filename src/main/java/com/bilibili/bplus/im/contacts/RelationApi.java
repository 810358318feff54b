/*
 * Wraps RelationService calls: each method creates the service through ServiceFactory and enqueues
 * one request whose result goes to the given ApiCallback. The list fetches request pages of 20,
 * and the relation changes differ only in the action value they send. The two predicates recognise
 * specific BiliApiException codes.
 */
package com.bilibili.bplus.im.contacts;

import com.bilibili.api.BiliApiException;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.relation.api.Attention;
import com.bilibili.relation.api.AttentionList;
import com.bilibili.relation.api.RelationService;

public class RelationApi {

    public static void fetchRelation(String accKey, long mid, ApiCallback<Attention> cb) {
        ServiceFactory.createService(RelationService.class).getRelation(accKey, mid).enqueue(cb);
    }

    /**
     * Sends action value 1 through changeRelation; blockUser and unblockUser send 5 and 6.
     */
    public static void changeRelation3(String accKey, long mid, int source, ApiCallback<Void> cb) {
        ServiceFactory.createService(RelationService.class).changeRelation(accKey, mid, 1, source).enqueue(cb);
    }

    /**
     * page is passed through unchanged (FollowListFragment starts at 1), with a fixed page size of
     * 20.
     */
    public static void fetchFollowings(String accKey, long mid, int page, ApiCallback<AttentionList> cb) {
        ServiceFactory.createService(RelationService.class).getFollowings(accKey, mid, page, 20, null).enqueue(cb);
    }

    public static void fetchFans(String accKey, long mid, int page, ApiCallback<AttentionList> cb) {
        ServiceFactory.createService(RelationService.class).getFans(accKey, mid, page, 20, null).enqueue(cb);
    }

    public static void blockUser(String accKey, long mid, int source, ApiCallback<Void> cb) {
        ServiceFactory.createService(RelationService.class).changeRelation(accKey, mid, 5, source).enqueue(cb);
    }

    public static void unblockUser(String accKey, long mid, int source, ApiCallback<Void> cb) {
        ServiceFactory.createService(RelationService.class).changeRelation(accKey, mid, 6, source).enqueue(cb);
    }

    /**
     * True only for a BiliApiException carrying code 22006. Any other Throwable, including null,
     * gives false, because instanceof rejects null.
     */
    public static boolean isAlreadyFollowedError(Throwable t) {
        return t instanceof BiliApiException && ((BiliApiException)t).mCode == 22006;
    }

    public static boolean isFollowLimitError(Throwable t) {
        return t instanceof BiliApiException && ((BiliApiException)t).mCode == 22009;
    }
}
