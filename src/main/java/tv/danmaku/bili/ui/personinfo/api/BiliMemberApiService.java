package tv.danmaku.bili.ui.personinfo.api;

import app.player.ApiCall;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.okretro.GeneralResponse;

import okhttp3.RequestBody;
import retrofit2.http.BaseUrl;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The signed-in member's profile edits (PersonInfoLoadFragment). */
@BaseUrl("https://api.bilibili.com")
public interface BiliMemberApiService {

    @FormUrlEncoded
    @POST("/x/member/app/uname/update")
    ApiCall<GeneralResponse<Void>> modifyUserName(@Field("access_key") String accessKey, @Field("uname") String name);

    @FormUrlEncoded
    @POST("/x/member/app/sign/update")
    ApiCall<GeneralResponse<Void>> modifySignature(@Field("access_key") String accessKey, @Field("user_sign") String signature);

    @FormUrlEncoded
    @POST("/x/member/app/sex/update")
    ApiCall<GeneralResponse<Void>> modifySex(@Field("access_key") String accessKey, @Field("sex") int sex);

    @FormUrlEncoded
    @POST("/x/member/app/birthday/update")
    ApiCall<GeneralResponse<Void>> modifyBirthday(@Field("access_key") String accessKey, @Field("birthday") String birthday);

    /** The photo's bytes; the answer is the server's bare {code, message}. */
    @POST("/x/member/app/face/update")
    ApiCall<JSONObject> uploadFace(@Query("access_key") String accessKey, @Body RequestBody face);
}
