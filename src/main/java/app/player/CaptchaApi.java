package app.player;

import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameCaptcha;
import com.bilibili.biligame.api.BiligameShortcut;
import com.bilibili.biligame.api.call.GiftInfosCall;

import java.util.Map;

import retrofit2.http.GET;

/**
 * The game center's settings and captcha API, made by ApiServiceFactory. Written from its callers;
 * the paths are guesses (the server is the local stand-in here).
 */
public interface CaptchaApi {

    @GET("game/center/h5/captcha")
    GiftInfosCall<BiligameApiResponse<BiligameCaptcha>> getCaptchaInfo();

    @GET("game/center/h5/config/shortcut")
    GiftInfosCall<BiligameApiResponse<BiligameShortcut>> getShortcutConfig();

    /** "1" when the game center is closed to teenagers. */
    @GET("game/center/h5/config/teenagers_protect")
    GiftInfosCall<BiligameApiResponse<String>> getTeenagersProtectConfig();

    /** The game center's switches in teenagers mode, by name ("detail_page_switch", ...). */
    @GET("game/center/h5/config/teenagers_mode")
    GiftInfosCall<BiligameApiResponse<Map<String, String>>> getTeenagersModeCongfig();
}
