/*
 * Holds a related-topic item's cover, description, title and uri from JSON, plus two local flags
 * packed into sectionPos that mark whether the item opens or closes its section.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class EventRelationTopicCard {

    @JSONField(name = "image")
    @Nullable
    public String cover;
    @JSONField(name = "content")
    @Nullable
    public String desc;
    @JSONField(name = "title")
    @Nullable
    public String title;
    @JSONField(name = "uri")
    @Nullable
    public String uri;

    public boolean isFirst() {
        // Bit 1 (value 2) marks first; bit 0 (value 1) marks last, so an item that is both has
        // sectionPos 3.
        return (sectionPos & FIRST_MASK) == FIRST_MASK;
    }

    public boolean isLast() {
        return (sectionPos & LAST_MASK) == LAST_MASK;
    }

    public void setFirst(boolean isFirst) {
        if (isFirst) {
            this.sectionPos |= FIRST_MASK;
        } else {
            // Clears only the first bit; from 3 this leaves 1, so the last flag survives.
            this.sectionPos &= ~FIRST_MASK;
        }
    }

    public void setLast(boolean isLast) {
        if (isLast) {
            this.sectionPos |= LAST_MASK;
        } else {
            this.sectionPos &= ~LAST_MASK;
        }
    }

    /**
     * Excluded from JSON and marked transient, so the flags start at 0 after parsing and are set
     * only through the setters.
     */
    @JSONField(deserialize = false ,serialize = false)
    private transient int sectionPos = 0;
    private static final int LAST_MASK = 0x0000001;
    private static final int FIRST_MASK = 0x0000002;

}
