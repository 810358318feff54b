package app.player;

import android.support.annotation.Nullable;

import com.bilibili.ad.adview.feed.model.FeedExtraLayout;
import com.bilibili.adcommon.basic.EnterType;
import com.bilibili.adcommon.commercial.AdItem;

/**
 * An ad card that can be tapped: what a tap opens (its click source) and where the card is shown.
 */
public interface AdCardProvider {

    AdClickSource getClickSource();

    EnterType getEnterType();

    /** The ad's click data and the ad that is reported, with the card's own layout if it has one. */
    class AdClickSource {
        @Nullable
        private final AdData adContent;
        @Nullable
        private final AdItem adItem;
        @Nullable
        private FeedExtraLayout layout;

        public AdClickSource(@Nullable AdData adContent, @Nullable AdItem adItem) {
            this.adContent = adContent;
            this.adItem = adItem;
        }

        @Nullable
        public AdData getAdContent() {
            return adContent;
        }

        @Nullable
        public AdItem getAdItem() {
            return adItem;
        }

        @Nullable
        public FeedExtraLayout getLayout() {
            return layout;
        }

        public void setLayout(@Nullable FeedExtraLayout layout) {
            this.layout = layout;
        }
    }
}
