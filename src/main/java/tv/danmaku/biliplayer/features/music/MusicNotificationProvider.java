/*
 * Supplies the background music service with notification data read from one PlayerParams. The
 * track record comes from bundle values and the current resolve params. The service also gets the
 * current entry's index in the playlist, a formatted subtitle, the completion mode as a position,
 * and a style and color pair. getIndex and getSubtitle both read the same videoParams state, and
 * getSubtitle builds its "n of count" text on getIndex. Strings come from the application context,
 * and being abstract, the class is completed by a subclass.
 */
package tv.danmaku.biliplayer.features.music;

import android.content.Context;
import android.text.TextUtils;

import app.player.AppResources14;
import app.player.IntPair;
import app.player.MessageSink;
import app.player.ShowRecord;
import app.player.ThemeUtils;

import com.bilibili.base.BiliContext;

import java.text.MessageFormat;

import tv.danmaku.bili.ui.player.notification.BackgroundMusicService;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;

public abstract class MusicNotificationProvider implements BackgroundMusicService.MusicProvider {

    private PlayerParams playerParams;

    public MusicNotificationProvider(PlayerParams playerParams) {
        this.playerParams = playerParams;
    }

    @Override
    public ShowRecord getTrack() {
        ShowRecord track = new ShowRecord();
        ParamsBundle resource = ParamsBundle.fromParams(playerParams);
        // Requires non-null playerParams and videoParams; the current resolve params supply the
        // avid and page stored below.
        ResolveResourceParams video = playerParams.videoParams.getResolveParams();
        String title = (String) resource.getValue("bundle_key_player_params_title", "");
        String art = (String) resource.getValue("bundle_key_player_params_cover", "");
        // The video title becomes the subtitle and the author becomes the title; avid and page are
        // stored in timestamp and count.
        track.subtitle = title;
        track.icon = art;
        track.title= (String) resource.getValue("bundle_key_player_params_author", "");
        track.timestamp = video.mAvid;
        track.count = video.mPage;
        return track;
    }

    @Override
    public int getIndex() {
        // Stays 0 when params, videoParams or the array is missing, or when no entry matches; with
        // pages [1, 2, 3] and current page 2 the loop yields 1, and the first match wins on
        // duplicate pages.
        int index = 0;
        if (playerParams != null && playerParams.videoParams != null) {
            ResolveResourceParams[] list = playerParams.videoParams.getResolveParamsArray();
            if (list != null) {
                ResolveResourceParams video = playerParams.videoParams.getResolveParams();
                for (int i = 0, len = list.length; i < len; i++) {
                    if (list[i].mPage == video.mPage) {
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }

    public int getPlaylistCount() {
        // A null at any link of the chain counts as an empty playlist.
        if (playerParams == null || playerParams.videoParams == null || playerParams.videoParams.getResolveParamsArray() == null) {
            return 0;
        }
        return playerParams.videoParams.getResolveParamsArray().length;
    }

    @Override
    public String getSubtitle() {
        // One-based for display, so index 1 from getIndex shows as 2.
        int index = getIndex() + 1;
        PlayerParams p = playerParams;
        ParamsBundle resource = ParamsBundle.fromParams(playerParams);
        ResolveResourceParams[] list = p.videoParams.getResolveParamsArray();
        // Never below 1, so a null or empty array still formats as "of 1".
        final int count = Math.max(list == null ? 1 : list.length, 1);
        final int timestamp = 0;
        // The title follows getPosition, so a subclass that returns -1 gets getTitleResId's
        // default title.
        int index_title = MusicPlaybackController.getTitleResId(getPosition());
        String unia_name = (String) resource.getValue("bundle_key_player_params_author", "");
        if (unia_name == null) {
            unia_name = "";
        }

        // Pattern arguments: {0} position, {1} count, {2} always 0, {3} mode title, {4} 1 when an
        // author is present and 0 otherwise, {5} author.
        return formatMessage(
                getStringById(AppResources14.Strings.player_notification_subtitle),
                new Object[]{index, count, timestamp, getStringById(index_title), TextUtils.isEmpty(unia_name) ? 0 : 1, unia_name}
        );
    }

    @Override
    public int getPosition() {
        return playerParams.videoParams.completionMode;
    }

    @Override
    public IntPair getState() {
        IntPair pair = new IntPair(0, 0);
        final Context context = getAppContext();
        // first holds the notification style from the bundle, with 0 as the default.
        pair.first = (Integer) ParamsBundle.fromParams(playerParams).getValue("bundle_key_notification_style", 0);
        pair.second = ThemeUtils.resolveColor(context, 0xfffb7299);
        return pair;
    }

    @Override
    public MessageSink getSource() {
        return null;
    }

    private Context getAppContext() {
        return BiliContext.getApplication().getApplicationContext();
    }

    private String getStringById(int id) {
        final Context context = getAppContext();
        return context.getString(id);
    }

    private String formatMessage(String format, Object[] args) {
        // Any exception from a bad pattern or arguments is swallowed, and the caller gets an empty
        // string.
        String res = "";
        try {
            res = new MessageFormat(format).format(args);
        } catch (Exception e) {
        }
        return res;
    }

}
