/*
 * Fetches and uploads the player's synced settings document through KVOApiService, always with the
 * "player" module key and the signed-in account's access key. Both calls block on apiCall.execute,
 * and KVOManager invokes them from background tasks.
 */
package tv.danmaku.biliplayer.features.options.cloud;

import android.content.Context;
import android.text.TextUtils;

import app.player.ApiCall;

import com.bilibili.api.BiliApiException;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.BiliApiParseException;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;

import java.io.IOException;

import retrofit2.Response;

import tv.danmaku.android.log.BLog;

class CloudKVOSource implements KVODataSource {

    private KVOApiService api() {
        return ServiceFactory.createService(KVOApiService.class);
    }

    @Override
    public KVOData load(Context context, long timestamp, long checksum) throws Exception {
        final String accessKey = BiliAccount.getInstance(context).getAccessKey();
        if (TextUtils.isEmpty(accessKey)) {
            BLog.w("KVOCloud", "Fetching kvo data without login!");
            return null;
        }

        // Holds the caught failure so it is logged once before being thrown to the caller.
        Exception error = null;
        ApiCall<GeneralResponse<KVOData>> apiCall = api().get(accessKey, "player", timestamp, checksum);
        try {
            Response<GeneralResponse<KVOData>> response = apiCall.execute();
            // A missing response is turned into an IOException so that it takes the same logged
            // rethrow path as network errors.
            if (null == response) {
                throw new IOException("Empty response!");
            }

            if (null != response.body()) {
                if (response.body().code != 0) {
                    throw new BiliApiException(response.body().code, response.body().message);
                }
                return response.body().data;
            }
            return null;
        } catch (IOException e) {
            error = e;
        } catch (BiliApiParseException e) {
            error = e;
        }

        BLog.e("KVOCloud", "Fetch KVO data error -> " + error);
        throw error;
    }

    @Override
    public KVOData save(Context context, KVOData data) throws Exception {
        final String accessKey = BiliAccount.getInstance(context).getAccessKey();
        if (TextUtils.isEmpty(accessKey)) {
            BLog.w("KVOCloud", "Update kvo data without login!");
            return null;
        }
        if (null == data || null == data.mData) {
            BLog.w("KVOCloud", "Uploading empty data!");
            return null;
        }
        final long checksum = data.mCheckSum;
        final long timestamp = data.mTimestamp;
        final String jsonData = data.mData.toString();

        Exception error = null;
        final ApiCall<GeneralResponse<KVOData>> apiCall = api().add(accessKey, "player", timestamp, jsonData, checksum);
        try {
            final Response<GeneralResponse<KVOData>> response = apiCall.execute();
            if (null == response) {
                throw new IOException("Empty response!");
            }

            if (null != response.body()) {
                if (response.body().code != 0) {
                    throw new BiliApiException(response.body().code, response.body().message);
                }
                return response.body().data;
            }
            return null;
        } catch (IOException e) {
            error = e;
        } catch (BiliApiParseException e) {
            error = e;
        }

        BLog.e("KVOCloud", "Update KVO data error -> " + error);
        throw error;
    }

}
