package com.bilibili.lib.mod;

import android.support.annotation.Nullable;

import app.player.ApiCall;
import app.player.HashUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.mod.exception.ModException;
import com.bilibili.lib.mod.utils.TimestampSigningInterceptor;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;

import java.util.HashMap;

import okhttp3.Headers;
import retrofit2.http.BaseUrl;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * The mod resource server: one resource's newest entry, and the list of every pool's resources
 * (sent with the resources this device holds, signed with a timestamp when the config asks for it).
 */
@BaseUrl("https://app.bilibili.com")
public interface ModApiService {

    @GET("/x/resource/mod")
    ApiCall<GeneralResponse<JSONObject>> getResourceMod(@QueryMap ResourceModParams params);

    @FormUrlEncoded
    @POST("/x/resource/mod/list")
    @RequestInterceptor(TimestampSigningInterceptor.class)
    ApiCall<GeneralResponse<JSONArray>> getResourceModList(@FieldMap ResourceModListParams params);

    /** pool_name, mod_name and ver, the major version held (0: none). */
    class ResourceModParams extends HashMap<String, String> {
        public ResourceModParams(String poolName, String modName, int version) {
            put("pool_name", poolName);
            put("mod_name", modName);
            put("ver", String.valueOf(version));
        }
    }

    /** lv, the JSON of the resources held, and pool_name, when they are given. */
    class ResourceModListParams extends HashMap<String, String> {
        public ResourceModListParams(@Nullable String localResources, @Nullable String poolName) {
            if (localResources != null) {
                put("lv", localResources);
            }
            if (poolName != null) {
                put("pool_name", poolName);
            }
        }
    }

    final class ResourceParams {
        private ResourceParams() {
        }

        /**
         * Where the server sends a Content-MD5 header, it must be the md5 of the data; else the
         * response fails as a list (201) or an entry (202) that can't be read.
         */
        public static void checkParamsMd5(Headers headers, String data, boolean list) throws ModException {
            String md5 = headers.get("Content-MD5");
            if (md5 != null && !md5.equalsIgnoreCase(HashUtils.md5(data))) {
                throw new ModException(list ? 201 : 202, "md5 of the response does not match");
            }
        }
    }
}
