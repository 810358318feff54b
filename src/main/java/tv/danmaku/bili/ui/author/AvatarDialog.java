/*
 * Shows a user's avatar full screen in a dialog and lets the user save it to external storage.
 * onCreate inflates the layout and loads the URL held by AvatarSource into a drawee view. Tapping
 * the image or any touch reaching the dialog itself dismisses it, while the overflow button or a
 * long press opens AvatarOptionsMenu. The menu's save action first requests storage permission
 * through the owner activity. saveAvatar then downloads the URL into Pictures/bili on a background
 * task and returns to the UI thread to toast and close its progress dialog.
 */
package tv.danmaku.bili.ui.author;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import app.player.ImageRequestBuilder2;
import app.player.ToastHelper;

import bolts.Task;

import com.bilibili.commons.io.FileIo;
import com.bilibili.lib.ui.BaseAppCompatActivity;
import com.bilibili.lib.ui.PermissionHelper;
import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.net.URL;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.author.widget.AvatarOptionsMenu;

/**
 * The dialog is its own listener for clicks, long clicks and menu actions, so onClick and onAction
 * switch on view ids.
 */
public class AvatarDialog extends Dialog implements View.OnClickListener, View.OnLongClickListener, AvatarOptionsMenu.OnActionClickListener {

    private SimpleDraweeView avatarView;

    /**
     * Holds the URL both for display and for saving. saveAvatar checks it and its URL for null
     * before doing anything.
     */
    private AvatarSource avatarSource;

    private ImageView overflowButton;

    /**
     * Created on the first showActionPopup call and reused after that.
     */
    private AvatarOptionsMenu actionPopup;

    public AvatarDialog(@NonNull Context context, AvatarSource avatarSource) {
        super(context, AppResources.StyleRes.Dialog_App_Animation_Drop);
        this.avatarSource = avatarSource;
        // The owner activity is needed later: onAction requests permission through it and the
        // progress dialog is built on it. With a non-activity context there is no owner, so the
        // save action does nothing.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutRes2.bili_app_layout_author_space_big_avatar);

        // getWindow can return null, and in that case the window styling is skipped.
        if (getWindow() != null) {
            getWindow().setWindowAnimations(AppResources.StyleRes.Dialog_App_Animation_BigAvatar);
            // Setting the status bar color needs API 21 (LOLLIPOP), so older versions keep their
            // default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        avatarView = (SimpleDraweeView) findViewById(AppResources.AppId.image_avatar);
        overflowButton = (ImageView) findViewById(AppResources.AppId.overflow);

        overflowButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        avatarView.setOnLongClickListener(this);
        // Passing the old controller lets the drawee view reuse it, and autoplay makes animated
        // avatars play as soon as they load.
        DraweeController controller2 = ImageRequestBuilder2.newDraweeControllerBuilder()
                .setUri(avatarSource.avatarUrl).setOldController(avatarView.getController())
                .setAutoPlayAnimations(true)
                .build();
        avatarView.setController(controller2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case AppResources.AppId.overflow:
                showActionPopup();
                break;
            case AppResources.AppId.image_avatar:
                //结束它自身
                dismiss();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        //结束它自身
        dismiss();
        // Dismisses on every touch event that reaches the dialog, whatever its action, then lets
        // Dialog handle the event as usual.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onLongClick(View v) {

        showActionPopup();

        // Returning true consumes the long press, so the image's click-to-dismiss does not also
        // fire.
        return true;
    }

    @Override
    public void onAction(View v) {

        switch (v.getId()) {
            case AppResources.AppId.action_save:
                Activity activity = getOwnerActivity();
                if (activity instanceof BaseAppCompatActivity) {
                    // The permission task continues on the UI thread. A faulted or cancelled task
                    // is treated as denied and shows a toast instead of saving.
                    PermissionHelper.requestStoragePermission((BaseAppCompatActivity) activity).continueWith(task -> {
                        if (task.isFaulted() || task.isCancelled()) {
                            ToastHelper.showLong(getContext(), AppResources.StringRes2.br_msg_save_img_sdcard_permission_denied);
                        } else {
                            saveAvatar();
                        }
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
                }
                break;
        }

    }

    public static class AvatarSource {

        String avatarUrl;

        public AvatarSource(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        /**
         * Takes the text after the last '/', for example '.../face/abc.jpg' gives 'abc.jpg'. split
         * drops trailing empty parts, so 'a/b/' gives 'b', and a null URL gives an empty name.
         */
        public String getFileName() {
            String fileName = "";
            if (avatarUrl != null) {
                String[] names = avatarUrl.split("/");
                fileName = names[names.length - 1];
            }
            return fileName;
        }

        /**
         * 获取头像保存路径
         */
        public String getSavePath() {
            // The resulting path is the external storage root, then Pictures/bili, then the file
            // name.
            String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String dirPath = sdcardPath + File.separator + "Pictures" + File.separator + "bili";
            File dirFile = new File(dirPath);
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            return dirFile.getAbsolutePath() + File.separator + getFileName();
        }
    }

    public static void showDialog(Activity context, AvatarSource avatarUrl) {
        AvatarDialog dialog = new AvatarDialog(context, avatarUrl);
        dialog.show();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void showActionPopup() {

        // The menu is created once, and the action listener is set again each time it is shown.
        if (actionPopup == null) {
            actionPopup = new AvatarOptionsMenu(getContext());
        }
        if (!actionPopup.isShowing()) {
            Resources r = Resources.getSystem();
            // Converts 10dp to pixels with the system display metrics and uses it as a negative
            // vertical offset, moving the menu up by that amount. At density 3.0 this is 30px.
            int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
            actionPopup.showAsDropDown(overflowButton, 0, -offset);
            actionPopup.setActionListener(this);
        }

    }

    /**
     * 保存头像
     */
    private void saveAvatar() {

        if (avatarSource != null && avatarSource.avatarUrl != null) {
            // The progress dialog cannot be cancelled, so it stays until the continuation below
            // dismisses it, whether or not the save succeeded.
            final TintProgressDialog progressDialog = new TintProgressDialog(getOwnerActivity());
            progressDialog.setMessage(getContext().getResources().getString(AppResources.StringRes2.author_avatar_loading));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // The file work and the download run through Task.callInBackground, so they stay off
            // the UI thread. Any exception thrown here faults the task.
            Task.callInBackground(() -> {

                File imageFile = new File(avatarSource.getSavePath());
                // An earlier file with the same name is deleted and recreated, so saving the same
                // avatar again overwrites it.
                if (imageFile.exists()) {
                    imageFile.delete();
                }
                imageFile.createNewFile();
                imageFile.setLastModified(System.currentTimeMillis());
                FileIo.copyUrlToFile(new URL(avatarSource.avatarUrl), imageFile);
                //通知系统刷新保存的图片
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(imageFile));
                getContext().sendBroadcast(intent);
                return null;

            }).continueWith(task -> {

                // The toast shows only when the task neither faulted nor was cancelled, but the
                // progress dialog is dismissed either way.
                if (!task.isFaulted() && !task.isCancelled()) {
                    ToastHelper.show(getContext(), AppResources.StringRes2.space_avatar_save_success, 1000);
                }

                // isShowing avoids dismissing a dialog that is already gone.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                return null;
            }, Task.UI_THREAD_EXECUTOR);

        }

    }

}
