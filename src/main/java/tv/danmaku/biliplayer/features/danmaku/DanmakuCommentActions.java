/*
 * Sends danmaku actions to DanmakuApiService with the current account's access key and enqueues
 * each call, so results reach the callback asynchronously.
 */
package tv.danmaku.biliplayer.features.danmaku;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;

import java.util.List;

import tv.danmaku.biliplayer.features.danmaku.recall.DanmakuApiService;
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;

public class DanmakuCommentActions {
    /**
     * Joins the non-empty userHash values with commas and drops the trailing comma; for example,
     * hashes "a", "", "b" give "a,b". If no hash is found, no request is sent and the callback is
     * never invoked.
     */
    public static void submitActionList(Context context, long avId, @NonNull List<Danmaku> dmList,
                                        ApiCallback<String> callback) {
        StringBuilder sb = new StringBuilder();
        for (Danmaku danmaku : dmList) {
            if (!TextUtils.isEmpty(danmaku.userHash)) {
                sb.append(danmaku.userHash).append(",");
            }
        }
        if (dmList.size() > 0 && sb.length() > 0 && ',' == sb.charAt(sb.length() - 1)) {
            sb.deleteCharAt(sb.length() - 1);
        }
        if (!TextUtils.isEmpty(sb)) {
            ServiceFactory.create(DanmakuApiService.class).actList(BiliAccount.getInstance(context).getAccessKey(),
                    String.valueOf(avId), sb.toString()).enqueue(callback);
        }
    }

    /**
     * Sent without any check on its arguments.
     */
    public static void submitGood(Context context, long avId, String goodType, String danmuId,
                                  ApiCallback<Void> callback) {
        ServiceFactory.create(DanmakuApiService.class).good(BiliAccount.getInstance(context).getAccessKey(),
                String.valueOf(avId), goodType, danmuId).enqueue(callback);
    }
}
