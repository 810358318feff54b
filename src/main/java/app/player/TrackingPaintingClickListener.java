/*
 * Adds analytics to painting click handling: card and avatar clicks first navigate through the
 * parent class, then report a cover or head click event. Each event carries the painting's docId
 * and category, the page set through setFromPage and a label derived from setSourceType.
 */
package app.player;

import android.content.Context;

import com.bilibili.bplus.painting.api.entity.PaintingListItem;

public class TrackingPaintingClickListener extends PaintingClickListener {
    private String fromPage;
    private int sourceType;

    public TrackingPaintingClickListener(Context context) {
        super(context);
    }

    public TrackingPaintingClickListener(Context context, String sourceTag, PaintingListPresenter paintingListPresenter) {
        super(context, sourceTag, paintingListPresenter);
    }

    @Override
    public void onCardClick(PaintingListItem item) {
        // Navigation runs before reporting, and an item without painting data is neither opened
        // nor reported.
        super.onCardClick(item);

        reportClick(item, 1);
    }

    @Override
    public void onAvatarClick(PaintingListItem item) {
        super.onAvatarClick(item);

        reportClick(item, 2);
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    private void reportClick(PaintingListItem item, int type) {
        if (item == null || item.getPainting() == null || item.getPainting().item == null) return;

        // 1 reports a cover (card) click and 2 an avatar (head) click; any other value reports
        // nothing.
        if(type == 1){
            reportCoverClick(item.getPainting().item.docId, item.getPainting().item.category);
        } else if (type == 2) {
            reportHeadClick(item.getPainting().item.docId, item.getPainting().item.category);
        }
    }

    private void reportCoverClick(long docId, String category) {
        // fromPage is null unless setFromPage was called.
        PaintingReporter.reportEventWithParams("ywh_card_cover_click",
                "", fromPage, String.valueOf(docId), onRechangeClicked(), category);
    }

    private void reportHeadClick(long docId, String category) {
        PaintingReporter.reportEventWithParams("ywh_card_head_click",
                "", fromPage, String.valueOf(docId), onRechangeClicked(), category);
    }

    private String onRechangeClicked(){
        // Source types 11 to 15 map to fixed labels, e.g. 12 gives "rank"; any other value,
        // including the default 0, gives an empty string.
        String sourceValue = "";
        if(sourceType == 11){
            sourceValue = "activity";
        } else if (sourceType == 12) {
            sourceValue = "rank";
        } else if (sourceType == 13) {
            sourceValue = "area";
        } else if (sourceType == 14) {
            sourceValue = "hy";
        } else if (sourceType == 15) {
            sourceValue = "sy";
        }
        return sourceValue;
    }
}
