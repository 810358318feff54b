package com.bilibili.music.app.domain.home.v2;

public class PlaceholderItem extends ViewItem {

    // not intended to be instantiated directly
    protected PlaceholderItem() {
        // Type is null and id 0, so code switching on type must allow for null.
        super(0, null);
    }
}
