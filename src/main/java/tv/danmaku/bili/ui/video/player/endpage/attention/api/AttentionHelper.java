/*
 * Wraps the relation-tag endpoints of AttentionService. Each static method reads the access key
 * from BiliAccount for the given context, builds a fresh service through ServiceFactory and
 * enqueues one asynchronous request, so results arrive only through the supplied callback. No
 * state is kept between calls.
 */
package tv.danmaku.bili.ui.video.player.endpage.attention.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import retrofit2.Callback;
import com.bilibili.okretro.ServiceFactory;

import java.util.Collection;

public class AttentionHelper {
    /**
     * 获取分组标签列表
     *
     * @param context  context
     * @param callback callback
     */
    public static void loadTags(@NonNull final Context context, ApiCallback<AttentionList> callback) {
        final AttentionService service = ServiceFactory.create(AttentionService.class);
        // When no user is logged in, no request is made and the callback is never invoked, so
        // callers must not wait on it.
        if (BiliAccount.getInstance(context).isLoggedIn()) {
            service.getTags(BiliAccount.getInstance(context).getAccessKey()).enqueue(callback);
        }
    }

    /**
     * 新建分组标签
     *
     * @param context  context
     * @param name     分组名
     * @param callback callback
     */
    public static void createTag(@NonNull final Context context, @NonNull final String name,
            Callback<GeneralResponse<String>> callback) {
        // Unlike loadTags, there is no login check here; the access key is sent as BiliAccount
        // returns it.
        final String token = BiliAccount.getInstance(context).getAccessKey();
        final AttentionService service = ServiceFactory.create(AttentionService.class);
        service.createTag(token, name).enqueue(callback);
    }

    /**
     * 添加关注用户到分组标签
     *
     * @param context   context
     * @param favorIds  用户ID，多用户,分割
     * @param favorites 分组标签
     * @param callback  callback
     */
    public static void addUsersToTags(@NonNull final Context context, @NonNull final String favorIds,
            final Collection<AttentionTag> favorites, Callback<GeneralResponse<Void>> callback) {
        final String token = BiliAccount.getInstance(context).getAccessKey();
        final AttentionService service = ServiceFactory.create(AttentionService.class);
        final StringBuilder builderIds = new StringBuilder();
        // favorites must be non-null because size() is called on it. An empty collection gives an
        // empty tagids field, while tag ids 3 and 8 build "3,8," and the trailing comma is removed
        // below to give "3,8".
        final int size = favorites.size();
        for (AttentionTag t : favorites) {
            builderIds.append(t.tagid).append(",");
        }
        if (size > 0) {
            builderIds.deleteCharAt(builderIds.length() - 1);
        }
        service.addAuthor2Tags(token, favorIds, builderIds.toString()).enqueue(callback);
    }
}
