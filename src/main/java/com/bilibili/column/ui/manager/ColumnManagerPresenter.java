/*
 * Fetches pages of the article list and sends delete and recall requests for the fragment,
 * delivering each result to the held listener only while its weak reference is alive. The list
 * callback turns each response into a type code for onListResult that tells the fragment whether
 * to replace, append, show empty or show failure. page, articleCount and isLoading carry state
 * between requests: getPage gives the page of the last finished request, and hasMore and
 * canLoadMore gate the fragment's scroll paging.
 */
package com.bilibili.column.ui.manager;

import app.player.ServiceLocator;

import com.bilibili.column.api.response.ColumnManagerData;
import com.bilibili.column.ui.base.WeakReferenceHolder;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.util.List;

public class ColumnManagerPresenter extends WeakReferenceHolder<ColumnManagerInterface.ActionListener> {
    /**
     * Set true when loadArticleList starts and back to false in its callbacks; canLoadMore reads
     * it.
     */
    protected boolean isLoading;

    /**
     * Size of the last non-empty page, or 0 after an empty one; hasMore compares it with 10.
     */
    private int articleCount;
    private int page;
    private ColumnManagerInterface.Service service;

    public ColumnManagerPresenter() {
        if (service == null) {
            service = ServiceLocator.getService(ColumnManagerInterface.Service.class);
        }
    }

    public void loadArticleList(String accessKey, int page, int pageSize, int sort, int group) {
        isLoading = true;
        service.getColumnManagerList(accessKey, page, pageSize, sort, group).enqueue(new OkRetroGeneralCallback() {
            @Override
            public void onSuccess(Object object) {
                onDataLoaded((ColumnManagerData) object);
            }

            public void onDataLoaded(ColumnManagerData data) {
                isLoading = false;
                // The page is recorded before the liveness check, so getPage reflects the finished
                // request even when the listener is gone.
                ColumnManagerPresenter.this.page = page;
                if (isReferenceAlive()) {
                    // Items found give code 1 on page 1 and 4 on later pages; an empty list gives
                    // 2 or 3; a missing body gives -1 or 5. Example: page 3 with no articles
                    // yields 3.
                    if ((data != null) && (data.articleBean != null)) {
                        List<ColumnManagerData.ArticlesList> articles = data.articleBean.articleList;
                        if ((articles != null) && !isEmptyList(articles)) {
                            articleCount = articles.size();
                            get().onListResult(articles, page > 1 ? 4 : 1);
                        } else {
                            articleCount = 0;
                            get().onListResult(null, page > 1 ? 3 : 2);
                        }
                    } else {
                        get().onListResult(null, page > 1 ? 5 : -1);
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                if (isReferenceAlive()) {
                    isLoading = false;
                    ColumnManagerPresenter.this.page = page;
                    get().onListResult(null, page > 1 ? 5 : -1);
                }
            }
        });
    }

    public void deleteArticle(String accessKey, int articleId) {
        service.deleteArticle(accessKey, articleId).enqueue(new OkRetroGeneralCallback() {
            @Override
            public void onSuccess(Object object) {
                onDeleteResponse((GeneralResponse<Void>) object);
            }

            public void onDeleteResponse(GeneralResponse<Void> data) {
                if (isReferenceAlive()) {
                    // A server code of 0 passes the article id back as the success marker; any
                    // other code passes null, as onError does.
                    int code = data.code;
                    get().onItemResult(code == 0 ? articleId : null, 1);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (isReferenceAlive()) {
                    get().onItemResult(null, 1);
                }
            }
        });
    }

    public void recallArticle(String accessKey, int articleId) {
        service.recallArticle(accessKey, articleId).enqueue(new OkRetroGeneralCallback() {
            @Override
            public void onSuccess(Object object) {
                onRecallResponse((GeneralResponse<Void>) object);
            }

            public void onRecallResponse(GeneralResponse<Void> data) {
                if (isReferenceAlive()) {
                    int code = data.code;
                    get().onItemResult(code == 0 ? articleId : null, 2);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (isReferenceAlive()) {
                    get().onItemResult(null, 2);
                }
            }
        });
    }

    /**
     * A null or size-0 list counts as empty, and so does a list holding one item with id 0, so
     * such a response is reported as having no articles.
     */
    private boolean isEmptyList(List<ColumnManagerData.ArticlesList> list) {
        if (list != null) {
            if (list.size() == 1) {
                ColumnManagerData.ArticlesList articlesList = list.get(0);
                return articlesList.id == 0;
            } else if (list.size() > 0) {
                return false;
            }
        }
        return true;
    }

    public int getPage() {
        return page;
    }

    public boolean hasMore() {
        // A full page of 10, the size the fragment requests, means another page may exist: 10
        // items give true, 9 give false.
        return articleCount >= 10;
    }

    public boolean canLoadMore() {
        return !isLoading;
    }
}
