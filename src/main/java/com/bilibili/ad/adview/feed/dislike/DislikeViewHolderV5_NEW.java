/*
 * Displays the muted-ad placeholder from the v5_new layout, with the ad's first cover, a
 * panel-title tip and an undo button but no close button. bindItem reads the cover url from the
 * item's extra and hands it to the static loadCover helper, which attaches a new Fresco controller
 * to the cover view. It then writes the tip and sets adInfo.buttonShow. onClick handles only the
 * undo id and reports it to three reporters in turn.
 */
package com.bilibili.ad.adview.feed.dislike;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ImagePostprocessor;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import app.player.ErrorReporter2;
import app.player.ImageRequestBuilder2;
import app.player.ResourceIds13.Id;
import app.player.ResourceIds13.Layout2;
import app.player.ResourceIds13.Str;
import app.player.ThrottledClickListener2;

import com.bilibili.ad.adview.basic.AdEventReporter;
import com.bilibili.ad.adview.feed.FeedAdSectionViewHolder;
import com.bilibili.ad.adview.feed.model.FeedAdInfo;
import com.bilibili.adcommon.basic.AdReporter;
import com.bilibili.adcommon.event.UiEvents;
import com.bilibili.lib.image.ScalableImageView;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class DislikeViewHolderV5_NEW extends FeedAdSectionViewHolder {

    private final TextView tipMessage;
    private final TextView undoButton;
    private final ScalableImageView coverImage;

    /**
     * attachToRoot is false, so the inflated v5_new view is returned unattached for the caller to
     * add.
     */
    public static FeedAdSectionViewHolder createViewHolder(ViewGroup parent) {
        return new DislikeViewHolderV5_NEW(LayoutInflater.from(parent.getContext())
                .inflate(Layout2.bili_ad_list_item_dislike_v5_new, parent, false));
    }

    public DislikeViewHolderV5_NEW(View itemView) {
        super(itemView);
        tipMessage = (TextView) itemView.findViewById(Id.tip_msg);
        undoButton = (TextView) itemView.findViewById(Id.undo_dislike);
        // The cast requires cover_dislike to be a ScalableImageView. Unlike the two-button
        // variants, only undo_dislike gets a listener.
        coverImage = (ScalableImageView) itemView.findViewById(Id.cover_dislike);

        undoButton.setOnClickListener(new ThrottledClickListener2(this));
    }

    @Override
    protected void bindItem(FeedAdInfo item, int position) {
        // A null item or null extra skips the load entirely, and the cover keeps the image from
        // any earlier bind. A null first cover is likewise a no-op inside loadCover.
        if (item != null && item.extra != null) {
            String urlCover = item.extra.getFirstCover();
            loadCover(coverImage, urlCover);
        }
        // The tip comes from ad_muted_ad with the panel title, and buttonShow follows
        // isDownloadAd.
        tipMessage.setText(context.getString(Str.ad_muted_ad, getPanelTitle()));
        adInfo.buttonShow = isDownloadAd();
    }

    @Override
    public void onClick(View v) {
        // The undo id triggers the UI event, the AdReporter event and reportUndoDislike, in that
        // order. No other view here has a listener.
        if (v.getId() == Id.undo_dislike) {
            UiEvents.reportEventWithUrl("undo", adInfo.getAdCb(), null);
            AdReporter.reportEvent("undo", adInfo, null);
            AdEventReporter.reportUndoDislike(adCallback, feedItem, getCard());
        }
    }

    /**
     * A null url does nothing. Otherwise the cover is requested through ImagePostprocessor(4, 40),
     * and the current controller is handed over so Fresco can reuse it. Exceptions go to
     * ErrorReporter2 instead of propagating.
     */
    static void loadCover(DraweeView view, String url) {
        if (url != null) {
            try {
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(url))
                        .setPostprocessor(new ImagePostprocessor(4, 40))
                        .build();

                // Casting after setOldController lets setImageRequest and build run on the
                // pipeline builder, so the controller fetches exactly the request built above.
                DraweeController controller = ((PipelineDraweeControllerBuilder) ImageRequestBuilder2.newDraweeControllerBuilder()
                        .setOldController(view.getController()))
                        .setImageRequest(request)
                        .build();

                // The view changes only here, after both request and controller are built. A
                // failure before this point leaves the current image in place.
                view.setController(controller);
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }
        }
    }

    @Override
    public View getView() {
        // Returns null, as this holder supplies no view through getView.
        return null;
    }
}
