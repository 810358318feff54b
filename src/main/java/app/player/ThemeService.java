/*
 * Declares one GET to the shared material path, sending an access key and reading the reply as an
 * EditThemeBean.
 */
package app.player;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.studio.videoeditor.editor.theme.EditThemeBean;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://member.videosite.example")
public interface ThemeService {
    @GET("/x/app/material/pre")
    ApiCall<GeneralResponse<EditThemeBean>> getThemeItemList(@Query("access_key") String accessKey);
}
