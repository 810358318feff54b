/*
 * Declares two GET requests for sticker data, each sending only an access key.
 */
package app.player;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.studio.videoeditor.editor.sticker.VideoFxStickerBean;
import com.bilibili.studio.videoeditor.editor.sticker.VideoFxStickerWithCategoryBean;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://member.videosite.example")
public interface StickerService {
    @GET("/x/app/material/pre")
    ApiCall<GeneralResponse<VideoFxStickerBean>> getStickerList(@Query("access_key") String accessKey);

    /**
     * This is the same request as getStickerList; only the type the response is parsed into
     * differs.
     */
    @GET("/x/app/material/pre")
    ApiCall<GeneralResponse<VideoFxStickerWithCategoryBean>> getStickerWithCategoryList(@Query("access_key") String accessKey);
}
