/*
 * Builds and shows a menu of share channels and image actions for one image. Share items take
 * their content from shareListener; the other items dispatch by id, either to open a decoded QR
 * code or to notify an ImageActionListener. QR decoding of the shown view starts when the menu
 * opens and enables its item on success, and the decoded text is kept on the instance so later
 * menus reuse it. The edit item is added only for non-GIF images while an account is logged in.
 */
package app.player;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.bilibili.app.comm.supermenu.core.MenuBuilder;
import com.bilibili.app.comm.supermenu.core.MenuItem2;
import com.bilibili.app.comm.supermenu.core.ShareMenuBuilder;
import com.bilibili.app.comm.supermenu.core.ShareMenuItem;
import com.bilibili.app.qrcode.image.DecoderDispatcher;
import com.bilibili.app.qrcode.image.ImageDecoder;
import com.bilibili.bplus.imageviewer.ImageInfo;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;

public class ImageActionMenu {
    private ImageInfo imageInfo;
    private FragmentActivity activity;
    private ImageActionListener listener;
    private String qrResult;

    /**
     * Supplies the content to share and reports the outcome with a toast; a cancelled share shows
     * nothing.
     */
    private ShareCallbacks.ShareCallback shareListener = new ShareCallbacks.ShareCallback() {
        @Override
        public Bundle getShareContent(String shareChannel) {
            final ShareContentBuilder cb = new ShareContentBuilder();
            String localPath = imageInfo.getLocalPath();
            // Without a local file, the preview URL is shared as the image path instead.
            if (TextUtils.isEmpty(localPath)) {
                localPath = imageInfo.getPreviewUrl();
            }
            return cb
                    .setTitle("Example")
                    .setContent("（Example客户端下载http://download.example/download_app.html?bsource=share_weibo）")
                    .setImagePath(localPath)
                    .setContentType("type_image")
                    .build();
        }

        @Override
        public void onSuccess(String shareChannel, ShareResult result) {
            ToastUtils.showLong(activity, R.string.share_repost_success);
        }

        @Override
        public void onFailure(String shareChannel, ShareResult result) {
            ToastUtils.showLong(activity, R.string.share_repost_fail);
        }

        @Override
        public void onCancel(String shareChannel, ShareResult result) {
        }
    };

    public ImageActionMenu(FragmentActivity activity, ImageInfo imageInfo) {
        this.activity = activity;
        this.imageInfo = imageInfo;
    }

    public void setListener(ImageActionListener listener) {
        this.listener = listener;
    }

    public void show(View view) {
        // Both are required: the activity hosts the menu and the view is the image the QR decoder
        // reads.
        if (activity == null || view == null) {
            return;
        }

        OnMenuItemClickListener listener = new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem2 item) {
                // Ids not matched here are ignored, and listener callbacks are skipped when no
                // listener has been set.
                if (item.getId().equals("qr_code")) {
                    if (!TextUtils.isEmpty(qrResult)) {
                        // A decoded QR is opened only when the router's white-list check approves
                        // it; otherwise a toast says it is unsupported.
                        if (ImageActionMenu.this.isQrWhiteListed(qrResult)) {
                            CardRouter.openUriBiliOnly(activity, qrResult, 0);
                        } else {
                            ToastUtils.show(activity, R.string.browser_qr_code_unsupported,  0);
                        }
                    }
                } else if (item.getId().equals("save_image")) {
                    if (ImageActionMenu.this.listener != null) {
                        ImageActionMenu.this.listener.onSave();
                    }
                } else if (item.getId().equals("add_emoj")) {
                    if (ImageActionMenu.this.listener != null) {
                        ImageActionMenu.this.listener.onAddEmoji();
                    }
                } else if (item.getId().equals("image_edit")) {
                    if (ImageActionMenu.this.listener != null) {
                        ImageActionMenu.this.listener.onEdit();
                    }
                }
                return false;
            }
        };

        ShareMenuItem qrMenuItem = new ShareMenuItem(activity, "qr_code", R.drawable.ic_super_menu_scan_qrcode, R.string.browser_qr_code);
        if (TextUtils.isEmpty(qrResult)) {
            // The QR item stays disabled until a code is decoded from the image
            new DecoderDispatcher().decodeImage(view, new ImageDecoder.Callback() {
                @Override
                public void onSuccess(String decode) {
                    qrResult = decode;
                    qrMenuItem.setEnabled(true);
                }

                @Override
                public void onFailure() {
                }
            });
            // Disabled after the decode is started, and re-enabled by the success callback; when
            // qrResult is already set, no decode runs and the item stays enabled.
            qrMenuItem.setEnabled(false);
        }

        MenuBuilder menubuilder = new MenuBuilder(activity)
                .addItem("save_image", R.drawable.ic_light_browser_save, R.string.browser_save_image)
                .addItem(qrMenuItem)
                .addItem("add_emoj", R.drawable.add_emoj, R.string.add_pic_to_emoj);

        if (!ImageSaver.isGif(imageInfo.getUrl()) && BiliAccount.getInstance(activity).isLoggedIn()) {
            menubuilder.addItem("image_edit", R.drawable.ic_image_edit_publish, R.string.following_edit_and_publish);
        }

        // Share channel identifiers given to the share menu builder, which places them in a single
        // group.
        String[] menuShareChannel = {"QQ", "SINA", "WEIXIN", "WEIXIN_MONMENT"};
        // Share groups are added before the action groups, so they come first in the menu.
        app.player.ShareMenuBuilder
                .create(activity)
                .addMenus(new ShareMenuBuilder(activity)
                        .addItems(menuShareChannel)
                        .setSingleGroup(true)
                        .getGroups())
                .addMenus(menubuilder.getGroups())
                .setMenuItemClickListenerDeprecated(shareListener)
                .setOnMenuItemClickListener(listener)
                .setScene("painting")
                .show();

    }

    /**
     * Asks the global router to open the white-list action with the URL as an extra; only a
     * Boolean TRUE result counts, so null or any other value means not white-listed.
     */
    private boolean isQrWhiteListed(String s) {
        return Boolean.TRUE.equals(
                Router.getGlobal()
                        .withExtra("url", s)
                        .open("action://qrcode/white-list")
        );
    }

    /**
     * Receives the save, add-emoji and edit choices; the menu itself does no saving or editing.
     */
    public interface ImageActionListener {
        void onSave();

        void onAddEmoji();

        void onEdit();
    }
}
