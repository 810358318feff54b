/*
 * Caches share messages parsed from JSON in two static SparseArrays, one for menu content and one
 * for other content. Both are keyed by the hashCode of the host Activity found for a Context, or
 * of the Context itself when none is found. Router actions write to these maps, ask whether menu
 * content exists, remove both entries for a host, or write and then show a share menu on the main
 * thread. Entries stay until clearShareContent runs for the same host, and a new store for the
 * same host and map replaces the old entry.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bilibili.base.AppHolder;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.router.actions.share.protocol.msg.ExtraShareMsg;
import tv.danmaku.bili.router.actions.share.protocol.msg.ShareCMsg;
import tv.danmaku.bili.router.actions.share.protocol.msg.ShareMMsg;
import tv.danmaku.bili.router.actions.share.protocol.msg.ShareMsgValidator;

/**
 * 以宿主 Context 的 hashCode 为键缓存分享内容，供路由动作读取、清除和展示
 */

public class ShareActions {

    /**
     * Menu-share messages keyed by host hashCode; this is the only map ShareContentCheckAction
     * consults.
     */
    private static SparseArray<ShareMsgValidator> menuShareMessages = new SparseArray<>();

    private static SparseArray<ShareMsgValidator> shareMessages = new SparseArray<>();

    static void clearShareContent(Context context) {
        removeShareContent(context);
    }

    /**
     * Runs inline on the main thread, otherwise posts to a Handler on the main Looper.
     */
    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Does nothing for a null context, empty data, or a message that parses to null or fails
     * isValid. A JSON parse error is logged and shown as a toast instead of being thrown.
     */
    private static <T extends ShareMsgValidator> void storeShareContent(Context context, String data, Class<T> clazz,
                                                                        boolean fromMenuShare) {
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(data)) {
            return;
        }

        try {
            // 校验分享参数的合法性
            T validator = JSON.parseObject(data, clazz);
            if (validator == null || !validator.isValid()) {
                return;
            }

            // Keying by the host Activity lets a view's context and its Activity share one entry.
            Context c = resolveHostContext(context);
            if (c != null) {
                int key = c.hashCode();
                if (fromMenuShare) {
                    menuShareMessages.put(key, validator);
                } else {
                    shareMessages.put(key, validator);
                }
            }
        } catch (JSONException e) {
            BLog.w("ShareActions", e);
            ToastHelper.showShort(AppHolder.getApplication(), "Illegal arguments to call #setShareContent()!");
        }
    }

    private static void showShareDialog(Context context, boolean fromMenuShare) {
        runOnMainThread(() -> {
            // ui操作必须放在主线程里进行
            if (!(context instanceof FragmentActivity)) return;
            // Looks up with the passed context's own hashCode, not its resolved host.
            int key = context.hashCode();
            ShareMsgValidator menuMsg = menuShareMessages.get(key);
            ShareMsgValidator msg = shareMessages.get(key);
            // 非菜单分享时优先使用非菜单的分享内容
            if (!fromMenuShare && msg != null) menuMsg = msg;
            // If only menu content exists, it is still used; either way, only an ExtraShareMsg
            // opens the ShareMenu.
            if (menuMsg != null) {
                FragmentActivity activity = (FragmentActivity) context;
                if (menuMsg instanceof ExtraShareMsg) {
                    ExtraShareMsg extraMsg = (ExtraShareMsg) menuMsg;
                    ShareMenu menu = ShareMenu.create(activity, extraMsg);
                    menu.show();
                }
            }
        });
    }

    private static void removeShareContent(Context context) {
        Context c = resolveHostContext(context);
        if (c != null) {
            int key = c.hashCode();
            menuShareMessages.remove(key);
            shareMessages.remove(key);
        }
    }

    private static Context resolveHostContext(Context context) {
        // check the host activity context of the view
        Activity activity = ThemeUtils.findActivity(context);
        return activity == null ? context : activity;
    }

    /**
     * True only when the menu map holds an entry; non-menu content is not checked.
     */
    public static class ShareContentCheckAction implements Action {
        @Override
        public Boolean act(RouteRequest2 request) {
            Context context = resolveHostContext(request.context);
            return context == null ? false : menuShareMessages.get(context.hashCode()) != null;
        }
    }

    public static class ClearShareContentAction implements Action {
        @Override
        public Void act(RouteRequest2 request) {
            ShareActions.clearShareContent(request.context);
            return null;
        }
    }

    /**
     * Parses with ShareMMsg and always stores into the menu map, without showing anything.
     */
    public static class SetShareMpcContentAction implements Action {
        @Override
        public Void act(RouteRequest2 request) {
            String data = request.extras.getString("share_mpc_content");
            storeShareContent(request.context, data, ShareMMsg.class, true);
            return null;
        }
    }

    /**
     * Parses with ShareCMsg and always stores into the menu map, without showing anything.
     */
    public static class SetShareContentAction implements Action {
        @Override
        public Void act(RouteRequest2 request) {
            String data = request.extras.getString("share_content");
            storeShareContent(request.context, data, ShareCMsg.class, true);
            return null;
        }
    }

    public static class SetShareMpcContentMenuAction implements Action {
        @Override
        public Void act(RouteRequest2 request) {
            String data = request.extras.getString("share_mpc_content");
            // A missing flag reads as false, so content goes to the non-menu map; storing runs
            // before showing, so the dialog can find it.
            boolean fromMenU = request.extras.getBoolean("share_from_menu");
            storeShareContent(request.context, data, ShareMMsg.class, fromMenU);
            showShareDialog(request.context, fromMenU);

            return null;
        }
    }

    public static class SetShareContentMenuAction implements Action {
        @Override
        public Void act(RouteRequest2 request) {
            String data = request.extras.getString("share_content");
            boolean fromMenu = request.extras.getBoolean("share_from_menu");
            storeShareContent(request.context, data, ShareCMsg.class, fromMenu);
            showShareDialog(request.context, fromMenu);

            return null;
        }
    }
}
