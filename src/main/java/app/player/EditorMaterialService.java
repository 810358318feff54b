/*
 * Declares three GET requests that fetch editor material, archive preview data and
 * background-music tabs, each keyed by an access key.
 */
package app.player;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.studio.videoeditor.bean.EditorMaterialEntity;
import com.bilibili.studio.videoeditor.bean.PreviewDataEdit;
import com.bilibili.studio.videoeditor.bgm.BgmTabList;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://member.videosite.example")
public interface EditorMaterialService {
    @GET("/x/app/material/pre")
    ApiCall<GeneralResponse<EditorMaterialEntity>> getEditorMaterialData(@Query("access_key") String accessKey);

    @GET("/x/app/archive/pre")
    ApiCall<GeneralResponse<PreviewDataEdit>> getPreviewDataEdit(@Query("access_key") String accessKey);

    /**
     * Shares its path with the hot-word request in BgmSearchService, but also sends from and
     * parses the reply as a tab list.
     */
    @GET("/x/app/bgm/pre")
    ApiCall<GeneralResponse<BgmTabList>> getBgmTabs(@Query("access_key") String accessKey, @Query("from") int from);
}
