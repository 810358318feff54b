/*
 * Declares the Retrofit endpoint that fetches the article draft count for an access key, and the
 * callback interface through which a loaded count is delivered.
 */
package com.bilibili.column.ui.upper;

import app.player.ApiCall;

import com.bilibili.column.api.response.ColumnDraftCountData;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ArticleDraftApi {

    @BaseUrl("https://api.bilibili.com")
    interface DraftCountApi {
        @GET("/x/article/creative/draft/count")
        ApiCall<ColumnDraftCountData> getDraftNums(@Query("access_key") String accessKey);
    }

    interface DraftCountCallback {
        void onDraftCountLoaded(int count);
    }

}
