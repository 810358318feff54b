package com.bilibili.bililive.skadapter;

import app.R;

/** The placeholder layouts of the list adapters, under the names their item factories read. */
public final class PlaceHolderLayouts {

    private PlaceHolderLayouts() {
    }

    public static final class LayoutRes2 {
        public static final int bili_live_default_place_holder = R.layout.bili_live_default_place_holder;
    }
}
