/*
 * Shows a muted-ad placeholder with the ad's first cover image, a tip built from the panel title
 * and a single undo button, with no close action. bindItem passes the cover url to the static
 * loadCover helper, which builds a Fresco image request and controller for the cover view. After
 * that it sets the tip and the buttonShow flag on adInfo. onClick reacts to the undo id and
 * reports the undo to three reporters.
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

public class DislikeViewHolderV5 extends FeedAdSectionViewHolder {

    private final TextView tipMessage;
    private final TextView undoButton;
    private final ScalableImageView coverImage;

    /**
     * Inflates the v5 layout with attachToRoot false, so the caller attaches the view.
     */
    public static FeedAdSectionViewHolder createViewHolder(ViewGroup parent) {
        return new DislikeViewHolderV5(LayoutInflater.from(parent.getContext())
                .inflate(Layout2.bili_ad_list_item_dislike_v5, parent, false));
    }

    public DislikeViewHolderV5(View itemView) {
        super(itemView);
        tipMessage = (TextView) itemView.findViewById(Id.tip_msg);
        undoButton = (TextView) itemView.findViewById(Id.undo_dislike);
        // cover_dislike must be a ScalableImageView in the layout, or this cast throws. Only the
        // undo button gets a click listener.
        coverImage = (ScalableImageView) itemView.findViewById(Id.cover_dislike);

        undoButton.setOnClickListener(new ThrottledClickListener2(this));
    }

    @Override
    protected void bindItem(FeedAdInfo item, int position) {
        // When item or its extra is null, no load is attempted, so the cover keeps whatever an
        // earlier bind put into it. A null first cover is handled the same way inside loadCover.
        if (item != null && item.extra != null) {
            String urlCover = item.extra.getFirstCover();
            loadCover(coverImage, urlCover);
        }
        // Uses the ad_muted_ad string, not the ad_muted_ad_for_you text of the holders that also
        // offer a close button.
        tipMessage.setText(context.getString(Str.ad_muted_ad, getPanelTitle()));
        adInfo.buttonShow = isDownloadAd();
    }

    @Override
    public void onClick(View v) {
        // Undo is the only wired button. Its reports go out in the order UI event, AdReporter,
        // then reportUndoDislike with callback, feed item and card.
        if (v.getId() == Id.undo_dislike) {
            UiEvents.reportEventWithUrl("undo", adInfo.getAdCb(), null);
            AdReporter.reportEvent("undo", adInfo, null);
            AdEventReporter.reportUndoDislike(adCallback, feedItem, getCard());
        }
    }

    /**
     * Loads url into view through ImagePostprocessor(4, 40). A null url leaves the view unchanged.
     * Passing the old controller lets Fresco reuse it on rebind. Any exception is reported and
     * swallowed, so a bad URL never aborts binding.
     */
    static void loadCover(DraweeView view, String url) {
        if (url != null) {
            try {
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(url))
                        .setPostprocessor(new ImagePostprocessor(4, 40))
                        .build();

                // The cast is applied to the result of setOldController, so setImageRequest and
                // build are called on a PipelineDraweeControllerBuilder carrying the request built
                // above.
                DraweeController controller = ((PipelineDraweeControllerBuilder) ImageRequestBuilder2.newDraweeControllerBuilder()
                        .setOldController(view.getController()))
                        .setImageRequest(request)
                        .build();

                // Attaching comes last, so an exception in any earlier step leaves the view on its
                // current controller and image.
                view.setController(controller);
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }
        }
    }

    @Override
    public View getView() {
        // getView yields null for this holder.
        return null;
    }
}
