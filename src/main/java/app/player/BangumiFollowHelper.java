/*
 * Builds the follow UI for a season: the bottom-sheet choices, the tinted chase icon, and the
 * status and success texts. Status texts and icons come first from a remote JSON config, looked up
 * by a key built from three flags: anime or cinema, follow or unfollow, and watching or will.
 * String resources are the fallback when the config has no entry. Overloads that take a season
 * object get the three flags from BangumiSeasonHelper and then delegate to the flag-based
 * overloads. Each lookup fetches and parses the config string again, and no state is kept between
 * calls.
 */
package app.player;

import android.app.Application;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason;
import com.bilibili.bangumi.data.support.follow.BangumiFollowConfigEntry;
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper;
import com.bilibili.bangumi.ui.widget.bottomsheet.BangumiBottomSheet;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

import java.util.ArrayList;

public class BangumiFollowHelper {

    /**
     * Delegates with manager set to false, so the review item with id 5 is never added on this
     * path.
     */
    public static ArrayList<BangumiBottomSheet.SheetItem> buildSheetItems(boolean anime) {
        return buildSheetItems(false, anime);
    }

    /**
     * Items come in a fixed order: ids 3, 2 and 1, then cancel as id 4, then id 5 only for
     * managers. The cancel text depends on anime. For example, manager=false and anime=true gives
     * four items with ids 3, 2, 1 and 4.
     */
    public static ArrayList<BangumiBottomSheet.SheetItem> buildSheetItems(boolean manager, boolean anime) {
        ArrayList<BangumiBottomSheet.SheetItem> sheets = new ArrayList<>();
        Context context = BiliContext.getApplication();
        // Without an application context the list comes back empty rather than null, so callers
        // can always iterate it.
        if (context == null) {
            return sheets;
        }

        sheets.add(new BangumiBottomSheet.SheetItem(3, context.getString(R.string.bangumi_follow_sheet_item_watched)));
        sheets.add(new BangumiBottomSheet.SheetItem(2, context.getString(R.string.bangumi_follow_sheet_item_watching)));
        sheets.add(new BangumiBottomSheet.SheetItem(1, context.getString(R.string.bangumi_follow_sheet_item_want)));
        if (anime) {
            sheets.add(new BangumiBottomSheet.SheetItem(4, context.getString(R.string.bangumi_follow_sheet_item_cancel)));
        } else {
            sheets.add(new BangumiBottomSheet.SheetItem(4, context.getString(R.string.bangumi_follow_sheet_item_cancel_cenima)));
        }
        if (manager) {
            sheets.add(new BangumiBottomSheet.SheetItem(5, context.getString(R.string.bangumi_follow_sheet_item_review)));
        }
        return sheets;
    }

    /**
     * Values 1, 2 and 3 pass through unchanged. Every other value maps to -1, including the sheet
     * ids 4 and 5.
     */
    public static int mapFollowType(int type) {
        switch (type) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * The color argument is a resource id, resolved against the view's context through ThemeUtils.
     * The one tinted drawable serves as placeholder, failure image and current image, so the view
     * shows the same icon whatever the image pipeline does.
     */
    public static void setVectorIcon(StaticImageView iconView, int drawable, int color) {
        Drawable originDraw = VectorDrawableCompat.create(BiliContext.getApplication().getResources(), drawable, null);
        // The drawable is wrapped and then mutated before tinting, so the tint stays on this
        // instance. Without the mutate, the tint would spread to other drawables that share the
        // resource's constant state.
        originDraw = DrawableCompat.wrap(originDraw);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(originDraw.mutate(), ThemeUtils.getThemeColor(iconView.getContext(), color));
        } else {
            // Below Lollipop, a SRC_IN color filter stands in for tinting and gives the same solid
            // recolor.
            originDraw.mutate().setColorFilter(ThemeUtils.getThemeColor(iconView.getContext(), color),
                    PorterDuff.Mode.SRC_IN);
        }
        GenericDraweeHierarchy hierarchy = iconView.getHierarchy();
        hierarchy.setPlaceholderImage(originDraw, ScalingUtils.ScaleType.FIT_CENTER);
        hierarchy.setFailureImage(originDraw, ScalingUtils.ScaleType.FIT_CENTER);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconView.setImageDrawable(originDraw);
    }

    public static void setChaseIcon(StaticImageView view, boolean state) {
        // True shows the selected chase icon in pink. False shows the plain chase icon in white.
        if (state) {
            BangumiFollowHelper.setVectorIcon(view, R.drawable.bangumi_vector_ic_chase_selected, R.color.pink);
        } else {
            BangumiFollowHelper.setVectorIcon(view, R.drawable.ic_vector_info_chase_number, R.color.white);
        }
    }

    public static void loadImage(String url, ImageView target) {
        ImageLoader.getInstance().loadImage(url, target);
    }

    /**
     * The season's own follow status is passed on to the five-argument overload.
     */
    public static String getFollowStatusText(Context context, BangumiUniformSeason data) {
        boolean anime = BangumiSeasonHelper.isSeasonTypeSupported(data);
        boolean followed = BangumiSeasonHelper.isFollowed(data);
        boolean watching = BangumiSeasonHelper.canWatch(data);
        int followStatus = BangumiSeasonHelper.getFollowStatus(data);
        return getFollowStatusText(context, anime, followed, watching, followStatus);
    }

    /**
     * Passes 0 as the follow status.
     */
    public static String getFollowStatusText(Context context, boolean anime, boolean followed, boolean watching) {
        return getFollowStatusText(context, anime, followed, watching, 0);
    }

    /**
     * A non-empty config text wins. Otherwise one of six resource strings is chosen by the flags.
     * For example, followed=true with watching=false gives the "wanted" string whatever anime is.
     * followed=false, watching=true and anime=false gives the "favorite" string.
     */
    public static String getFollowStatusText(Context context, boolean anime, boolean followed, boolean watching, int followStatus) {
        // With a null context this returns "" before the config is even read.
        if (context == null) return "";

        BangumiFollowConfigEntry configEntry = getFollowConfigEntry(anime, followed, watching, followStatus);
        if (configEntry != null && !TextUtils.isEmpty(configEntry.statusView)) {
            return configEntry.statusView;
        }
        return followed
                ? (watching
                ? (anime
                ? context.getString(R.string.bangumi_detail_action_followed)
                : context.getString(R.string.bangumi_detail_action_favorited))
                : context.getString(R.string.bangumi_detail_action_wanted))
                : watching
                ? anime
                ? context.getString(R.string.bangumi_detail_action_follow)
                : context.getString(R.string.bangumi_detail_action_favorite)
                : context.getString(R.string.bangumi_detail_action_want);
    }

    /**
     * Returns "" only when there is no config entry at all. An entry that has no "icon" field
     * yields null, because fastjson's getString returns null for a missing key.
     */
    public static String getFollowIcon(BangumiUniformSeason data) {
        boolean anime = BangumiSeasonHelper.isSeasonTypeSupported(data);
        boolean followed = BangumiSeasonHelper.isFollowed(data);
        boolean watching = BangumiSeasonHelper.canWatch(data);
        BangumiFollowConfigEntry configEntry = getFollowConfigEntry(anime, followed, watching);
        return configEntry != null ? configEntry.icon : "";
    }

    public static String getFollowIcon(boolean anime, boolean followed, boolean watching) {
        BangumiFollowConfigEntry configEntry = getFollowConfigEntry(anime, followed, watching);
        return configEntry != null ? configEntry.icon : "";
    }

    /**
     * The anime flag picks the message family here. When anime is true, watching chooses between
     * the subscribe/favorite message and the want message. A formal season type picks subscribe
     * over favorite. When anime is false, the unsubscribe or unfollow-want message is returned.
     */
    public static String getFollowSuccessMessage(boolean anime, int seasonType, boolean watching) {
        Application context = BiliContext.getApplication();
        if (context == null) {
            return "";
        }
        return anime
                ? (watching
                ? context.getString(BangumiSeasonHelper.isFormalSeasonType(seasonType) ? R.string.bangumi_subscribe_success : R.string.bangumi_favorite_success)
                : context.getString(R.string.bangumi_follow_want_success))
                : (watching
                ? context.getString(R.string.bangumi_unsubscribe_success)
                : context.getString(R.string.bangumi_unfollow_want_success));
    }

    @Nullable
    private static JSONObject loadFollowConfig() {
        // Any exception from parsing is reported and swallowed, so a malformed config yields null.
        // Callers then fall back to their defaults.
        String config = RemoteConfig.getInstance().getString("pgc_follow_config");
        JSONObject result = null;
        try {
            result = JSONObject.parseObject(config);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        return result;
    }

    @Nullable
    public static BangumiFollowConfigEntry getFollowConfigEntry(boolean anime, boolean followed, boolean watching) {
        return getFollowConfigEntry(anime, followed, watching, -1);
    }

    @Nullable
    public static BangumiFollowConfigEntry getFollowConfigEntry(boolean anime, boolean followed, boolean watching, int followStatus) {
        JSONObject config = loadFollowConfig();
        String follow = followed ? "follow" : "unfollow";
        String typeStr = watching ? "watching" : "will";
        String animeStr = anime ? "anime" : "cinema";
        String key = animeStr.concat("_").concat(follow).concat("_").concat(typeStr);
        if (config != null) {
            JSONObject entry = config.getJSONObject(key);
            if (entry != null) {
                BangumiFollowConfigEntry configEntry = new BangumiFollowConfigEntry();
                // Copies the entry's "text" and "icon" fields into a new config entry. A field the
                // entry lacks is left as null.
                configEntry.statusView = entry.getString("text");
                configEntry.icon = entry.getString("icon");
                return configEntry;
            }
        }
        return null;
    }

}
