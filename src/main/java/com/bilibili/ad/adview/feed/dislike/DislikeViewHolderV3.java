/*
 * Shows the row that stands in for a feed ad after it has been muted. The tip text is built from
 * the panel title, an undo button sends the undo to three reporters, and a close button reports
 * that the card should be removed. createViewHolder inflates the v3 layout, the constructor wires
 * both buttons to this holder, and onClick tells them apart by view id.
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

public class DislikeViewHolderV3 extends FeedAdSectionViewHolder {

    private final TextView tipMessage;
    private final TextView undoButton;
    private final TextView closeButton;

    /**
     * Inflates with attachToRoot false, so the parent supplies layout params without the view
     * being added to it here.
     */
    public static FeedAdSectionViewHolder createViewHolder(ViewGroup parent) {
        return new DislikeViewHolderV3(LayoutInflater.from(parent.getContext())
                .inflate(Layout2.bili_ad_list_item_dislike_v3, parent, false));
    }

    public DislikeViewHolderV3(View itemView) {
        super(itemView);
        // The layout must define undo_dislike and close_dislike, because a missing id leaves the
        // field null and the setOnClickListener calls below would throw.
        tipMessage = (TextView) itemView.findViewById(Id.tip_msg);
        undoButton = (TextView) itemView.findViewById(Id.undo_dislike);
        closeButton = (TextView) itemView.findViewById(Id.close_dislike);

        undoButton.setOnClickListener(new ThrottledClickListener2(this));
        closeButton.setOnClickListener(new ThrottledClickListener2(this));
    }

    @Override
    protected void bindItem(FeedAdInfo item, int position) {
        // item and position are unused. The text and the buttonShow flag come from inherited
        // state: context, getPanelTitle and isDownloadAd.
        tipMessage.setText(context.getString(Str.ad_muted_ad_for_you, getPanelTitle()));
        adInfo.buttonShow = isDownloadAd();
    }

    @Override
    public void onClick(View v) {
        // Undo is reported in order as a UI event with the ad callback, then an AdReporter event
        // on adInfo, then reportUndoDislike with the callback, feed item and card.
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
        // Returns null, so this holder exposes no view through getView.
        return null;
    }
}
