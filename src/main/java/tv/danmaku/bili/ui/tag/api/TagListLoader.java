/*
 * Fetches a tag list asynchronously: the caller's query map and the signed-in account's access key
 * go to the tag service's list request, and the result or error arrives through the supplied
 * callback.
 */
package tv.danmaku.bili.ui.tag.api;

import android.content.Context;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;

import java.util.List;

import retrofit2.http.QueryMap;

public class TagListLoader {

    public static void loadTagList(Context context, @QueryMap VideoTagService.TagParamsMap map, ApiCallback<List<Tagv2>> callback) {
        String accessKey = BiliAccount.getInstance(context).getAccessKey();
        ServiceFactory.create(VideoTagService.class)
                .getTagList(map, accessKey)
                .enqueue(callback);
    }

}
