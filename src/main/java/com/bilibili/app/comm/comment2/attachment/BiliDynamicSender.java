/*
 * Posts a comment to the user's dynamic timeline as a repost, through a form-encoded POST request.
 * sendDynamic checks its input and, when the caller gives no type, takes the repost type from the
 * static entries table via findEntry. It then cuts the text to length and enqueues the request,
 * whose result reaches the caller's callback as a ResultData. The table is filled once in the
 * static block and is only read after that.
 */
package com.bilibili.app.comm.comment2.attachment;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.ApiCall;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class BiliDynamicSender {
    /**
     * Lookup table from a source type and subtype pair to the repost type sent to the server.
     * findEntry returns the first matching entry.
     */
    private static final List<ShareTypeEntry> entries = new ArrayList<>();

    static {
        entries.add(new ShareTypeEntry(1, 0, 8));
        entries.add(new ShareTypeEntry(1, 1, 512));
        // The two-argument constructor fixes subtype to 0, so source type 5 matches only when the
        // caller's subtype is 0.
        entries.add(new ShareTypeEntry(5, 16));
        entries.add(new ShareTypeEntry(11, 2));
        entries.add(new ShareTypeEntry(12, 64));
        entries.add(new ShareTypeEntry(14, 256));
        entries.add(new ShareTypeEntry(17, 1));
    }

    static class ShareTypeEntry {
        public int type;
        public int subtype;
        public int repostType;

        public ShareTypeEntry(int type, int repostType) {
            this(type, 0, repostType);
        }

        public ShareTypeEntry(int type, int subtype, int repostType) {
            this.type = type;
            this.subtype = subtype;
            this.repostType = repostType;
        }

        public boolean matches(int type, int subtype) {
            return this.type == type && this.subtype == subtype;
        }
    }

    /**
     * A type above 0 is sent unchanged; only a type of 0 or below triggers the table lookup.
     */
    public static void sendDynamic(Context context, int sourceType, int sourceSubtype, int type, long uid, long shareUid,
                                   long rid, String content, String ctrl, String extension, ApiCallback<ResultData> callback) {
        // Invalid input returns without calling the callback, so the caller receives no result at
        // all.
        if (TextUtils.isEmpty(content) || sourceType <= 0 || uid <= 0) {
            return;
        }
        ShareTypeEntry repostEntry = findEntry(sourceType, sourceSubtype);
        // Example: sourceType 1, subtype 1 and type 0 give repostType 512.
        if (null != repostEntry && type <= 0){
            type = repostEntry.repostType;
        }
        // Reached when no entry matches and no type was given, for example sourceType 3. This case
        // throws, unlike the silent return above.
        if (type <= 0){
            throw new IllegalArgumentException(String.format("type(%d) subtype(%d) may not support", sourceType, sourceSubtype));
        }
        String accessKey = BiliAccount.getInstance(context).getAccessKey();
        // Text is cut to its first 200 chars; shorter text is sent as it is.
        if (content.length() > 200) {
            content = content.substring(0, 200);
        }
        ShareService service = ServiceFactory.create(ShareService.class);
        // The call runs asynchronously and delivers its outcome to callback.
        service.shareToTimeline(accessKey, uid, shareUid, type, rid, content, 30000, ctrl, extension).enqueue(callback);
    }

    @Nullable
    private static ShareTypeEntry findEntry(int sourceType, int sourceSubtype) {
        // Linear scan over the table; null means the pair is not listed.
        for (ShareTypeEntry entry : entries) {
            if (entry.matches(sourceType, sourceSubtype)) {
                return entry;
            }
        }
        return null;
    }

    @Keep
    public static class ResultData {
        @JSONField(format = "result")
        public int code;
        @JSONField(format = "errmsg")
        public String message;
        public String dynamic_id;
    }

    @BaseUrl("https://api.vc.example")
    private interface ShareService {
        @FormUrlEncoded
        @POST("/dynamic_repost/v1/dynamic_repost/reply")
        ApiCall<GeneralResponse<ResultData>> shareToTimeline(
                @Field("access_key") String accessKey,
                @Field("uid") long uid,
                @Field("share_uid") long shareId,
                @Field("type") int type,
                @Field("rid") long rid,
                @Field("content") String content,
                @Field("repost_code") int repostCode,
                @Field("ctrl") String ctrl,
                @Field("extension") String extension);
    }
}
