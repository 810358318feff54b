/*
 * Loads and saves the user's deal settings and reports back to the view. Both requests cancel when
 * the view is null or inactive. Loading falls back to not invited with an empty price. Saving
 * turns each failure into a message for the view.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

import app.player.AppResources8.StringRes2;

import com.bilibili.api.BiliApiException;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.bplus.followingcard.net.entity.DealSetting;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.BiliApiParseException;

import java.io.IOException;

import retrofit2.HttpException;

public class DealSettingPresenter implements DealSettingContract.Presenter {
    private DealSettingContract.View2 view;

    public DealSettingPresenter(DealSettingContract.View2 vv) {
        view = vv;
    }

    public void loadSetting() {
        FollowingNetApi.loadMyDealSetting(new ApiCallback<DealSetting>() {
            @Override
            public boolean isCancel() {
                return view==null || !view.isActive();
            }

            @Override
            public void onSuccess(@Nullable DealSetting data) {
                if (data!=null) {
                    // Invitation is on only when the server value is 1.
                    view.showSetting(data.invitation==1, data.price);
                } else {
                    view.showSetting(false, "");
                }
            }

            @Override
            public void onError(Throwable t) {
                view.showSetting(false, "");
            }
        });
    }

    public void saveSetting(Context context, final boolean invitation, int iprice) {
        // The invitation flag is sent as 1 or 0, and the price is multiplied by 100, so an input
        // of 5 is sent as 500.
        FollowingNetApi.setMyDealSetting2(invitation ? 1 : 0, iprice * 100, new ApiCallback<Void>() {
            @Override
            public boolean isCancel() {
                return view==null || !view.isActive();
            }

            @Override
            public void onSuccess(@Nullable Void data) {
                view.showSaveResult(true, null);
            }

            @Override
            public void onError(Throwable t) {
                String msg;
                // API errors keep their own message. Parse errors and HTTP or IO failures get
                // fixed resource text. Anything else falls back to the exception message, which
                // may be null.
                if (t instanceof BiliApiException) {
                    msg = t.getMessage();
                } else if (t instanceof BiliApiParseException) {
                    msg = context.getString(StringRes2.tip_following_api_parse_error);
                } else if (t instanceof HttpException || t instanceof IOException) {
                    msg = context.getString(StringRes2.tip_following_refresh_failed);
                } else {
                    msg = t.getMessage();
                }
                view.showSaveResult(false, msg);
            }
        });
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRelease() {

    }
}
