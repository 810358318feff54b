package tv.danmaku.bili.ui.author;

import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;

import java.util.Map;

import tv.danmaku.bili.ui.author.api.BiliSpaceApiService;
import tv.danmaku.bili.ui.author.api.BiliSpaceContributeList;
import tv.danmaku.bili.ui.author.api.BiliSpaceSeason;
import tv.danmaku.bili.ui.author.api.BiliSpaceUgcSeasonList;
import tv.danmaku.bili.ui.author.api.BiliSpaceVideoList;

/** The pages of a space's lists (the space's first page comes with the space itself). */
public final class SpaceApi {
    private static final int PAGE_SIZE = 10;

    private SpaceApi() {
    }

    private static BiliSpaceApiService service() {
        return ServiceFactory.createService(BiliSpaceApiService.class);
    }

    public static void loadArchiveVideos2(String accessKey, long mid, int page, ApiCallback<BiliSpaceVideoList> callback) {
        service().getArchiveVideos(mid, accessKey, page, PAGE_SIZE).enqueue(callback);
    }

    public static void loadPayCoinsVideos2(String accessKey, long mid, int page, ApiCallback<BiliSpaceVideoList> callback) {
        service().getCoinVideos(mid, accessKey, page, PAGE_SIZE).enqueue(callback);
    }

    public static void loadRecommendVideos2(String accessKey, long mid, int page, ApiCallback<BiliSpaceVideoList> callback) {
        service().getLikeVideos(mid, accessKey, page, PAGE_SIZE).enqueue(callback);
    }

    /** Takes back a coined video from the space's list: the params carry aid and access_key. */
    public static void cancelCoinList2(Map<String, String> params, ApiCallback<Void> callback) {
        service().cancelCoinVideo(params).enqueue(callback);
    }

    public static void loadUgcSeasons2(String accessKey, long mid, int page, ApiCallback<BiliSpaceUgcSeasonList> callback) {
        service().getUgcSeasons(mid, accessKey, page, PAGE_SIZE).enqueue(callback);
    }

    public static void loadContribute2(String accessKey, long mid, int page, int pageSize, ApiCallback<BiliSpaceContributeList> callback) {
        service().getContributes(mid, accessKey, page, pageSize).enqueue(callback);
    }

    public static void loadBangumi2(String accessKey, long mid, int page, ApiCallback<BiliSpaceSeason> callback) {
        service().getSeasons(mid, accessKey, page, PAGE_SIZE).enqueue(callback);
    }
}
