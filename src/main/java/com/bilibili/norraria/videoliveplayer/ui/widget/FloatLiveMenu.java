/*
 * Offers a one-item popup menu that opens a live room in the floating player. Tapping the item
 * runs playLiveRoom, which skips a room already shown, fetches the room's init info, checks that
 * the room is live and that overlays may be drawn, reports the entry, stops current floating
 * players and, 100 ms later, opens the float-live start route with packed player params.
 * showMenuWithExtras also stores a history Bundle and its room id in instance fields, which that
 * delayed step reads when deciding whether to save history.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import app.player.FloatPlayers;
import app.player.HandlerFactory;
import app.player.LiveUserRoutes;
import app.player.OverlayPermissionHelper;
import app.player.LivePlayerParamsFactory;
import app.player.ResourceIds6;
import app.player.ToastHelper;

import com.bilibili.api.BiliApiException;
import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomInit;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.menu.FloatMenuWindow;
import com.bilibili.lib.ui.menu.MenuItem2;
import com.bilibili.lib.ui.menu.NormalMenuItem;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.List;

@Deprecated()
public class FloatLiveMenu {

    /**
     * Returns null when SDK_INT is JELLY_BEAN_MR1 or lower, which showMenuForRoom turns into
     * showing no menu at all.
     */
    @Nullable
    private NormalMenuItem createPlayItem(Context context, final int roomId, final int jumpFrom, String playUrl) {
        final String url = playUrl;
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 ? new NormalMenuItem(
                ResourceIds6.Drawable2.ic_promo_index_small_window,
                context.getString(ResourceIds6.LiveStringIds.live_float_play),
                v -> onPlayItemClicked(context, roomId, jumpFrom, url)) : null;
    }

    public void showMenu(Context context, View targetView, List<MenuItem2> itemList) {
        FloatMenuWindow.show(context, targetView, itemList);
    }

    /**
     * Set only by showMenuWithExtras and never cleared here, so a later showMenuForRoom for the
     * same room id still saves these extras when its delayed start runs.
     */
    private Bundle extras;
    private int extrasRoomId;

    public void showMenuWithExtras(Context context, View targetView,
                                   int roomId, int jumpFrom, Bundle extra) {
        // Room id 0 is rejected before anything is stored, so no menu appears and earlier extras
        // stay in place.
        if(roomId == 0) {
            return;
        }

        this.extras = extra;
        this.extrasRoomId = roomId;
        // An empty url is passed on, so the player params carry "" as the play url.
        showMenuForRoom(context, targetView, roomId, jumpFrom, "");
    }

    public void showMenuForRoom(Context context, View targetView, int roomId, int jumpFrom, String url) {
        NormalMenuItem playItem = createPlayItem(context, roomId, jumpFrom, url);

        if (playItem == null) {
            return;
        }

        List<MenuItem2> items = new ArrayList<>();
        items.add(playItem);
        showMenu(context, targetView, items);
    }

    /**
     * Packs room details into the Bundle that showMenuWithExtras stores and
     * LiveUserRoutes.saveHistory later receives; each null string becomes "" and view_at is the
     * current time in milliseconds.
     */
    public static Bundle buildRoomExtras(int roomId, String title, String cover,
                                   String uname, String areaName, String parentAreaName) {
        Bundle bundle = new Bundle();
        bundle.putInt("roomId", roomId);
        bundle.putString("title", title == null? "": title);
        bundle.putString("cover", cover == null? "": cover);
        bundle.putString("uname", uname == null? "": uname);
        bundle.putString("area_name", areaName == null? "": areaName);
        bundle.putString("parent_area_name", parentAreaName == null? "": parentAreaName);
        bundle.putLong("view_at", System.currentTimeMillis());
        return bundle;
    }

    private void onPlayItemClicked(Context context, int roomId, int jumpFrom, String url) {
        playLiveRoom(context, roomId, jumpFrom, url);
    }

    private void playLiveRoom(Context context, int roomId, int jumpFrom, String url) {
        // nothing to do when the floating player already shows this room
        boolean shown = (Boolean) Router.getGlobal().get("action://live/float-live/is-shown");
        // The room id route is read only when is-shown is true, because && short-circuits.
        if(shown && ((Integer) Router.getGlobal().get("action://live/float-live/get-room-id")).intValue() == roomId) {
            return;
        }
        LiveApiClient.getInstance().getRoomInitInfo((long) roomId, new ApiCallback<NorraRiaRoomInit>() {
            @Override
            public void onSuccess(@Nullable final NorraRiaRoomInit info) {
                if (info == null) {
                    return;
                }

                // Any liveStatus other than 1 shows the live_up_is_offline toast and stops here.
                if (info.liveStatus != 1) {
                    ToastHelper.showShort(context,
                        ResourceIds6.LiveStringIds.live_up_is_offline);
                    return;
                }

                // Without overlay permission the request is started and the flow ends; playback is
                // not resumed afterwards, so the item has to be tapped again.
                if (!OverlayPermissionHelper.canDrawOverlays()) {
                    OverlayPermissionHelper.requestPermission(context);
                    return;
                }

                // Reached only after both checks pass, and before any existing floating player is
                // stopped.
                LiveApiClient.getInstance().roomEntryAction(roomId, "android", jumpFrom);

                FloatPlayers.stopFloatingPlayers();
                // The start route runs 100 ms after stopFloatingPlayers, on the handler from
                // HandlerFactory.getHandler(0); room info, url and jumpFrom are captured for that
                // later run.
                HandlerFactory.getHandler(0).postDelayed(
                    () -> {
                        Bundle bundle = new Bundle();
                        PlayerParams params = LivePlayerParamsFactory.createLiveParams(roomId, "", url);
                        // Url, room id, jumpFrom and the author id from the init info go into the
                        // params, which reach the start route as a Parcelable in the bundle.
                        ParamsAccessor accessor = ParamsAccessor.create(params);
                        accessor.setSerializable("bundle_key_player_params_live_play_url", url);
                        accessor.setSerializable("bundle_key_player_params_live_room_id", roomId);
                        accessor.setSerializable("bundle_key_player_params_live_jump_from", jumpFrom);
                        accessor.setSerializable("bundle_key_player_params_live_author_id", info.mUid);
                        bundle.putParcelable("bundle_key_float_live_player_params", params);
                        Router.getGlobal()
                            .withExtras(bundle).open("action://live/float-live/start");
                        // History is saved only for logged-out users and only when extras were
                        // supplied through showMenuWithExtras for this room.
                        if (extras != null && extrasRoomId == roomId
                                && !BiliAccount.getInstance(context).isLoggedIn()) {
                            LiveUserRoutes.saveHistory(extras);
                        }
                    }, 100);
            }

            @Override
            public void onError(Throwable t) {
                // Only a BiliApiException with code 60005 gives feedback: literal backslash-n
                // pairs in its message become real line breaks before the long toast; every other
                // error is ignored.
                if(t instanceof BiliApiException) {
                    int code = ((BiliApiException) t).mCode;
                    String msg = t.getMessage();
                    if(code == 60005) {
                        msg = msg.replace("\\n", "\n");
                        ToastHelper.showLong(context, msg);
                    }
                }
            }
        });
    }

}
