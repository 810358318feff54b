/*
 * Null-safe equality helpers for PlayerFactory items: two items match when they are equal or when
 * their states' ids match, and containsItem applies that test across a list.
 */
package tv.danmaku.videoplayer.core.android.utils;

import app.player.PlayerState2;

import java.util.List;

import tv.danmaku.videoplayer.core.videoview.PlayerFactory;

public class EqualityUtils {
    public static boolean objectsEqual(Object obj1, Object obj2) {
        if (obj1 == null) {
            return null == obj2;
        } else {
            return obj1.equals(obj2);
        }
    }

    public static boolean isSameKey(PlayerState2 key1, PlayerState2 key2) {
        if (objectsEqual(key1, key2))
            return true;

        // Unequal states still count as the same key when both are non-null and have equal ids.
        return key1 != null && key2 != null && key1.id == key2.id;
    }

    public static boolean isSameItem(PlayerFactory lhs, PlayerFactory rhs) {
        if (objectsEqual(lhs, rhs))
            return true;

        return lhs != null && rhs != null && isSameKey(lhs.getState(), rhs.getState());
    }

    public static boolean containsItem(List<PlayerFactory> list, PlayerFactory item) {
        // A null or empty list never contains anything, not even a null item.
        if (null == list || list.isEmpty())
            return false;
        for (PlayerFactory lhs : list) {
            if (isSameItem(lhs, item))
                return true;
        }
        return false;
    }
}
