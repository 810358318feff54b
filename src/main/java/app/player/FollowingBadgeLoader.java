package app.player;

import android.app.Application;
import android.os.AsyncTask;

import com.bilibili.base.AppHolder;
import com.bilibili.base.BiliPreferences;
import com.bilibili.bplus.followingcard.api.entity.FollowingInfo;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.lib.account.BiliAccount;

import tv.danmaku.android.log.BLog;

/**
 * Loads the following-tab badge on the AsyncTask thread pool and dispatches it to the home action
 * URI. All state is static and shared by both tasks.
 */
public class FollowingBadgeLoader {

    static class UnreadBadgeTask extends AsyncTask<Void, Void, BadgeInfo> {

        protected BadgeInfo queryUnreadBadge(Void... params) {

            Application mApplication = AppHolder.getApplication();
            // isLoading is shared with the logged-out task. A call made while a load runs gets
            // defaultBadge instead of waiting.
            if (!BiliAccount.getInstance(mApplication).isLoggedIn() || isLoading) {
                return defaultBadge;
            }

            // An account switch clears the cache and load time, so the new user's count is fetched
            // at once.
            if (lastUserId != BiliAccount.getInstance(mApplication).getMid()) {
                lastUserId = BiliAccount.getInstance(mApplication).getMid();
                cachedBadge = null;
                lastLoadTime = 0;
            }

            // Results are cached for 5 * 60 * 1000 = 300000 ms. Inside that window the cached
            // badge, or the default one, comes back with no request.
            if (System.currentTimeMillis() - lastLoadTime < 5 * 60 * 1000) {
                return cachedBadge == null ? defaultBadge : cachedBadge;
            }

            isLoading = true;
            FollowingInfo info = null;
            try {
                // Falls back to card id 0 when nothing is stored under this key.
                long id = BiliPreferences.getInstance(mApplication).getLong("currentCardId" + String.valueOf(268435455), 0);

                info = FollowingNetApi.getNewFollowingCount2(BiliAccount.getInstance(mApplication).getMid(), id);

            } catch (Exception e) {
                // A failed request leaves info null. The count becomes 0, and that zero badge is
                // still cached for five minutes.
                ErrorReporter2.report(e);
            }
            int count = info != null ? info.updateNum : 0;
            isLoading = false;
            cachedBadge = BadgeInfo.create(count < 0 ? 0 : count);
            lastLoadTime = System.currentTimeMillis();
            return cachedBadge;

        }

        protected void publishUnreadBadge(BadgeInfo badge) {
            // Once set, later logged-out badges are no longer dispatched.
            badgeShown = true;
            int count;
            if (badge != null) {
                // The shown count is capped at 99, so 150 shows as 99. cachedBadge keeps the
                // uncapped count.
                count = badge.count > 99 ? 99 : badge.count;
            } else {
                count = 0;
            }

            UriDispatcher.getInstance().dispatch(getHomeAction(), BadgeInfo.create(count < 0 ? 0 : count));
        }

        @Override
        protected BadgeInfo doInBackground(Void[] params) {
            return queryUnreadBadge(params);
        }


        @Override
        protected void onPostExecute(BadgeInfo res) {
            publishUnreadBadge(res);
        }

    }

    static class UnloginBadgeTask extends AsyncTask<Void, Void, BadgeInfo> {

        protected BadgeInfo queryUnloginBadge(Void... params) {

            Application mApplication = AppHolder.getApplication();
            BadgeInfo badge = defaultBadge;
            // Runs only for logged-out users, and not while another load is running.
            if (BiliAccount.getInstance(mApplication).isLoggedIn() || isLoading) {
                return badge;
            }

            isLoading = true;
            FollowingInfo info = null;


            try {
                info = FollowingNetApi.getNewFollowingCount2(0, 0);
            } catch (Exception e) {
                BLog.d("regAccountObserver==>e:" + e.getMessage());
                ErrorReporter2.report(e);
            }
            if (info != null && info.extraFlag != null) {
                // Only a flag of 1 produces the dot badge. Any other response keeps defaultBadge.
                if (info.extraFlag.unloginDynamics == 1) {
                    BLog.d("regAccountObserver==>显示小红点");
                    badge = BadgeInfo.create(0, 1);
                }
            }

            isLoading = false;
            return badge;

        }

        protected void publishUnloginBadge(BadgeInfo badge) {

            if (!badgeShown) {
                UriDispatcher.getInstance().dispatch(getHomeAction(), badge);

            }


        }

        @Override
        protected BadgeInfo doInBackground(Void[] params) {
            return queryUnloginBadge(params);
        }


        @Override
        protected void onPostExecute(BadgeInfo res) {
            publishUnloginBadge(res);
        }
    }

    private static boolean badgeShown = false;
    private static BadgeInfo cachedBadge = null;
    private static BadgeInfo defaultBadge = BadgeInfo.create();

    private static long lastUserId;
    private static boolean isLoading;
    private static long lastLoadTime;


    private static String homeActionUrl() {
        return "action://following/home";
    }

    static String getHomeAction() {
        return homeActionUrl();
    }

    public static void checkUnloginBadge() {

        new UnloginBadgeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void refreshUnreadBadge() {

        new UnreadBadgeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * lastLoadTime is kept, so a refresh within five minutes returns defaultBadge rather than
     * fetching.
     */
    public static void resetBadge() {
        cachedBadge = null;
        UriDispatcher.getInstance().dispatch(FollowingBadgeLoader.homeActionUrl(), defaultBadge);
    }

    public static BadgeInfo getCachedBadge() {
        return cachedBadge;
    }

}
