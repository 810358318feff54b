/*
 * Declares two GET endpoints. One validates a privilege at a given quality for a set of ids on
 * behalf of the current account. The other fetches the quality-choice page.
 */
package app.player;

import com.bilibili.music.app.domain.privilege.QualityChoosePage;
import com.bilibili.music.app.domain.privilege.ValidationResult;
import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://api.example/")
public interface PrivilegeApi {
    /**
     * ids is sent as one string, so several ids have to be combined into that single value before
     * the call.
     */
    @GET("audio/music-service-c/privilege/validate")
    ApiCall<GeneralResponse<ValidationResult>> validate(@Query("ids") String ids,
                                                        @Query("privilege") int privilege,
                                                        @Query("quality") int quality,
                                                        @Query("mid") long mid,
                                                        @Query("access_key") String accessKey);

    @GET("audio/music-service-c/categroies/qualities")
    ApiCall<GeneralResponse<QualityChoosePage>> getQualityChooseInfo();
}
