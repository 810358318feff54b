/*
 * Declares one GET that fetches an FtMaterialAidCidBean for a numeric id, sending the id and the
 * access key as query values.
 */
package app.player;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.studio.videoeditor.capture.followandtogether.FtMaterialAidCidBean;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://member.videosite.example")
public interface FtMaterialAidCidService {
    @GET("/x/app/cooperate/view")
    ApiCall<GeneralResponse<FtMaterialAidCidBean>> getFTVideoMaterialAidCid(@Query("access_key") String accessKey, @Query("id") long id);
}
