/*
 * Keeps ids as one comma-joined string under "fall_ids" in the "pref_marker" preference store.
 * Each call re-reads that string and splits it again into the shared list, so the list is only a
 * scratch buffer and is never a cache.
 */
package app.player;

import android.content.Context;

import com.bilibili.base.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 在偏好设置中以逗号分隔的形式保存 id 列表。
 */
public class FallIdStore {

    private PreferenceStore prefs;
    private ArrayList<String> fallIds;

    public FallIdStore(Context context) {
        prefs = new PreferenceStore(context, "pref_marker");
        fallIds = new ArrayList<>();
    }

    public boolean hasFallId(String fallId) {
        String fallIdList = prefs.getString2("fall_ids", "");
        fallIds.clear();
        Collections.addAll(fallIds, fallIdList.split(","));
        // Matching is exact string equality against the split pieces. With nothing stored, the
        // split yields a single empty string, so any non-empty id reports false.
        return fallIds != null && fallIds.indexOf(fallId) != -1;
    }

    public void addFallId(String fallId) {
        String fallIdList = prefs.getString2("fall_ids", "");
        fallIds.clear();
        Collections.addAll(fallIds, fallIdList.split(","));
        if (fallIds != null && !(fallIds.indexOf(fallId) != -1)) {
            // The stored value starts empty, so adding "a" then "b" stores ",a" and then ",a,b".
            // The leading empty piece never matches a non-empty id.
            String newList = fallIdList + "," + fallId;
            prefs.putString2("fall_ids", newList);
        }
    }
}
