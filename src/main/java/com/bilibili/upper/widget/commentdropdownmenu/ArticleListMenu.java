/*
 * Fetches article lists page by page into the drop-down content view through the inherited items
 * list and adapter. onLoad requests the inherited page, and the callback built in onInit updates
 * page, rebuilds or extends items, and switches the content view between list, footer and
 * placeholder states.
 */
package com.bilibili.upper.widget.commentdropdownmenu;

import android.support.annotation.Nullable;

import app.player.MainRouteLauncher;

import com.bilibili.okretro.ApiCallback;
import com.bilibili.upper.api.UpperCenterRequests;
import com.bilibili.upper.api.bean.ArticleItem;
import com.bilibili.upper.api.bean.ArticleListsBean;

public class ArticleListMenu extends BaseMenuPresenter {

    ArticleListMenu(DropDownMenuContentV2 contentView, CommentSelectAdapter adapter) {
        super(contentView,  adapter);
    }

    @Override
    protected void onLoad() {
        // Asks for 20 entries of the current page; apiCall is only created in onInit, so onInit
        // has to have run before a load.
        UpperCenterRequests.fetchArticles(MainRouteLauncher.getAccessKey(), 0L, page, 20L, "", apiCall);
    }

    @Override
    protected void onInit() {
        apiCall = new ApiCallback<ArticleListsBean>() {
            @Override
            public void onSuccess(@Nullable ArticleListsBean articleLists) {
                requested = false;
                contentView.stopRefresh();
                if(articleLists != null && articleLists.articles != null
                        && articleLists.articles.size() > 0) {
                    // page is taken from the response's own page number, not from the value that
                    // was requested.
                    page = articleLists.page.pn;

                    // A first page replaces all items and puts a synthetic entry with id 0 ahead
                    // of the fetched articles.
                    if(page == 1) {
                        items.clear();
                        ArticleItem all = new ArticleItem();
                        all.id = 0L;
                        all.title = "全部专栏";
                        items.add(all);
                    }

                    items.addAll(articleLists.articles);
                    adapter.updateItems(items);
                    refreshContent();
                } else {
                    // An empty result past page 1 shows the no-data footer; on page 1 the
                    // search-failed placeholder is shown instead.
                    if(page > 1) {
                        contentView.showNoDataFooter();
                    } else {
                        contentView.hideFooter();
                        contentView.showSearchFailedImage();
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                contentView.stopRefresh();
                contentView.hideFooter();
                requested = false;

                if(page == 1) {
                    contentView.showLoadFailedImage();
                } else if(adapter.getItemCount() > 0) {
                    // A failure past page 1 with items already listed steps page back by one and
                    // shows the failure footer.
                    page--;
                    contentView.showLoadFailedFooter();
                }
            }
        };
    }
}
