/*
 * Static helpers that each create a RelationService through ServiceFactory and enqueue one
 * request. The result goes to the caller's ApiCallback, and nothing is cached between calls. Four
 * of the six methods call changeRelation and differ only in the action code: 1 to follow, 2 to
 * unfollow, 5 to add to the blacklist and 6 to remove from it.
 */
package com.bilibili.relation.api;

import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;

public class RelationApi {


    /**
     * Fetches the relation with user vmid and passes the Attention result to cb.
     */
    public static void getRelation2(final String accessKey, final long vmid, ApiCallback<Attention> cb) {
        ServiceFactory.createService(RelationService.class).getRelation(
                accessKey, vmid).enqueue(cb);
    }


    public static void follow(String accessKey, final long vmid, final int from, ApiCallback<Void> callback) {
        ServiceFactory.createService(RelationService.class).changeRelation(
                accessKey, vmid, 1, from).enqueue(callback);
    }


    public static void unfollow(String accessKey, long vmid, int from, ApiCallback<Void> callback) {
        ServiceFactory.createService(RelationService.class).changeRelation(
                accessKey, vmid, 2, from).enqueue(callback);
    }

    /**
     * Fetches the whole blacklist as an AttentionList. BlackListActivity uses it to fill its
     * screen.
     */
    public static void getBlackList2(String accessKey, ApiCallback<AttentionList> callback) {
        ServiceFactory.createService(RelationService.class).getBlackList(
                accessKey).enqueue(callback);
    }

    public static void addToBlackList(String accessKey, final long vmid, final int from, ApiCallback<Void> callback) {
        ServiceFactory.createService(RelationService.class).changeRelation(
                accessKey, vmid, 5, from).enqueue(callback);
    }

    public static void removeFromBlackList(String accessKey, long vmid, int from, ApiCallback<Void> callback) {
        ServiceFactory.createService(RelationService.class).changeRelation(
                accessKey, vmid, 6, from).enqueue(callback);
    }
}
