/*
 * Declares the callbacks the draft presenter uses to report to its view, and the HTTP service that
 * lists drafts page by page and deletes a draft by id.
 */
package com.bilibili.column.ui.manager.draft;

import app.player.ApiCall;

import com.bilibili.column.api.response.ColumnDraftData;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ColumnManagerDraftInterface {

    interface ColumnDraftView {
        /**
         * state carries the presenter's codes: 1, 2 and -1 for page 1, and 4, 3 and 5 for later
         * pages.
         */
        void onDraftsLoaded(List<ColumnDraftData.Drafts> res, int state);

        void onDraftOperated(Object result, int state);
    }

    /**
     * pn and ps send the page number and page size; deleteArticle returns the raw body, which the
     * presenter parses as JSON.
     */
    @BaseUrl("https://api.app.example")
    interface Service {

        /**
         * 获取用户投稿中申请草稿列表
         */
        @GET("/x/article/creative/draft/list")
        ApiCall<ColumnDraftData> getColumnManagerList(
                @Query("access_key") String accessKey,
                @Query("pn") int page,
                @Query("ps") int pageSize);

        /**
         * 稿件删除
         */
        @POST("/x/article/creative/draft/delete")
        ApiCall<String> deleteArticle(
                @Query("access_key") String accessKey,
                @Query("aid") int aid
        );
    }

}
