/*
 * Keeps the ids a user follows in memory, grouped into sets by an integer type. Type -1 holds user
 * ids, and every other type holds season ids taken from the bangumis of a FollowingAttention. The
 * single instance loads its map from preferences when it is built. All reads and writes of the
 * sets lock on AttentionCache.class, the same lock the store takes while serializing the map.
 * Saving goes through AttentionStore, which posts a JSON write to a handler: updateFromAttention
 * saves at most once per 30 minutes, removeUid saves at once, and the add methods do not save.
 */
package com.bilibili.bplus.followingcard.helper;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.AppEnvironment;
import app.player.HandlerFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bilibili.base.BiliPreferences;
import com.bilibili.bplus.followingcard.api.entity.FollowingAttention;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AttentionCache {
    /**
     * The store's save serializes the sets through this field, so it must be set before any save
     * runs; each save starts from an instance method, so that holds.
     */
    private static AttentionCache instance;

    private AttentionStore attentionStore = new AttentionStore();
    /**
     * Maps type to id set. It starts as whatever the store loaded, which is an empty map when
     * nothing is saved or the stored JSON fails to parse.
     */
    private Map<Integer, Set<Long>> attentionSets;

    private AttentionCache() {
        attentionSets = attentionStore.loadFromStorage();
    }

    public static AttentionCache getInstance() {
        if (instance == null) {
            instance = new AttentionCache();
        }
        return instance;
    }

    /**
     * Replaces rather than merges: every set is emptied first, so ids missing from the new
     * response are dropped. A null attention leaves the cache untouched. The flush saves only if
     * more than 30 minutes have passed since the last save.
     */
    public void updateFromAttention(@Nullable FollowingAttention attention) {
        if (attention != null) {
            clearAll();
            if (attention.uids != null && attention.uids.size() > 0) {
                addUids(attention.uids);
            }

            if (attention.bangumis != null && attention.bangumis.size() > 0) {
                for (FollowingAttention.BangumisBean bangumis : attention.bangumis) {
                    addToType(bangumis.type, bangumis.season_id);
                }
            }
            attentionStore.flush();
        }
    }

    public void addUid(Long uid) {
        addToType(-1, uid);
    }

    /**
     * Adds the followed users of a response's attention; a null attention adds nothing.
     */
    public void addUids(@Nullable FollowingAttention attention) {
        if (attention != null && attention.uids != null) {
            addUids(attention.uids);
        }
    }

    /**
     * Ids already present are ignored by the set. Nothing is saved here.
     */
    public void addUids(List<Long> uids) {
        synchronized (AttentionCache.class) {
            ensureType(-1);
            Set<Long> set = attentionSets.get(-1);
            for (Long uid : uids) {
                set.add(uid);
            }
        }
    }

    /**
     * Unlike the add methods, a removal is saved right away, bypassing the 30 minute interval.
     */
    public void removeUid(Long uid) {
        synchronized (AttentionCache.class) {
            ensureType(-1);
            Set<Long> set = attentionSets.get(-1);
            set.remove(uid);
        }
        attentionStore.saveIfExpired(true);
    }

    /**
     * Checks only the user set (-1). ensureType creates it empty if needed, so an unknown uid
     * gives false.
     */
    public boolean isFollowing(long uid) {
        synchronized (AttentionCache.class) {
            ensureType(-1);
            Set<Long> set = attentionSets.get(-1);
            return set == null ? false : set.contains(uid);
        }
    }

    public void addToType(int type, Long id) {
        synchronized (AttentionCache.class) {
            ensureType(type);
            Set<Long> set = attentionSets.get(type);
            set.add(id);
        }
    }

    /**
     * Callers hold the AttentionCache.class lock. Creating the map and the type's empty set here
     * means the get that follows in each caller finds a set.
     */
    private void ensureType(int type) {
        if (attentionSets == null) {
            attentionSets = new ConcurrentHashMap<>();
        }
        Set<Long> set = attentionSets.get(type);
        if (set == null) {
            attentionSets.put(type, new HashSet<Long>());
        }
    }

    /**
     * Empties every set but keeps the type keys. Preferences are not touched here.
     */
    public void clearAll() {
        synchronized (AttentionCache.class) {
            if (attentionSets != null) {
                for (Map.Entry<Integer, Set<Long>> entry : attentionSets.entrySet()) {
                    Set<Long> set = entry.getValue();
                    set.clear();
                }
            }
        }
    }

    /**
     * Also removes both the old and the v2 preference keys.
     */
    public void reset() {
        clearAll();
        if (attentionStore != null) {
            attentionStore.clearStorage();
        }
    }

    private static class AttentionStore {
        /**
         * 30 × 60 × 1000 = 1,800,000 ms between throttled saves.
         */
        private final long expireMillis = 30 * 60 * 1000L;
        /**
         * Starts at 0, so the first flush after startup always saves.
         */
        private long savedTime;

        private String storageKey = "key_following_attention_list_v2";

        private AttentionStore() {

        }

        /**
         * With storageKey holding the v2 key, the switch starts at the v2 case. It parses the
         * stored JSON as a map of type to id set; a missing, empty or unparsable value leaves the
         * empty map.
         */
        private Map<Integer, Set<Long>> loadFromStorage() {
            Map<Integer, Set<Long>> result = new HashMap<>();
            switch (storageKey) {
                case "key_following_attention_list":
                    String string = BiliPreferences.getInstance(AppEnvironment.getContext()).getString(storageKey, null);
                    if (!TextUtils.isEmpty(string)) {
                        ArrayList<Long> uids = JSON.parseObject(string, new TypeReference<ArrayList<Long>>() {
                        });
                        Set<Long> set = new HashSet<>();
                        result.put(-1, set);
                        for (Long i : uids) {
                            set.add(i);
                        }

                    }

                    BiliPreferences.getInstance(AppEnvironment.getContext()).remove(storageKey);

                case "key_following_attention_list_v2":
                    String storage = BiliPreferences.getInstance(AppEnvironment.getContext()).getString("key_following_attention_list_v2", null);
                    if (!TextUtils.isEmpty(storage)) {
                        try {
                            result = JSON.parseObject(storage, new TypeReference<HashMap<Integer, Set<Long>>>() {

                            });
                        } catch (Exception ex) {
                            // ignore
                        }
                    }
                    break;
            }

            return result;
        }

        /**
         * Runs on the posted handler and takes the cache lock, so the map is serialized while no
         * locked cache method is changing it.
         */
        private void saveToStorage() {
            synchronized (AttentionCache.class) {
                BiliPreferences.getInstance(AppEnvironment.getContext()).putString("key_following_attention_list_v2",
                        JSON.toJSONString(instance.attentionSets));
            }
        }

        void flush() {
            saveIfExpired(false);
        }

        /**
         * With immediately true a save is always posted. Otherwise a save is posted only when more
         * than expireMillis has passed: with a last save at T, a call at T + 1,000,000 does
         * nothing and a call at T + 2,000,000 saves.
         */
        void saveIfExpired(boolean immediately) {
            long now = System.currentTimeMillis();
            if (immediately) {
                markSaved(now);
            } else {
                if (savedTime + expireMillis < now) {
                    markSaved(now);
                }
            }
        }

        /**
         * savedTime records when the save was posted, not when it finished.
         */
        private void markSaved(long now) {
            HandlerFactory.getHandler(3).post(new Runnable() {
                @Override
                public void run() {
                    saveToStorage();
                }
            });
            savedTime = now;
        }

        public void clearStorage() {
            BiliPreferences.getInstance(AppEnvironment.getContext()).remove("key_following_attention_list");
            BiliPreferences.getInstance(AppEnvironment.getContext()).remove("key_following_attention_list_v2");
        }

    }
}
