package tv.danmaku.bili.router.actions;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import app.player.ApiCall;
import app.player.UpdateDialogHelper2;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

import tv.danmaku.bili.R;
import tv.danmaku.bili.update.BiliUpdateVerInfo;

/**
 * The update check the user asks for (the help screen's "check for updates",
 * action://main/update/check-show/, bilibili://base/app-upgrade, bilibili://version/update): asks
 * the server for the newest build and offers it in the update dialog when it is newer than this
 * one; else tells the user the app is up to date, or that the check failed.
 */
public class AppUpgradeAction implements Action<Void> {

    @Override
    public Void act(RouteRequest2 request) {
        // the dialog needs a screen
        if (!(request.context instanceof Activity)) {
            return null;
        }
        final Context context = request.context;
        final UpdateDialogHelper2 dialog = new UpdateDialogHelper2((Activity) context);
        ServiceFactory.createService(UpgradeApiService.class)
                .getNewestBuild(BiliConfig.getMobiApp(), BiliConfig.getBuildNumber(), BiliConfig.getChannel())
                .enqueue(new ApiCallback<BiliUpdateVerInfo>() {
                    @Override
                    public void onDataSuccess(@Nullable BiliUpdateVerInfo info) {
                        if (info != null && info.build > BiliConfig.getBuildNumber()) {
                            dialog.showUpdate(info, false);
                        } else {
                            dialog.showMessage(context.getString(R.string.update_already_newest));
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        dialog.showMessage(context.getString(R.string.update_check_failed));
                    }
                });
        return null;
    }

    /** The newest build of the app for its kind and channel. */
    @BaseUrl("https://app.videosite.example")
    interface UpgradeApiService {
        @GET("/x/v2/version/fawkes/upgrade")
        ApiCall<GeneralResponse<BiliUpdateVerInfo>> getNewestBuild(@Query("mobi_app") String mobiApp, @Query("build") int build,
                                                                  @Query("channel") String channel);
    }
}
