/*
 * Copies a goods card response into the Card and FeedExtra models from adcommon, field by field,
 * so that ad code can read it.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.adcommon.basic.model.FeedExtra;
import com.bilibili.bplus.followingcard.api.entity.cardBean.goods.Adver;
import com.bilibili.bplus.followingcard.api.entity.cardBean.goods.ExtraBean;
import com.bilibili.bplus.followingcard.api.entity.cardBean.goods.GoodsCard;

public class GoodsCardConverter {
    /**
     * The card must be non-null; when it has no Adver, the logo, name and page URL fields keep the
     * defaults of a new Card.
     */
    public static Card toAdCard(@NonNull GoodsCard card) {
        Card adCard = new Card();
        adCard.cardType = card.getCardType();
        adCard.title = card.getTitle();
        adCard.jumpUrl = card.getJumpUrl();
        adCard.callUpUrl = card.getCallupUrl();
        adCard.button = card.getButton();
        adCard.covers = card.getCovers();

        Adver adver = card.getAdver();
        if (adver != null) {
            adCard.adverLogo = adver.getAdverLogo();
            adCard.adverName = adver.getAdverName();
            adCard.adverpageUrl = adver.getAdverPageUrl();
        }

        return adCard;
    }

    public static FeedExtra toFeedExtra(ExtraBean extra) {
        // A null extra gives null, and every other input gives a new FeedExtra.
        if (extra == null) {
            return null;
        }

        FeedExtra feedExtra = new FeedExtra();
        feedExtra.useAdWebV2 = extra.isUseAdWebV2();
        feedExtra.mLayout = extra.getLayout();
        feedExtra.showUrls = extra.getShowUrls();
        feedExtra.clickUrls = extra.getClickUrls();
        feedExtra.downloadWhitelist = extra.getDownloadWhitelist();
        feedExtra.openWhitelist = extra.getOpenWhitelist();
        feedExtra.preloadLandingPage = extra.getPreloadLandingpage();

        GoodsCard card = extra.getCard();
        // The nested card is converted only when present, so feedExtra.card keeps its default
        // otherwise.
        if (card != null) {
            feedExtra.card = toAdCard(card);
        }

        feedExtra.enableShare = extra.isEnableShare();
        feedExtra.enableDownloadDialog = extra.isEnableDownloadDialog();
        feedExtra.shareInfo = extra.getShareInfo();

        feedExtra.specialIndustry = extra.isSpecialIndustry();
        feedExtra.specialIndustryTips = extra.getSpecialIndustryTips();
        feedExtra.salesType = extra.getSalesType();

        return feedExtra;
    }
}
