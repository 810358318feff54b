/*
 * Fetches published manuscripts page by page into the drop-down list through the inherited items,
 * page and adapter. onLoad requests the inherited page, and the onInit callback rebuilds or
 * extends items, adds a leading synthetic entry on page 1 and switches the content view between
 * list, footer and placeholder states. sortType only chooses the title of that leading entry.
 */
package com.bilibili.upper.widget.commentdropdownmenu;

import android.support.annotation.Nullable;

import app.player.MainRouteLauncher;

import com.bilibili.okretro.ApiCallback;
import com.bilibili.upper.api.UpperCenterRequests;
import com.bilibili.upper.api.bean.VideoItem;
import com.bilibili.upper.manuscript.bean.ManuscriptBean;

public class ManuscriptListMenu extends BaseMenuPresenter {

    /**
     * Read only when a first page arrives, to choose the leading entry's title; it is not sent
     * with the request.
     */
    private int sortType;

    ManuscriptListMenu(DropDownMenuContentV2 contentView, CommentSelectAdapter adapter) {
        super(contentView, adapter);
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    @Override
    protected void onLoad() {
        // Requests 20 entries of the current page with fixed arguments apart from page; apiCall
        // comes from onInit, so onInit must have run first.
        UpperCenterRequests.fetchManuscripts(MainRouteLauncher.getAccessKey(), 0L, "pubed", page, 20, "", 1, apiCall);
    }

    @Override
    protected void onInit() {
        apiCall = new ApiCallback<ManuscriptBean>() {
            @Override
            public void onSuccess(@Nullable ManuscriptBean archives) {
                requested = false;
                contentView.stopRefresh();
                if(archives != null && archives.archives != null
                        && archives.archives.size() > 0) {
                    page = archives.page.pn;

                    // A first page clears the list and starts it with a synthetic entry whose aid
                    // is 0.
                    if(page == 1) {
                        items.clear();
                        VideoItem all = new VideoItem();
                        all.aid = 0L;
                        // 首项标题由排序类型决定
                        if(1 == sortType) {
                            all.title = "全部视频";
                        }
                        if(3 == sortType) {
                            all.title = "最近弹幕";
                        }

                        items.add(all);
                    }

                    items.addAll(archives.archives);
                    adapter.updateItems(items);
                    refreshContent();
                } else {
                    // An empty page after the first shows the no-data footer, while an empty first
                    // page shows the search-failed placeholder.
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
                    // A failure past page 1 with items listed steps page back by one and shows the
                    // failure footer.
                    page--;
                    contentView.showLoadFailedFooter();
                }
            }
        };
    }
}
