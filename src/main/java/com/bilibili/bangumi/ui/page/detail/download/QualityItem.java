/*
 * Holds one quality option: a display label, a numeric quality id and a VIP flag. Two items are
 * equal when their quality ids match.
 */
package com.bilibili.bangumi.ui.page.detail.download;

public class QualityItem {
    public String label;
    public int qualityId;
    public boolean vip;

    public QualityItem(String label, int qualityId, boolean vip) {
        this.label = label;
        this.qualityId = qualityId;
        this.vip = vip;
    }

    @Override
    public boolean equals(Object obj) {
        // Label and VIP flag are ignored, so items with the same id compare equal. QualityAdapter
        // relies on this to show the selection.
        return obj instanceof QualityItem && (this == obj || ((QualityItem) obj).qualityId == qualityId);
    }
}
