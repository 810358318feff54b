/*
 * Loads draft pages and deletes drafts through the draft service, reporting back to a weakly held
 * view. Each page reply is reduced to a state code: 1, 2 or -1 for a page-1 result, empty or
 * failure, and 4, 3 or 5 for the same outcomes on a later page. The page number, the last page's
 * size and a loading flag are kept for the fragment's paging checks through getPage, hasMore and
 * canLoadMore. A delete reply is parsed as JSON, and only code 0 counts as success.
 */
package com.bilibili.column.ui.manager.draft;

import app.player.ErrorLogger2;
import app.player.ServiceLocator;

import com.bilibili.column.api.response.ColumnDraftData;
import com.bilibili.column.ui.base.WeakReferenceHolder;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.util.List;

import org.json.JSONObject;

public class ColumnDraftPresenter extends WeakReferenceHolder<ColumnManagerDraftInterface.ColumnDraftView> {

    /**
     * Set when a page request starts and cleared when its reply arrives; canLoadMore returns its
     * negation.
     */
    protected boolean loading;
    private ColumnManagerDraftInterface.Service service;
    /**
     * Page number of the last reply handled, successful or not; the fragment uses it for next-page
     * and retry requests.
     */
    private int page;
    /**
     * Size of the last non-empty page, or 0 after an empty one; hasMore compares it with 10.
     */
    private int itemCount;

    public ColumnDraftPresenter() {
        super();
        if (service == null) {
            service = ServiceLocator.getService(ColumnManagerDraftInterface.Service.class);
        }
    }

    public void requestDrafts(String accessKey, int page, int pageSize) {
        this.loading = true;
        service.getColumnManagerList(accessKey, page, pageSize).enqueue(new OkRetroGeneralCallback<ColumnDraftData>() {
            @Override
            public void onError(Throwable t) {
                if (isReferenceAlive()) {
                    loading = false;
                    // The failed page is recorded, so a retry from the footer asks for the same
                    // page.
                    ColumnDraftPresenter.this.page = page;
                    get().onDraftsLoaded(null, page > 1 ? 5 : -1);
                }
            }

            @Override
            public void onSuccess(ColumnDraftData o) {
                handleResponse(o);
            }

            public void handleResponse(ColumnDraftData result) {
                ColumnDraftPresenter.this.loading = false;
                ColumnDraftPresenter.this.page = page;
                if (isReferenceAlive()) {
                    // A null or unsuccessful response gets the failure code, -1 on page 1 or 5 on
                    // later pages.
                    if (result != null && result.isSuccess()) {
                        if (result.articleBean != null) {
                            List<ColumnDraftData.Drafts> drafts = result.articleBean.drafts;
                            // e.g. page 1 with drafts gives state 1, page 3 with drafts gives 4,
                            // and an empty page 3 gives 3.
                            if (!isEmptyDrafts(drafts)) {
                                itemCount = drafts.size();
                                get().onDraftsLoaded(drafts, page > 1 ? 4 : 1);
                                return;
                            }
                        }
                        itemCount = 0;
                        get().onDraftsLoaded(null, page > 1 ? 3 : 2);
                    } else {
                        get().onDraftsLoaded(null, page > 1 ? 5 : -1);
                    }
                }
            }
        });
    }

    public void deleteDraft(String accessKey, int aid) {

        service.deleteArticle(accessKey, aid).enqueue(new OkRetroGeneralCallback<String>() {

            @Override
            public void onError(Throwable t) {
                if (isReferenceAlive())
                    get().onDraftOperated(null, 1);
            }

            @Override
            public void onSuccess(String o) {
                handleResult(o);
            }

            public void handleResult(String o) {
                if (isReferenceAlive()) {
                    JSONObject jsonObject = null;
                    try {
                        // A body that is not valid JSON is logged and reported as a failed delete.
                        jsonObject = new JSONObject(o);
                    } catch (Exception e) {
                        ErrorLogger2.log(e);
                    }

                    if (jsonObject != null) {
                        // A missing code reads as -1, so only an explicit 0 reports success, with
                        // the deleted id as the result.
                        int resCode = jsonObject.optInt("code", -1);
                        String resMsg = jsonObject.optString("message", null);
                        if (resCode == 0) {
                            get().onDraftOperated(aid, 1);
                        } else {
                            get().onDraftOperated(null, 1);
                        }
                    } else {
                        get().onDraftOperated(null, 1);
                    }
                }
            }
        });
    }

    /**
     * Treats null, an empty list or a single placeholder item with id 0 and no editUrl as empty;
     * any list of two or more counts as non-empty.
     */
    private boolean isEmptyDrafts(List<ColumnDraftData.Drafts> drafts) {
        if (drafts != null) {
            if (drafts.size() == 1) {
                ColumnDraftData.Drafts tmpItem = drafts.get(0);
                return tmpItem.id == 0 && tmpItem.editUrl == null;
            } else if (drafts.size() > 0) {
                return false;
            }
        }
        return true;
    }

    public int getPage() {
        return page;
    }

    public boolean hasMore() {
        // A full page of 10 (the fragment's page size) suggests another page may follow.
        return itemCount >= 10;
    }

    public boolean canLoadMore() {
        return !loading;
    }
}
