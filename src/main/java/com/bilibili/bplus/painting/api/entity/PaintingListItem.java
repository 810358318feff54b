/*
 * Wraps a Painting together with an int view type so a typed list can pick a layout per row. The
 * two static builders turn a list of paintings, or of activity cards converted to paintings, into
 * such items.
 */
package com.bilibili.bplus.painting.api.entity;

import app.player.TypedItem;

import java.util.ArrayList;
import java.util.List;

public class PaintingListItem implements TypedItem{
    private int type;
    private Painting painting;

    /**
     * Leaves the painting null, so getPainting returns null for items built this way.
     */
    public PaintingListItem(int type){
        this.type = type;
    }

    public PaintingListItem(int type, Painting painting){
        this.type = type;
        this.painting = painting;
    }

    @Override
    public int getType() {
        return type;
    }



    public Painting getPainting() {
        return painting;
    }

    /**
     * Gives every painting the same type and returns null, not an empty list, when the input is
     * null or empty, so callers must null-check the result.
     */
    public static List<PaintingListItem> buildPaintingItems(List<Painting> paintings, int type) {
        List<PaintingListItem> items = null;
        if (paintings != null && paintings.size() > 0) {
            items = new ArrayList<>();
            for (Painting painting : paintings) {
                items.add(new PaintingListItem(type, painting));
            }
        }
        return items;
    }

    /**
     * Follows the same null-on-empty rule, converting each card with convertToPainting before
     * wrapping it.
     */
    public static List<PaintingListItem> buildActivityItems(List<PaintingActivityCard> activities) {
        List<PaintingListItem> items = null;
        if (activities != null && activities.size() > 0) {
            items = new ArrayList<>();
            for (PaintingActivityCard painting : activities) {
                // 99: item type for activity cards
                items.add(new PaintingListItem(99, painting.convertToPainting()));
            }
        }
        return items;
    }
}
