/*
 * Static helpers for feed cards. One turns a card's numeric type into the tag type used elsewhere,
 * and drama cards report their own tag instead. A small builder collects share parameters into a
 * Bundle under fixed keys.
 */
package app.player;

import android.os.Bundle;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.NewDramaCard;

public class FollowingCardUtils {
    /**
     * Several codes share a tag: 128 and 4200 both give 4, and 32, 512 and 4097 give 7. Any code
     * not listed, including negatives, falls through to 11.
     */
    public static int mapCardTypeToTag(int cardType) {
        switch (cardType) {
            case 16:
                return 1;

            case 2:
                return 2;

            case 128:
            case 4200:
                return 4;

            case 8:
                return 5;

            case 64:
                return 6;

            case 32:
            case 512:
            case 4097:
                return 7;

            case 256:
                return 8;

            case 4100:
                return 9;

            case 4101:
                return 14;

            case 4098:
                return 12;

            case 4099:
                return 13;
        }

        return 11;
    }

    public static int getCardTagType(FollowingCard card) {
        // Type 512 is checked with getType() rather than getCardType(). Its cardInfo is cast to
        // NewDramaCard, so such a card must hold that class or the cast throws ClassCastException.
        if (card.getType() == 512) {
            NewDramaCard newDramaCard = (NewDramaCard) card.cardInfo;
            return newDramaCard.getTagType();
        }

        return mapCardTypeToTag(card.getCardType());
    }

    public static class ShareBundleBuilder {
        /**
         * Every setter writes into this one Bundle and returns the builder for chaining; setting a
         * field twice keeps the last value.
         */
        Bundle bundle = new Bundle();

        public ShareBundleBuilder setCoverUrl(String coverUrl) {
            bundle.putString("share_cover_url", coverUrl);
            return this;
        }

        public ShareBundleBuilder setTitle(String title) {
            bundle.putString("share_title", title);
            return this;
        }

        public ShareBundleBuilder setContentId(long cardId) {
            bundle.putLong("share_content_id", cardId);
            return this;
        }

        public ShareBundleBuilder setContentType(int type) {
            bundle.putInt("share_content_type", type);
            return this;
        }

        public ShareBundleBuilder setDescription(String description) {
            bundle.putString("share_description", description);
            return this;
        }

        public ShareBundleBuilder setAuthorName(String authorName) {
            bundle.putString("share_author_name", authorName);
            return this;
        }

        public ShareBundleBuilder setContentUrl(String url) {
            bundle.putString("share_content_url", url);
            return this;
        }

        /**
         * Returns the builder's own Bundle, so later setter calls on the same builder still change
         * the returned object.
         */
        public Bundle build() {
            return bundle;
        }
    }
}
