/*
 * Static helpers for video favorite folders: loading the user's created folders, changing which
 * folders hold a video and creating a new folder. Each call reads the access key from BiliAccount
 * and hands the supplied callback to PlaySetApi or to a PlaySetService request, so results come
 * back only asynchronously.
 */
package tv.danmaku.bili.ui.video.player.endpage.favorite;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.playset.api.PlaySet;
import com.bilibili.playset.api.PlaySetApi;
import com.bilibili.playset.api.PlaySetService;

import java.util.Iterator;
import java.util.List;

public class FavoritePlaySetHelper {

    static void addFavorite(Context context, long id, @SuppressWarnings("rawtypes") ApiCallback callback) {
        // Nothing is requested when logged out, and the callback is then never invoked. Otherwise
        // the account mid and the video id are passed along with the access key.
        if (BiliAccount.getInstance(context).isLoggedIn()) {
            PlaySetApi.loadCreatedPlaySetById(BiliAccount.getInstance(context).getAccessKey(), BiliAccount.getInstance(context).getMid(), id, callback);
        }
    }

    /**
     * 收藏视频
     *
     * @param context context
     * @param addFolders add 需要选中的收藏夹
     * @param delFolders delete 需要取消选中的收藏夹
     * @param id   aid
     */
    static void updateFavoriteFolders(@NonNull final Context context, @Nullable List<PlaySet> addFolders, @Nullable List<PlaySet> delFolders, long id, @SuppressWarnings("rawtypes") final ApiCallback callback) {
        StringBuilder addBuffer = new StringBuilder();
        StringBuilder delBuffer = new StringBuilder();
        // Folder ids are joined without a trailing comma, so folders 12, 34 and 56 give
        // "12,34,56". A null or empty list leaves the builder empty, and an empty string is
        // passed.
        if(addFolders != null && addFolders.size() > 0) {
            Iterator<PlaySet> iterator = addFolders.iterator();
            if (iterator.hasNext()) {
                PlaySet playSet = iterator.next();
                addBuffer.append(playSet.id);
                while (iterator.hasNext()){
                    addBuffer.append(",");
                    addBuffer.append(iterator.next().id);
                }
            }
        }
        // Same joining as above, for the folders the video is removed from.
        if(delFolders != null && delFolders.size() > 0) {
            Iterator<PlaySet> iterator = delFolders.iterator();
            if (iterator.hasNext()) {
                PlaySet playSet = iterator.next();
                delBuffer.append(playSet.id);
                while (iterator.hasNext()){
                    delBuffer.append(",");
                    delBuffer.append(iterator.next().id);
                }
            }
        }

        PlaySetApi.favoriteVideo(
                BiliAccount.getInstance(context).getAccessKey(),
                id, addBuffer.toString(), delBuffer.toString(), callback);
    }

    /**
     * 创建空白的收藏夹
     *
     * @param context context
     * @param name name
     * @param cover cover
     * @param description description
     * @param open open
     * @param callback callback
     */
    static void createFavoriteFolder(@NonNull final Context context, @NonNull final String name, @Nullable final String description,
            @Nullable final String cover, boolean open, final ApiCallback<PlaySet> callback) {
        final String accessKey = BiliAccount.getInstance(context).getAccessKey();
        final PlaySetService service = ServiceFactory.create(PlaySetService.class);
        // The open flag is inverted into the numeric argument, so open true sends 0 and false
        // sends 1. Description and cover are passed on as given, even when null.
        service.createPlaySet(accessKey, name, description, cover, open? 0: 1).enqueue(callback);
    }
}
