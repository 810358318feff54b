/*
 * Declares the HTTP calls for the column manager screen and a callback interface for their
 * results. Service lists the paged, filtered article list, plus deletion and withdrawal of one
 * article by id, each signed with an access key. ActionListener hands list pages and per-item
 * action results back to a caller.
 */
package com.bilibili.column.ui.manager;

import app.player.ApiCall;

import com.bilibili.column.api.response.ColumnManagerData;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ColumnManagerInterface {
    @BaseUrl("https://api.example")
    interface Service {

        /**
         * pn and ps are the page number and page size; sort and group match the values
         * ColumnManagerFilterView reports.
         */
        @GET("/x/article/creative/article/list")
        ApiCall<ColumnManagerData> getColumnManagerList(@Query("access_key") String accessKey,
                                                        @Query("pn") int pageNum,
                                                        @Query("ps") int pageSize,
                                                        @Query("sort") int sort,
                                                        @Query("group") int group);

        @POST("/x/article/creative/article/delete")
        ApiCall<GeneralResponse<Void>> deleteArticle(@Query("access_key") String accessKey,
                                                     @Query("aid") int id);

        @POST("/x/article/creative/article/withdraw")
        ApiCall<GeneralResponse<Void>> recallArticle(@Query("access_key") String accessKey,
                                                     @Query("aid") int id);
    }

    /**
     * onListResult returns one page of articles with its page number; onItemResult pairs a result
     * object with the action code that caused it.
     */
    interface ActionListener {
        void onListResult(List<ColumnManagerData.ArticlesList> data, int page);

        void onItemResult(Object data, int action);
    }
}
