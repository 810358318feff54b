/*
 * Shows a cover image in a card inflated from the common cover layout. The constructor looks up
 * the round card layout and the image, and adds a white border drawable when asked. bindCover
 * passes the URL to BangumiHelper.loadBanner and stores a tag on the item view, which click
 * handlers read back later.
 */
package app.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import tv.danmaku.bili.widget.RoundCardFrameLayout;

public class CoverViewHolder extends CallbackViewHolder {

    RoundCardFrameLayout cardLayout;
    ImageView cover;

    public CoverViewHolder(View itemView, ItemAdapter2 callback, boolean hasRoundCorner) {
        super(itemView, callback);
        cardLayout = (RoundCardFrameLayout) BangumiHelper.findView(itemView, ResourceIds2.Id.round_card_layout);
        cover = (ImageView) BangumiHelper.findView(itemView, ResourceIds2.Id.cover);
        if (hasRoundCorner) {
            cardLayout.setRoundDrawableRes(ResourceIds2.Drawable2.ic_card_border_white);
        }
    }

    /**
     * Builds a holder with no rounded border by passing false to the three-argument constructor.
     */
    public CoverViewHolder(ViewGroup parent, ItemAdapter2 callback) {
        this(parent, callback, false);
    }

    public CoverViewHolder(ViewGroup parent, ItemAdapter2 callback, boolean hasRound) {
        this(LayoutInflater.from(parent.getContext())
                .inflate(ResourceIds2.LayoutIds.bangumi_item_common_cover, parent, false), callback, hasRound);
    }

    /**
     * The plain setTag replaces whatever the previous binding stored, so a recycled holder always
     * reports the most recent item.
     */
    public void bindCover(String coverUrl, Object tag) {
        BangumiHelper.loadBanner(itemView.getContext(), cover, coverUrl);
        itemView.setTag(tag);
    }
}
