/*
 * Turns a raw response body into a GeneralResponse of AccountInfo by reading code, message and ttl
 * with fastjson, and maps the data object to AccountInfo only when code is 0.
 */
package com.bilibili.lib.account;

import android.support.annotation.NonNull;

import app.player.BodyConverter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.okretro.GeneralResponse;

import java.io.IOException;

import okhttp3.ResponseBody;

final class AccountInfoParser implements BodyConverter<GeneralResponse<AccountInfo>> {

    @NonNull
    @Override
    public GeneralResponse<AccountInfo> convert(ResponseBody body) throws IOException {
        GeneralResponse<AccountInfo> result = new GeneralResponse<>();
        // Starts at -101 so that a null body, null text or null parsed JSON comes back as a
        // failure code rather than a null result.
        result.code = -101;
        if (body == null) return result;
        String response = body.string();
        if (response == null) return result;
        JSONObject json = JSON.parseObject(response);
        if (json == null) return result;
        result.code = json.getIntValue("code");
        result.message = json.getString("message");
        result.ttl = json.getIntValue("ttl");
        JSONObject data = json.getJSONObject("data");
        if (result.code == 0) {
            result.data = data.toJavaObject(AccountInfo.class);
        }
        return result;
    }
}
