/*
 * Fetches the number of article drafts for an access key and reports it to a callback held through
 * WeakReferenceHolder. Each loadDraftCount call numbers its request, and a response whose number
 * is no longer the newest reports itself cancelled. An error, a message other than "0", or an
 * exception while reading the response is delivered as a count of 0.
 */
package com.bilibili.column.ui.upper;

import app.player.ErrorLogger2;
import app.player.ServiceLocator;

import com.bilibili.column.api.response.ColumnDraftCountData;
import com.bilibili.column.ui.base.WeakReferenceHolder;
import com.bilibili.okretro.OkRetroGeneralCallback;

public class DraftCountPresenter  extends WeakReferenceHolder<ArticleDraftApi.DraftCountCallback> {
    private ArticleDraftApi.DraftCountApi api;
    /**
     * Incremented once per loadDraftCount call; the newest request's number always equals it.
     */
    private int requestSeq;

    public DraftCountPresenter() {
        api = ServiceLocator.getService(ArticleDraftApi.DraftCountApi.class);
    }

    public void loadDraftCount(String accesskey) {
        api.getDraftNums(accesskey)
                .enqueue(new OkRetroGeneralCallback<ColumnDraftCountData>() {
                    // This field initializer runs when the callback is created inside
                    // loadDraftCount. Two calls capture 1 and 2; afterwards requestSeq is 2, so
                    // only the second is current.
                    final int seq = ++requestSeq;

                    // a newer request supersedes this one
                    @Override
                    public boolean isCancel() {
                        return seq != requestSeq;
                    }

                    @Override
                    public void onSuccess(ColumnDraftCountData response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Errors are reported as zero drafts, and only while isReferenceAlive() is
                        // true.
                        if (isReferenceAlive()) {
                            get().onDraftCountLoaded(0);
                        }
                    }

                    public void handleResponse(ColumnDraftCountData response) {
                        if (isReferenceAlive()) {
                            try {
                                // Only a message of "0" counts as success. A null response throws
                                // here, is reported, and falls through to the zero count below.
                                if ("0".equals(response.message)) {
                                    get().onDraftCountLoaded(response.count);
                                    return;
                                }
                            } catch (Exception e) {
                                ErrorLogger2.report(e);
                            }
                            get().onDraftCountLoaded(0);
                        }
                    }
                });
    }

}
