package com.bilibili.bangumi.ui.page.detail;

import android.view.View;

/**
 * The season page's host that plays the episode of a clicked row (the row's tag holds the
 * episode; from names the list it was clicked in) or opens a prevue section's full list.
 */
public interface DetailClickHandler {
    void onItemClick(View view, String from);

    void onSectionClick(int sectionIndex);
}
