/*
 * Builds the default-word request by reading the current account's access key and passing it, with
 * from set to 1, to a service created from SearchDefaultWordApi.
 */
package tv.danmaku.bili.ui.main2.api;

import android.content.Context;

import app.player.ApiCall;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;

public class SearchDefaultWordFetcher {
    public static ApiCall<GeneralResponse<SearchDefaultWord>> fetch(Context context) {
        String accessKey = BiliAccount.getInstance(context).getAccessKey();
        return ServiceFactory.create(SearchDefaultWordApi.class).getDefaultKeywords(accessKey, 1);
    }
}
