package app.player;

import com.bilibili.app.authorspace.AuthorVideoList;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** Searches an uploader's videos by keyword, a page of 20 at a time. */
public final class AuthorVideoSearchClient {

    public static void searchVideos(String keyword, int mid, int page, ApiCallback<AuthorVideoList> callback) {
        ServiceFactory.createService(Service.class).search(keyword, mid, page, 20).enqueue(callback);
    }

    @BaseUrl("https://app.video-site.example")
    interface Service {
        @GET("/x/v2/space/search")
        ApiCall<GeneralResponse<AuthorVideoList>> search(@Query("keyword") String keyword, @Query("vmid") long mid,
                                                        @Query("pn") int page, @Query("ps") int pageSize);
    }
}
