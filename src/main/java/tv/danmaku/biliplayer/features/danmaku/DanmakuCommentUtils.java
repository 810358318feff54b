/*
 * Holds helpers for danmaku moderation state, hashing of account ids and author checks. Each state
 * lives in the item's extras under its own key: recalled, blocked, delete state, ban state,
 * highlight animation and popup anchor. Getters report false or 0 for a null item, and setters
 * ignore one. The filter map comes from the overlay config's parser filter. A viewer counts as
 * author when their account id matches the author id or an assist id stored in the player params
 * bundle.
 */
package tv.danmaku.biliplayer.features.danmaku;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bilibili.commons.StringUtils;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedMap;
import java.util.zip.CRC32;

import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.videoplayer.core.danmaku.DanmakuDataStore;
import tv.danmaku.videoplayer.core.danmaku.DanmakuParser;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuParams;
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;

public class DanmakuCommentUtils {

    @NonNull
    public static String getAccountHash(Context context) {
        BiliAccount biliAccount = BiliAccount.getInstance(context);
        return hashUserId(biliAccount.getMid());
    }

    // CRC32 hex of the user id; empty for ids that are not positive
    @NonNull
    public static String hashUserId(long uid) {
        if (uid <= 0) {
            return "";
        }

        CRC32 hash = new CRC32();
        // Long.toHexString drops leading zeros, so the result can be shorter than eight hex
        // digits.
        hash.update(String.valueOf(uid).getBytes());
        return Long.toHexString(hash.getValue());
    }

    public static void setRecalled(Danmaku item, boolean recalled) {
        if (item != null) {
            item.extras.putBoolean("comment_recalled", recalled);
        }
    }

    public static boolean isRecalled(Danmaku item) {
        return item != null && item.extras.getBoolean("comment_recalled", false);
    }

    public static boolean isOwnComment(Context context, Danmaku item) {
        // Compares the account hash with the item's danmakuId, not its userHash.
        return item != null && StringUtils.equals((CharSequence) getAccountHash(context), (CharSequence) item.danmakuId);
    }

    public static boolean isBlocked(Danmaku item) {
        return item != null && item.extras.getBoolean("comment_blocked", false);
    }

    public static void setBlocked(Danmaku item, boolean blocked) {
        if (item != null) {
            item.extras.putBoolean("comment_blocked", blocked);
        }
    }

    /**
     * Writes the same state into every element; a null or empty list is ignored.
     */
    public static void setDeleteState(List<Danmaku> danmakus, int deleteState) {
        if (danmakus == null || danmakus.isEmpty()) {
            return;
        }
        for (Danmaku danmaku : danmakus) {
            danmaku.extras.putInt("comment_delete_state", deleteState);
        }
    }

    public static boolean isDeleted(Danmaku danmaku) {
        // Only state 1 counts; items that never had a state stored read as 0.
        return getDeleteState(danmaku) == 1;
    }

    public static int getDeleteState(Danmaku danmaku) {
        return danmaku != null ? danmaku.extras.getInt("comment_delete_state", 0) : 0;
    }

    /**
     * The three ban checks each test one value of the same key (3 here, 1 and 2 below), so at most
     * one of them is true for an item.
     */
    public static boolean isPermanentlyBanned(Danmaku item) {
        return item != null && item.extras.getInt("comment_banned", 0) == 3;
    }

    public static boolean isTemporarilyBanned(Danmaku item) {
        return item != null && item.extras.getInt("comment_banned", 0) == 1;
    }

    public static boolean isSuspended(Danmaku item) {
        return item != null && item.extras.getInt("comment_banned", 0) == 2;
    }

    /**
     * A null or empty list returns true. A null element counts as not banned, so the result is
     * false.
     */
    public static boolean isAllPermanentlyBanned(List<Danmaku> danmakuComments) {
        if (danmakuComments == null || danmakuComments.isEmpty()) {
            return true;
        }
        for (Danmaku danmaku : danmakuComments) {
            if (!isPermanentlyBanned(danmaku)) {
                return false;
            }
        }
        return true;
    }

    public static void setBanState(Danmaku item, int state) {
        if (item != null) {
            item.extras.putInt("comment_banned", state);
        }
    }

    /**
     * Goes through setBanState, so null elements are skipped.
     */
    public static void setBanStateAll(List<Danmaku> danmakus, int state) {
        if (danmakus == null || danmakus.isEmpty()) {
            return;
        }
        for (Danmaku danmaku : danmakus) {
            setBanState(danmaku, state);
        }
    }

    public static void setHighlightAnimation(Danmaku item, boolean heighlight) {
        if (item != null) {
            item.extras.putBoolean("comment_heighlight_animation", heighlight);
        }
    }

    public static boolean isHighlightAnimation(Danmaku item) {
        return item != null && item.extras.getBoolean("comment_heighlight_animation");
    }

    public static void setPopupAnchorView(Danmaku item, boolean isPopupAnchorView) {
        if (item != null) {
            item.extras.putBoolean("popupwindow_anchor_view", isPopupAnchorView);
        }
    }

    public static boolean isPopupAnchorView(Danmaku item) {
        return item != null && item.extras.getBoolean("popupwindow_anchor_view");
    }

    /**
     * Returns null when the params, the overlay config or its filter is missing.
     */
    public static SortedMap<Long, Collection<Danmaku>> getDanmakuFilterMap(IDanmakuParams danmakuParams) {
        if (danmakuParams == null) {
            return null;
        }
        DanmakuDataStore dataStore = danmakuParams.getOverlayConfig();
        if (dataStore != null) {
            DanmakuParser.Filter filter = dataStore.getFilter();
            if (filter != null) {
                return filter.getDanmakuMap();
            }
        }
        return null;
    }
    /**
     * Returns false when logged out or when no account info exists. The author id defaults to 0
     * when absent, and an account id of 0 matches that default. Otherwise the id must appear in
     * the assists list.
     */
    public static boolean isPlayerAuthor(Context context, PlayerParams playerParams) {
        if (context == null || playerParams == null) {
            return false;
        }
        if (!BiliAccount.getInstance(context).isLoggedIn()) {
            return false;
        }
        AccountInfo accountInfo = BiliAccount.getInstance(context).getAccountInfo2();
        if (accountInfo == null) {
            return false;
        }
        long curMid = accountInfo.getMid();
        ParamsBundle arg = ParamsBundle.fromParams(playerParams);
        if (arg.getValue("bundle_key_player_params_author_mid", 0L) == curMid) {
            return true;
        }

        ArrayList<Long> assists = arg.getValue("bundle_key_ext_assists", null);
        if (assists != null && assists.size() > 0) {
            for (Long assist : assists) {
                if (assist == curMid) {
                    return true;
                }
            }
        }
        return false;
    }
}
