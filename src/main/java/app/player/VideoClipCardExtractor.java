/*
 * Reads display fields from a VideoClipCard for the generic CardParser interface and builds player
 * parameters for it. Each interface method casts its Object argument to VideoClipCard and calls a
 * typed helper, so passing another type throws ClassCastException. The helpers fall back to
 * defaults when item or user is missing: empty strings, 0, or null.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bilibili.bplus.followingcard.api.entity.OriginalUser;
import com.bilibili.bplus.followingcard.api.entity.cardBean.VideoClipCard;
import com.bilibili.bplus.followingcard.helper.PictureUrls;

import java.util.ArrayList;

import tv.danmaku.biliplayer.basic.context.PlayerParams;

public class VideoClipCardExtractor implements CardParser {

    /**
     * Publish time comes from getFixedItemId, which returns 0 for every card.
     */
    @Override
    public long getPublishTime(@NonNull Object obj) {
        return getFixedItemId((VideoClipCard) obj);
    }

    @Override
    public OriginalUser getOriginUser(@NonNull Object obj) {
        return buildOriginalUser((VideoClipCard) obj);
    }

    @Override
    public long getReplyCount(@NonNull Object obj) {
        return getReplyCount((VideoClipCard) obj);
    }

    @Override
    public String getAuthorName(@NonNull Object obj) {
        return getUserName((VideoClipCard) obj);
    }

    @Override
    public String getTitle(@NonNull Object obj) {
        return getDescription((VideoClipCard) obj);
    }

    @Override
    public String getImageUrl(@NonNull Object obj) {
        return getCoverUrl((VideoClipCard) obj);
    }

    /**
     * getIntro and getTitle read the same description field, but with no item getIntro gives null
     * while getTitle gives an empty string.
     */
    @Override
    public String getIntro(@NonNull Object obj) {
        return getDescriptionText((VideoClipCard) obj);
    }

    public String getDescriptionText(@NonNull VideoClipCard info) {
        return info.item != null ? info.item.description : null;
    }

    /**
     * Empty when either the item or its cover is missing.
     */
    public String getCoverUrl(@NonNull VideoClipCard info) {
        return info.item != null && info.item.cover != null ? info.item.cover.defaultCover : "";
    }

    public String getDescription(@NonNull VideoClipCard info) {
        return info.item != null ? info.item.description : "";
    }

    public String getUserName(@NonNull VideoClipCard info) {
        return info.user != null ? info.user.name : "";
    }

    public long getReplyCount(@NonNull VideoClipCard info) {
        return info.item != null ? info.item.reply : 0l;
    }

    /**
     * Returns null when there is no user. A uid that does not parse as a long is reported and kept
     * as 0, so the user is still built.
     */
    public OriginalUser buildOriginalUser(@NonNull VideoClipCard info) {
        OriginalUser originUser = null;
        if (info.user != null) {
            long uid = 0L;
            try {
                uid = Long.parseLong(info.user.uid);
            } catch (NumberFormatException e) {
                ErrorReporter2.report(e);
            }
            originUser = new OriginalUser(uid, info.user.name, info.user.headUrl);
        }
        return originUser;
    }

    /**
     * A missing item leaves aid 0, an empty cover and url, null backups, and no extras. Display
     * mode 2 passes 101 to the factory, and any other mode passes 100.
     */
    public PlayerParams buildPlayerParams(Context context, @NonNull VideoClipCard info, int displayMode) {
        long aid = 0;
        String coverUrl = "", url = "";
        ArrayList<String> backups = null;
        if (info.item != null) {
            coverUrl = info.item.cover != null ? buildCoverUrl(context, info.item.width,
                    info.item.height, info.item.cover.defaultCover) : "";
            url = info.item.videoPlayurl;
            backups = info.item.backup_playurl;
            aid = info.item.id;
        }
        PlayerParams playerParams = PlayerParamsFactory4.createPlayerParams(aid, "", coverUrl,
                url, backups, 1,
                displayMode == 2 ? 101 : 100);

        if (info.item != null) {
            // Extras carry the item's size, view count and videoTime scaled by 1000 under fixed
            // keys that readers must match exactly.
            playerParams.extras.putLong("FOLLOWING_CARD_PLAYER_DURATION", info.item.videoTime * 1000);
            playerParams.extras.putInt("FOLLOWING_CARD_PLAYER_WIDTH_KEY", info.item.width);
            playerParams.extras.putInt("FOLLOWING_CARD_PLAYER_HEIGHT_KEY", info.item.height);
            playerParams.extras.putInt("FOLLOWING_CARD_PLAYER_VIEW_COUNT", info.item.watchedNum);
        }

        return playerParams;
    }


    public long getFixedItemId(@NonNull VideoClipCard info) {
        return 0l;
    }

    /**
     * Target width is the screen width minus 24dp. Landscape covers get h = w*0.75*0.75 = 0.5625w.
     * Others use height/width capped at 1.125: with w=1000, a 720x1280 item gives 1.777…, capped
     * so h=1125, and a square item gives h=1000. A zero width with a positive height yields an
     * infinite ratio, which the cap turns into 1.125.
     */
    private String buildCoverUrl(Context context, int width, int height, String pic) {
        double bg = 0;
        int w = (int) (DensityUtils2.getScreenWidth(context)
                - DensityUtils2.dpToPx(context, 24));
        int h;
        if (width > height) {
            h = (int) (w * 0.75 * 0.75);
        } else {
            bg = height * 1.0 / width;
            // Tall covers are limited to 1.125 times the width
            bg = bg > 1.125 ? 1.125 : bg;
            h = (int) (w * bg);
        }
        return PictureUrls.buildSizedUrl(w, h, pic);
    }
}
