/*
 * Builds and shows a share menu for an activity from an ExtraShareMsg. The whole menu is built in
 * the constructor. The share group's channels depend on login state, silent mode and the message's
 * channel queue. When the message asks for an action menu, a second group can offer saving an
 * image and opening a QR code. QR decoding of the screen starts while the menu is built, and the
 * QR item is enabled only if a result arrives while the menu is showing. Share outcomes are
 * toasted and, unless silent, reported as JSON through the router.
 */
package app.player;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import com.bilibili.app.comm.supermenu.core.MenuBuilder;
import com.bilibili.app.comm.supermenu.core.MenuItem2;
import com.bilibili.app.comm.supermenu.core.ShareMenuBuilder;
import com.bilibili.app.qrcode.image.DecoderDispatcher;
import com.bilibili.app.qrcode.image.ImageDecoder;
import com.bilibili.commons.io.FileIo;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.ui.PermissionHelper;
import bolts.Task;
import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.BiliRouter;
import tv.danmaku.bili.router.actions.share.protocol.msg.ExtraShareMsg;
import tv.danmaku.bili.router.actions.share.protocol.msg.ShareMMsg;

public class ShareMenu {
    private FragmentActivity activity;
    private ExtraShareMsg shareMsg;
    private app.player.ShareMenuBuilder superMenu;
    private ChannelConfig channelConfig;
    /**
     * When true, the share group always shows a fixed five channels and share outcomes are not
     * reported.
     */
    private boolean silent;
    /**
     * Null until screen decoding succeeds. openQrCodeResult passes it to the router as the url.
     */
    private String qrCodeResult;

    public static ShareMenu create(FragmentActivity activity, ExtraShareMsg msg) {
        return create(activity, msg, false);
    }

    public static ShareMenu create(FragmentActivity activity, ExtraShareMsg msg, boolean silent) {
        return new ShareMenu(activity, msg, silent);
    }

    private ShareMenu(@NonNull FragmentActivity activity, @NonNull ExtraShareMsg msg, boolean
            silent) {
        this.activity = activity;
        shareMsg = msg;
        this.silent = silent;
        // Must be created before setupMenu, because createShareMenu reads it.
        channelConfig = new ChannelConfig();
        setupMenu();
    }

    private void setupMenu() {
        superMenu = app.player.ShareMenuBuilder.create(activity);
        superMenu.addMenus(createShareMenu().getGroups());
        if (shareMsg.showActionMenu()) {
            superMenu.addMenus(createActionMenu().getGroups());
            superMenu.setOnMenuItemClickListener(createItemClickListener());
            // The QR item starts disabled and is enabled only by a successful decode.
            setQrCodeMenuChecked(false);
            // Decoding is skipped when QR is disabled or the network is offline, so the QR item
            // then stays disabled.
            if (shareMsg.enableQrCode() && isNetworkAvailable()) {
                decodeQrCodeFromScreen();
            }
        }
        superMenu.setShareCallback(shareCallback);
        superMenu.setScene("h5");
    }

    private boolean isNetworkAvailable() {
        return NetworkMonitor.getInstance().isOnlineNetwork();
    }

    /**
     * Only sets the enabled state of the QR item, and does nothing if the menu has no such item.
     */
    private void setQrCodeMenuChecked(boolean checked) {
        MenuItem2 menu = superMenu.findMenuItem(QR_CODE);
        if (menu != null) {
            menu.setEnabled(checked);
        }
    }

    private static class ShareReporter {
        /**
         * Reports click event.
         *
         * @param position the position of this menu item.
         */
        public static void reportClick(String position) {
            ShareTracker.report(ShareTracker.InfoEyesEvent2.ofClick(position, "h5"));
        }

        /**
         * Reports show event of picture menu.
         *
         * @param url the url of picture.
         */
        public static void reportPicMenuShow(String url) {
            reportEvent("webview_picmenu_show", "show", url);
        }

        /**
         * Reports show event of qr code.
         *
         * @param url the url which qr code contains.
         */
        public static void reportQrCodeShow(String url) {
            reportEvent("webview_picmenu_qrcode_show", "show", url);
        }

        /**
         * All arguments are sent as fields of the "000225" event, for example the event name,
         * "show" and the url.
         */
        private static void reportEvent(String... events) {
            InfoEyesManager.getInstance().report(false, "000225", events);
        }
    }

    /**
     * These ids link the items added in createActionMenu to the cases in the click listener.
     */
    private static final String DOWNLOAD_IMAGE = "DOWNLOAD_IMAGE";
    private static final String QR_CODE = "QR_CODE";

    @NonNull
    private ShareMenuBuilder createShareMenu() {
        final ShareMenuBuilder menu = new ShareMenuBuilder(activity);
        // For a logged-in user, a message with a channel queue gets the dynamic item only if the
        // queue contains "dynamic". Any other message always gets it.
        if (BiliAccount.getInstance(activity).isLoggedIn()) {
            if (channelConfig.isMsgWithChannels()) {
                if (channelConfig.hasDynamicChannel()) {
                    menu.addItem("biliDynamic");
                }
            } else {
                menu.addItem("biliDynamic");
            }
        }
        // Silent mode ignores the channel queue and the default channels.
        if (silent) {
            menu.addItems("QQ", "QZONE", "WEIXIN",
                    "WEIXIN_MONMENT", "SINA");
        } else {
            if (channelConfig.isMsgWithChannels()) {
                menu.addItems(channelConfig.getChannelNames());
            } else {
                menu.addItems(ShareMenuBuilder.getDefaultChannels());
            }
        }
        final boolean showActionMenu = shareMsg.showActionMenu();
        menu.setSingleGroup(showActionMenu);
        return menu;
    }

    @NonNull
    private MenuBuilder createActionMenu() {
        MenuBuilder menuBuilder = new MenuBuilder(activity);
        if (shareMsg.enableSaveImage()) {
            menuBuilder.addItem(DOWNLOAD_IMAGE, AppResources.AppDrawable.ic_super_menu_download,
                    AppResources.StringRes2.super_menu_title_image_download);
        }
        if (shareMsg.enableQrCode()) {
            menuBuilder.addItem(QR_CODE, AppResources.AppDrawable.ic_super_menu_scan_qrcode,
                    AppResources.StringRes2.super_menu_title_scan_qrcode);
        }
        return menuBuilder;
    }

    @NonNull
    private OnMenuItemClickListener createItemClickListener() {
        // Returns true for the two action ids, after reporting the click at position 61 or 62. Any
        // other id returns false.
        return item -> {
            boolean result = true;
            switch (item.getId()) {
                case DOWNLOAD_IMAGE:
                    ShareReporter.reportClick("61");
                    saveImage();
                    break;
                case QR_CODE:
                    ShareReporter.reportClick("62");
                    openQrCodeResult();
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        };
    }

    private void decodeQrCodeFromScreen() {
        final Window window = activity.getWindow();
        if (window == null) return;
        final View decorView = window.getDecorView();
        if (decorView == null) return;
        // Tries content_frame first and falls back to content. It stops without decoding if the
        // window, the decor view or both content views are missing.
        View contentView = decorView.findViewById(AppResources.AppId.content_frame);
        if (contentView == null) {
            contentView = decorView.findViewById(AppResources.AppId.content);
        }
        if (contentView == null) return;
        new DecoderDispatcher().decodeImage(contentView, new ImageDecoder.Callback() {
            @Override
            public void onSuccess(String result) {
                // Results that arrive after the activity has started finishing are dropped.
                if (isActivityFinishing()) return;
                qrCodeResult = result;
                ShareReporter.reportQrCodeShow(qrCodeResult);
                // If decoding finishes while the menu is not showing, the result is stored but the
                // item stays disabled.
                if (superMenu.isShowing()) {
                    setQrCodeMenuChecked(true);
                }
            }

            @Override
            public void onFailure() {
                // Do nothing
            }
        });
    }

    private void openQrCodeResult() {
        if (isActivityFinishing()) return;
        if (isNetworkAvailable()) {
            // The router call decides whether the scanned url may be opened. A null or false
            // answer shows the unsupported toast.
            final Boolean inWhiteList = (Boolean) Router.getGlobal()
                    .withExtra("url", qrCodeResult)
                    .call("action://qrcode/white-list");
            if (inWhiteList != null && inWhiteList) {
                BiliRouter.openUrl(activity, qrCodeResult);
            } else {
                ToastUtils.showShort(activity, AppResources.StringRes2.qrcode_not_support_intent);
            }
        } else {
            ToastUtils.showShort(activity, AppResources.StringRes2.qrcode_no_network);
        }
    }

    private void saveImage() {
        // A faulted or cancelled permission request ends the save without a toast.
        PermissionHelper.requestStoragePermission(activity).continueWith(result -> {
            if (result.isFaulted() || result.isCancelled()) {
                return null;
            }
            // Download and gallery insert run off the UI thread. The returned string is the
            // message the UI continuation toasts.
            Task.callInBackground(() -> {
                final String imgUrl = shareMsg.getSaveImage();
                if (!TextUtils.isEmpty(imgUrl) && !isActivityFinishing()) {
                    String suffix = MimeTypeMap.getFileExtensionFromUrl(imgUrl);
                    // The name is the MD5 of the url plus the current time in milliseconds, so
                    // saving the same url twice gives two files. A url ending in .png keeps .png,
                    // and a url without an extension gets .jpeg.
                    String fileName = Md5Utils.getMd5(imgUrl + System.currentTimeMillis())
                            + (TextUtils.isEmpty(suffix) ? ".jpeg" : "." + suffix);
                    try {
                        final String filePath = getSaveFilePath(fileName);
                        File destFile = new File(filePath);
                        FileIo.copyUrlToFile(new URL(imgUrl), destFile);
                        String MIMEType = MimeTypeMap.getSingleton().
                                getMimeTypeFromExtension(suffix);
                        insertIntoGallery(activity, destFile, MIMEType);
                    } catch (IOException e) {
                        ErrorLogger2.log(e);
                        return activity.getString(AppResources.StringRes2.super_menu_msg_save_failed);
                    }
                    return activity.getString(AppResources.StringRes2.super_menu_msg_save_success);
                } else {
                    return activity.getString(AppResources.StringRes2.super_menu_msg_save_failed);
                }
            }).continueWith(task -> {
                // Runs on the UI thread and toasts only while the activity is alive and the
                // background task has completed.
                if (!isActivityFinishing() && task.isCompleted()) {
                    final String message = task.getResult();
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showShort(activity, message);
                    }
                }
                return null;
            }, Task.UI_THREAD_EXECUTOR);
            return null;
        });
    }

    /**
     * Inserts a MediaStore row for the saved file, then asks the media scanner to scan it. KitKat
     * uses MediaScannerConnection, and every other version uses the scan broadcast.
     */
    private void insertIntoGallery(Context context, File img, String imgType) {
        ContentValues values = buildImageValues(img);
        long current = System.currentTimeMillis();
        // DATE_TAKEN is in milliseconds, while buildImageValues stores the added and modified
        // times in seconds, so the two differ by a factor of 1000.
        values.put(MediaStore.Images.Media.DATE_TAKEN, current);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        // The MIME type comes from the url's extension and can be null when the url has none.
        values.put(MediaStore.Images.Media.MIME_TYPE, imgType);

        Context appContext = context.getApplicationContext();
        appContext.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values);

        // notify system sMediaScanner
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
            context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(img)));
        } else {
            MediaScannerConnection.scanFile(context,
                    new String[]{img.getAbsolutePath()},
                    new String[]{"*/*"}, null);
        }
    }

    /**
     * Fills the title, display name, path and size from the file, so it must run after the
     * download has written the file.
     */
    private ContentValues buildImageValues(File img) {
        long current = System.currentTimeMillis() / 1000;

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, img.getName());
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, img.getName());
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, current);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, current);
        values.put(MediaStore.Images.ImageColumns.DATA, img.getAbsolutePath());
        values.put(MediaStore.Images.Media.SIZE, img.length());
        return values;
    }

    /**
     * Puts the file in a "bili" folder under the public Pictures directory and creates that folder
     * if it does not exist.
     */
    private String getSaveFilePath(String fileName) {
        final File pictureDir = Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_PICTURES);
        final String finalPath = pictureDir.getAbsolutePath() + File.separator + "bili";
        final File destFolder = new File(finalPath);
        if (!destFolder.exists()) {
            destFolder.mkdirs();
        }
        return destFolder.getAbsolutePath() + File.separator + fileName;
    }

    private boolean isActivityFinishing() {
        return activity.isFinishing();
    }

    private ShareCallbacks.ShareCallback shareCallback = new ShareCallbacks.ShareCallback() {

        // One builder is reused for every platform. getShareContent asks it for a bundle per
        // platform from the same message.
        private ShareBundleBuilder bundleBuilder = new ShareBundleBuilder();

        @Nullable
        @Override
        public Bundle getShareContent(String platform) {
            return bundleBuilder.createBundle(activity, platform, shareMsg);
        }

        @Override
        public void onSuccess(String platform, ShareResult result) {
            ToastUtils.showLong(activity, AppResources.StringRes2.br_bili_share_sdk_share_success);
            // State codes are 0 for success, -1 for failure and -2 for cancel.
            if (!silent) reportState(0, platform, result.extras);
        }

        @Override
        public void onFailure(String platform, ShareResult result) {
            ToastUtils.showLong(activity, AppResources.StringRes2.br_bili_share_sdk_share_failed);
            if (!silent) reportState(-1, platform, result.extras);
        }

        @Override
        public void onCancel(String platform, ShareResult result) {
            if (!silent) reportState(-2, platform, result.extras);
        }

        // Copies every key of the result extras into an "extra" object and adds the state and
        // platform. It serializes this with fastjson and opens the web proxy share callback with
        // the result. For example, a cancel on QQ with no extras sends state -2, platform QQ and
        // an empty extra.
        private void reportState(int stateCode, String platform, Bundle bundle) {
            JSONObject extra = new JSONObject();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    extra.put(key, bundle.get(key));
                }
            }

            JSONObject json = new JSONObject();
            json.put("state", stateCode);
            json.put("platform", platform);
            json.put("extra", extra);

            String result = JSON.toJSONString(json);
            Router.getGlobal()
                    .withExtra("result", result)
                    .open("action://webproxy/share-callback/");
        }

    };

    /**
     * The picture menu show event is reported only when the action group is enabled.
     */
    public void show() {
        if (shareMsg.showActionMenu()) {
            ShareReporter.reportPicMenuShow(shareMsg.getSaveImage());
        }
        superMenu.show();
    }

    /**
     * Maps channel keys from a ShareMMsg queue to share item ids. The dynamic key has no entry
     * here because createShareMenu handles it on its own.
     */
    private class ChannelConfig {
        private final String genericChannel = "generic";
        private final String dynamicChannel = "dynamic";
        private final String weixinChannel = "weixin";
        private final String weixinMomentChannel = "weixin_monment";
        private final String qqChannel = "qq";
        private final String sinaChannel = "sina";
        private final String qZoneChannel = "q_zone";
        private final String copyChannel = "copy";
        private LinkedCache<String, String> channelNames;

        private ChannelConfig() {
            channelNames = new LinkedCache<>();
            channelNames.put(genericChannel, "GENERIC");
            channelNames.put(weixinChannel, "WEIXIN");
            channelNames.put(weixinMomentChannel, "WEIXIN_MONMENT");
            channelNames.put(qqChannel, "QQ");
            channelNames.put(qZoneChannel, "QZONE");
            channelNames.put(sinaChannel, "SINA");
            channelNames.put(copyChannel, "COPY");
        }

        /**
         * True only for a ShareMMsg whose channel queue is not null.
         */
        private boolean isMsgWithChannels() {
            return shareMsg instanceof ShareMMsg
                    && ((ShareMMsg) shareMsg).channelQueue != null;
        }

        private boolean hasDynamicChannel() {
            return isMsgWithChannels()
                    && ((ShareMMsg) shareMsg).channelQueue.contains(dynamicChannel);
        }

        /**
         * Keeps the queue's order and drops keys whose lookup is empty. For example, a queue of qq
         * then sina gives QQ then SINA. Without a channel queue it returns an empty array.
         */
        private String[] getChannelNames() {
            String[] channels = new String[]{};
            if (isMsgWithChannels()) {
                List<String> channelNames = new ArrayList<>();
                //noinspection ConstantConditions
                for (String item : ((ShareMMsg) shareMsg).channelQueue) {
                    String name = this.channelNames.get(item);
                    if (!TextUtils.isEmpty(name)) {
                        channelNames.add(name);
                    }
                }
                channels = channelNames.toArray(new String[channelNames.size()]);
            }
            return channels;
        }
    }
}
