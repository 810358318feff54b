package com.bilibili.lib.biliwallet.ui.widget.banner;

import android.view.View;
import android.view.ViewGroup;

/** The pages of a {@link BaseBanner}. */
public final class BannerItems {
    private BannerItems() {
    }

    /** One page: it makes its own view. */
    public interface Item {
        View createView(ViewGroup parent);
    }

    public interface OnBannerClickListener {
        void onClick(Item item);
    }
}
