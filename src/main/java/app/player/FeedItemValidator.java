/*
 * Helpers for ad feed cards: null-safe checks on button text and URIs, a hex color parser, and the
 * rule and styling for the download tag. The parser reads strings in #RRGGBB or #RRGGBBAA order.
 * applyDownloadTagStyle takes the tag color from AdSwitches once, keeps it in a static field
 * shared by all calls, and applies it to the tag's text color and arrow tint.
 */
package app.player;

import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.ad.adview.feed.model.FeedItem;
import com.bilibili.adcommon.basic.model.ButtonBean;

public class FeedItemValidator {
    /**
     * The resolved download tag color; -1 means not yet resolved. An opaque white result
     * (0xFFFFFFFF) also equals -1, so it is resolved again on each call.
     */
    private static int cachedColor = -1;

    public static boolean hasButtonText(ButtonBean button) {
        return (button == null || TextUtils.isEmpty(button.text)) ? false : true;
    }

    public static boolean isValidUri(String uri) {
        return (TextUtils.isEmpty(uri) || Uri.parse(uri) == null || TextUtils.isEmpty(Uri.parse(uri).getScheme())) ? false : true;
    }

    @ColorInt
    public static int parseColor(@Nullable String color, @NonNull String defaultColor) {
        // defaultColor goes through Color.parseColor, which expects #RRGGBB or #AARRGGBB and
        // throws on bad input outside the try below, so it must be a valid color string.
        return parseColorOrDefault(color, Color.parseColor(defaultColor));
    }

    @ColorInt
    public static int parseColorOrDefault(@Nullable String color, @ColorInt int defaultColor) {
        try {
            if (!TextUtils.isEmpty(color) && color.charAt(0) == '#') {
                String temp = color.substring(1);
                // Six hex digits get opaque alpha appended, so "#505050" becomes "505050FF". Any
                // other length is parsed as given, and non-hex text throws into the catch, which
                // returns the default.
                if (!TextUtils.isEmpty(temp) && temp.length() == 6) temp += "FF";
                long parsed = Long.parseLong(temp, 16);
                // The 32-bit value is read as RRGGBBAA: the low byte is alpha and the top byte is
                // red. "505050FF" therefore gives alpha 0xFF and red, green and blue 0x50, and
                // eight-digit input is not in Android's AARRGGBB order.
                return Color.argb((int) (parsed & 0xFF), (int) (parsed >>> 24), (int) ((parsed & 0xFF0000) >> 16), (int) ((parsed & 0xFF00) >> 8));
            } else {
                return defaultColor;
            }
        } catch (Exception e) {
            return defaultColor;
        }
    }

    /**
     * A null item, ad info, extra or card gives false. Otherwise the tag shows for video cards
     * unless the item uses a v2 card layout that also has a playable video.
     */
    public static boolean shouldShowDownloadTag(FeedItem item) {
        if (item == null || item.mFeedAdInfo == null || item.mFeedAdInfo.extra == null || item.mFeedAdInfo.extra.card == null) {
            return false;
        }
        boolean isCardV2 = item.useV2Card() || item.useV2NewCard();
        boolean isVideoCard = AdPlayerParamsFactory.isVideoCard(item.mFeedAdInfo.extra.card.cardType);
        boolean hasPlayableVideo = AdPlayerParamsFactory.hasPlayableVideo(item.mFeedAdInfo);
        return isVideoCard && (!isCardV2 || !hasPlayableVideo);
    }

    public static void applyDownloadTagStyle(@Nullable ViewGroup view) {
        if (view != null) {
            TextView tvText = (TextView) view.findViewById(ResourceIds13.Id.download_tag_text);
            ImageView ivArrow = (ImageView) view.findViewById(ResourceIds13.Id.download_tag_arrow);
            if (cachedColor == -1) {
                // The config default "#505050FF" and this fallback "#505050" both resolve to
                // opaque gray with 0x50 per channel, so a missing or unparsable entry gives the
                // same color.
                cachedColor = parseColor(AdSwitches.getDownloadTextButtonColor(), "#505050");
            }
            if (tvText != null) {
                tvText.setTextColor(cachedColor);
            }
            if (ivArrow != null) {
                ThemeUtils.applyTint(ivArrow.getDrawable(), cachedColor);
            }
        }
    }
}
