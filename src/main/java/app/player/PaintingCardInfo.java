/*
 * Derives the text and image fields a CardParser exposes for a painting card, with each typed
 * helper falling back to 0, an empty string or null when the item or user is missing.
 * buildDescription puts a title, role and source header in front of the description and, as a side
 * effect, writes the header length into the PaintingOffsetHolder passed at construction, so the
 * holder reflects whichever card was described last.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.OriginalUser;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PaintingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PictureItem;
import com.bilibili.bplus.followingcard.helper.FollowingTextUtils;

/**
 * Adapts a PaintingCard to CardParser. Every provider method casts its argument to
 * PaintingCard, so any other card type throws ClassCastException.
 */
public class PaintingCardInfo implements CardParser {
    /**
     * Used only to read the role and source label strings.
     */
    private Context context;
    /**
     * Shared with the caller; receives the header length from buildDescription.
     */
    private PaintingOffsetHolder descriptionHolder;

    @Override
    public long getPublishTime(@NonNull Object obj) {
        return getUploadTime((PaintingCard) obj);
    }

    @Nullable
    @Override
    public OriginalUser getOriginUser(@NonNull Object obj) {
        return getOriginalUser((PaintingCard) obj);
    }

    @Override
    public long getReplyCount(@NonNull Object obj) {
        return getReplyCount((PaintingCard) obj);
    }

    @Nullable
    @Override
    public String getAuthorName(@NonNull Object obj) {
        return getUserName((PaintingCard) obj);
    }

    @Override
    public String getTitle(@NonNull Object obj) {
        return getTitleOrDescription((PaintingCard) obj);
    }

    @Nullable
    @Override
    public String getImageUrl(@NonNull Object obj) {
        return getFirstImageUrl((PaintingCard) obj);
    }

    @Nullable
    @Override
    public String getIntro(@NonNull Object obj) {
        return buildDescription((PaintingCard) obj);
    }

    PaintingCardInfo(Context context, PaintingOffsetHolder offset) {
        this.context = context;
        this.descriptionHolder = offset;
    }

    /**
     * Example: title "Sky", no roles or sources and description "hi" give "Sky\nhi" with offset 4;
     * with no description the result is "Sky" with offset 3. With no header the bare description,
     * possibly null, is returned with offset 0. Returns null and leaves the offset untouched when
     * item is null.
     */
    @Nullable
    public String buildDescription(@NonNull PaintingCard card) {
        String description = null;
        if (card.item != null) {
            String title = card.item.title;

            String roles = null;
            if (card.item.role != null && !card.item.role.isEmpty()) {
                // Roles and sources are each joined with single spaces; empty lists are treated
                // like null.
                roles = TextUtils.join(" ", card.item.role);
            }

            String sources = null;
            if (card.item.source != null && !card.item.source.isEmpty()) {
                sources = TextUtils.join(" ", card.item.source);
            }

            int offset = 0;

            String extInfo = "";
            if (!TextUtils.isEmpty(title)) {
                extInfo = extInfo + title + "\n";
            }
            if (!TextUtils.isEmpty(roles)) {
                extInfo = extInfo + context.getString(FollowingCardR.string.following_role) + roles + "\n";
            }
            if (!TextUtils.isEmpty(sources)) {
                extInfo = extInfo + context.getString(FollowingCardR.string.following_source) + sources + "\n";
            }

            // without a description the trailing line break is dropped
            if (!TextUtils.isEmpty(extInfo) && (card.item == null || TextUtils.isEmpty(card.item.description))) {
                extInfo = extInfo.substring(0, extInfo.lastIndexOf("\n"));
            }

            if (!TextUtils.isEmpty(extInfo)) {
                description = extInfo;
                if (card.item.description != null) {
                    description += card.item.description;
                }
                // The offset counts the header after trimming, marking where the description text
                // starts.
                offset = extInfo.length();
            } else {
                description = card.item.description;
                offset = 0;
            }
            descriptionHolder.offset = offset;
        }

        return description;
    }

    @Nullable
    public String getFirstImageUrl(@NonNull PaintingCard paintingCard) {
        String firstImg = "";
        if (paintingCard.item != null
                && paintingCard.item.pictures != null
                && !paintingCard.item.pictures.isEmpty()) {
            firstImg = paintingCard.item.pictures.get(0).imgSrc;
        }
        return firstImg;
    }

    /**
     * Prefers the title, then the description, and otherwise returns an empty string.
     */
    public String getTitleOrDescription(@NonNull PaintingCard paintingCard) {
        String title = "";
        if (paintingCard.item != null) {
            if (!TextUtils.isEmpty(paintingCard.item.title)) {
                title = paintingCard.item.title;
            } else if (!TextUtils.isEmpty(paintingCard.item.description)) {
                title = paintingCard.item.description;
            }
        }
        return title;
    }

    @Nullable
    public String getUserName(@NonNull PaintingCard paintingCard) {
        String user = "";
        if (paintingCard.user != null) {
            user = paintingCard.user.name;
        }
        return user;
    }

    /**
     * Zero when the card has no item.
     */
    public long getReplyCount(@NonNull PaintingCard paintingCard) {
        long replyCount = 0;
        if (paintingCard.item != null) {
            replyCount = paintingCard.item.reply;
        }
        return replyCount;
    }

    @Nullable
    public OriginalUser getOriginalUser(@NonNull PaintingCard paintingCard) {
        OriginalUser user = null;
        if (paintingCard.user != null) {
            user = new OriginalUser(paintingCard.user.uid,
                    paintingCard.user.name,
                    paintingCard.user.headUrl);
        }
        return user;
    }

    // true when any picture of the card is a gif
    public boolean hasValidImage(@NonNull PaintingCard paintingCard) {
        if (paintingCard.item != null && paintingCard.item.pictures != null) {
            for (PictureItem pictureItem : paintingCard.item.pictures) {
                if (FollowingTextUtils.isGif(pictureItem.imgSrc)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Zero when the card has no item.
     */
    public long getUploadTime(@NonNull PaintingCard paintingCard) {
        long time = 0;
        if (paintingCard.item != null) {
            time = paintingCard.item.uploadTime;
        }
        return time;
    }
}
