/*
 * Displays the muted-ad placeholder from the v4_new layout: a tip built from the panel title, an
 * undo button and a close button. Clicks on either button reach onClick, which sends undo to three
 * reporters and sends close as a card-removal report. Binding touches only the tip text and the
 * buttonShow flag on adInfo.
 */
package com.bilibili.ad.adview.feed.dislike;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ResourceIds13.Id;
import app.player.ResourceIds13.Layout2;
import app.player.ResourceIds13.Str;
import app.player.ThrottledClickListener2;

import com.bilibili.ad.adview.basic.AdEventReporter;
import com.bilibili.ad.adview.feed.FeedAdSectionViewHolder;
import com.bilibili.ad.adview.feed.model.FeedAdInfo;
import com.bilibili.adcommon.basic.AdReporter;
import com.bilibili.adcommon.event.UiEvents;

public class DislikeViewHolderV4_NEW extends FeedAdSectionViewHolder {

    private final TextView tipMessage;
    private final TextView undoButton;
    private final TextView closeButton;

    /**
     * The view is inflated against parent for its layout params but not attached, because
     * attachToRoot is false.
     */
    public static FeedAdSectionViewHolder createViewHolder(ViewGroup parent) {
        return new DislikeViewHolderV4_NEW(LayoutInflater.from(parent.getContext())
                .inflate(Layout2.bili_ad_list_item_dislike_v4_new, parent, false));
    }

    public DislikeViewHolderV4_NEW(View itemView) {
        super(itemView);
        // Each lookup must succeed for undo_dislike and close_dislike, since a null button makes
        // the listener setup below throw.
        tipMessage = (TextView) itemView.findViewById(Id.tip_msg);
        undoButton = (TextView) itemView.findViewById(Id.undo_dislike);
        closeButton = (TextView) itemView.findViewById(Id.close_dislike);

        undoButton.setOnClickListener(new ThrottledClickListener2(this));
        closeButton.setOnClickListener(new ThrottledClickListener2(this));
    }

    @Override
    protected void bindItem(FeedAdInfo item, int position) {
        // The bound item and position play no part. The text uses the inherited context and
        // getPanelTitle, and buttonShow mirrors isDownloadAd.
        tipMessage.setText(context.getString(Str.ad_muted_ad_for_you, getPanelTitle()));
        adInfo.buttonShow = isDownloadAd();
    }

    @Override
    public void onClick(View v) {
        // An undo click produces three reports in a fixed order: the UI event, the AdReporter
        // event and reportUndoDislike with the current card.
        if (v.getId() == Id.undo_dislike) {
            UiEvents.reportEventWithUrl("undo", adInfo.getAdCb(), null);
            AdReporter.reportEvent("undo", adInfo, null);
            AdEventReporter.reportUndoDislike(adCallback, feedItem, getCard());
        } else if (v.getId() == Id.close_dislike) {
            AdEventReporter.reportRemoveCard(adCallback);
        }
    }

    @Override
    public View getView() {
        // Returns null because this holder has no view to hand out here.
        return null;
    }
}
