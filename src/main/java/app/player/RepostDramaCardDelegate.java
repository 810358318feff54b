package app.player;

import android.support.annotation.NonNull;
import android.view.View;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.NewDramaCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard;

/**
 * A repost that wraps a season (drama) card; the season lives in RepostFollowingCard.originalCard.
 */
public class RepostDramaCardDelegate extends RepostCardDelegate {

    public RepostDramaCardDelegate(FollowingCardFragment fragment, int cardType) {
        super(fragment, cardType);
        parser2 = new DramaCardInfoProvider(context);
    }

    @Override
    protected CardRenderer createRenderer2() {
        return new DramaCardBinder(fragment, cardType);
    }

    @Override
    protected long getCardId2(Object cardInfo) {
        return ((NewDramaCard) cardInfo).episodeId;
    }

    /**
     * Opens the original season, as a repost's; nothing opens without an original card.
     */
    @Override
    protected void bindActions(View view, boolean goToComment, @NonNull FollowingCard card) {
        if (card.cardInfo != null && ((RepostFollowingCard) card.cardInfo).originalCard != null) {
            NewDramaCard drama = (NewDramaCard) ((RepostFollowingCard) card.cardInfo).originalCard;
            CardRouter.openSeasonOrUriWithProgress(context, drama.url, goToComment, true, 0);
        }
    }
}
