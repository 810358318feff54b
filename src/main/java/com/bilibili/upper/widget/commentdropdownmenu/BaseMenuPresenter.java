/*
 * Base for the paged loaders behind the picker list: subclasses fill items in onLoad and call
 * refreshContent once data is in, while page and requested gate further loads.
 */
package com.bilibili.upper.widget.commentdropdownmenu;

import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;

public class BaseMenuPresenter {
    protected boolean requested;
    protected int page;
    protected final CommentSelectAdapter adapter;
    final DropDownMenuContentV2 contentView;
    final ArrayList<DropDownMenuItem> items;
    protected ApiCallback apiCall;

    BaseMenuPresenter(DropDownMenuContentV2 contentView, CommentSelectAdapter avAdapter) {
        this.contentView = contentView;
        this.adapter = avAdapter;

        items = new ArrayList<>();

        // onInit runs from this constructor, so a subclass's own field initializers have not yet
        // run when it is called.
        onInit();
    }

    protected void onInit() {

    }

    void loadNextPage() {
        // Once finishLoad has set requested, further scroll-triggered calls do nothing; this class
        // never clears the flag.
        if (!requested) {
            page += 1;
            contentView.showLoadingFooter();
            finishLoad();
        }
    }

    void finishLoad() {
        onLoad();
        requested = true;
    }

    protected void onLoad() {

    }

    protected void refreshContent() {
        contentView.hideLoadingView();
        contentView.hideFooter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    void reloadItems() {
        items.clear();
        adapter.updateItems(items);
        adapter.notifyDataSetChanged();
        page = 1;
    }

    void reset() {
        reloadItems();
        finishLoad();
        contentView.showLoadingFooter();
    }
}
