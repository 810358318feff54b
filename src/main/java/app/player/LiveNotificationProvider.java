/*
 * Feeds the background music notification for a live room from PlayerParams. getTrack and
 * getSubtitle read string keys through ParamsAccessor, and getIndex finds the current page in the
 * resolve params array. getState pairs the stored notification style with a theme color. The
 * position is fixed at -1, and messages go to a sink that discards them.
 */
package app.player;

import android.content.Context;

import com.bilibili.base.AppHolder;
import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.norraria.blps.playerwrapper.context.ResolveResourceParams;

import tv.danmaku.bili.ui.player.notification.BackgroundMusicService;

/**
 * 通知栏数据源
 */
public abstract class LiveNotificationProvider implements BackgroundMusicService.MusicProvider {

    private PlayerParams playerParams;
    public LiveNotificationProvider(PlayerParams params) {
        this.playerParams = params;
    }

    @Override
    public ShowRecord getTrack() {
        // The author name becomes the title and the live title the subtitle; avid and page fill
        // timestamp and count, and missing keys default to empty strings.
        ShowRecord info = new ShowRecord();
        ParamsAccessor accessor = ParamsAccessor.create(playerParams);
        ResolveResourceParams resolveParams = this.playerParams.videoParams.getResolveParams();

        String liveTitle = (String) accessor.getParam("bundle_key_player_params_live_notification_title", "");
        String liveAuthorName = (String) accessor.getParam("bundle_key_player_params_live_author_name", "");
        String liveCover = (String) accessor.getParam("bundle_key_player_params_live_notification_cover", "");

        info.subtitle = liveTitle;
        info.icon = liveCover;
        info.title = liveAuthorName;
        info.timestamp = resolveParams.mAvid;
        info.count = resolveParams.mPage;


        return info;
    }

    @Override
    public int getIndex() {
        int state = 0;

        if (this.playerParams != null && this.playerParams.videoParams != null) {
            ResolveResourceParams[] params = this.playerParams.videoParams.getResolveParamsArray();
            if (params != null) {
                ResolveResourceParams currParams = this.playerParams.videoParams.getResolveParams();
                // Returns the first index whose page matches the current one, e.g. pages [1, 2, 3]
                // with current 2 give 1; no match or missing params give 0.
                int count = params.length;

                for (int i = 0; i < count; i++) {
                    if (params[i].mPage == currParams.mPage) {
                        return i;
                    }
                }
            }
        }
        return state;
    }

    @Override
    public String getSubtitle() {
        ParamsAccessor accessor = ParamsAccessor.create(this.playerParams);
        String liveSubTitle = (String) accessor.getParam("bundle_key_player_params_live_notification_sub_title", "");
        return liveSubTitle;
    }

    @Override
    public int getPosition() {
        // Constant -1; no playback position is reported.
        return -1;
    }

    @Override
    public IntPair getState() {
        IntPair state = new IntPair(0, 0);
        Context context = getAppContext();
        ParamsAccessor accessor = ParamsAccessor.create(this.playerParams);
        // Style defaults to 0 when the key is missing; the color comes from ThemeUtils using the
        // application context.
        state.first = ((Integer) accessor.getParam("bundle_key_notification_style", 0));
        state.second = ThemeUtils.getThemeColor(context, -298343);
        return state;
    }


    @Override
    public MessageSink getSource() {
        // A new discarding sink on each call.
        return new EmptyNotificationSink();
    }

    private Context getAppContext() {
        return AppHolder.getApplication().getApplicationContext();
    }
}
