/*
 * A dialog offering three actions: take a photo, pick one from the gallery, or cancel. The outcome
 * is announced as a PhotoTakeEvent on the event bus, after which the dialog is dismissed and its
 * host activity finished. The camera path writes to a timestamped file from PhotoFileUtils and
 * reports back with request code 1001. The gallery path runs a single-image picker with a square
 * crop and reports back with 1002. Because a take event carries no uri, its receiver has to read
 * the photo back through PhotoFileUtils' shared file name.
 */
package com.mall.base.widget.photopicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.BoxingPicker;
import app.player.ErrorReporter2;
import app.player.ResourceIds10;
import app.player.ToastHelper;
import app.player.UiUtils;

import bolts.Task;

import com.bilibili.app.imagepicker.PickerActivity;
import com.bilibili.boxing.model.config.CropConfig;
import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.lib.ui.PermissionHelper;
import com.mall.base.EventBus2;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 选择照片dialog，包含拍照、从图库选择图片、取消dialog
 */
public class PhotoTakeFragment extends DialogFragment {
    private View takeView;
    private View chooseView;
    private View cancelView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the dialog without a title bar, using the app's AppCompat dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, ResourceIds10.StyleRes.AppTheme_AppCompat_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds10.LayoutRes2.mall_take_photo_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        takeView = view.findViewById(ResourceIds10.IdRes2.photo_take);
        takeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCameraPermission();
            }
        });

        chooseView = view.findViewById(ResourceIds10.IdRes2.photo_choose);
        chooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startImagePicker();
            }
        });

        cancelView = view.findViewById(ResourceIds10.IdRes2.photo_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel posts its event before finishing the host activity, so listeners hear of
                // it even though the screen closes.
                EventBus2.getInstance().post(new PhotoTakeEvent(PhotoTakeEvent.MSG_CANCEL, null));
                dismissAllowingStateLoss();
                getActivity().finish();
            }
        });
    }

    /**
     * Only RESULT_OK is handled, so a cancelled camera or picker leaves the dialog open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The capture result carries no uri; the photo lives at the path built from the file
            // name set just before launch.
            if (requestCode == 1001) {
                finishWithResult(PhotoTakeEvent.MSG_TAKE, null);
            }
            if (requestCode == 1002 && data != null) {
                ArrayList<BaseMedia> medias = BoxingPicker.getResult(data);
                if (medias != null && !medias.isEmpty()) {
                    // The picker runs in single-image mode, so only the first entry is used, and
                    // it is cast to ImageMedia.
                    ImageMedia imageMedia = (ImageMedia) medias.get(0);
                    finishWithResult(PhotoTakeEvent.MSG_CHOOSE, imageMedia.getImageUri());
                }
            }
        }
    }

    /**
     * On Android M and later the capture intent is tried straight away. The permission request
     * runs before openCamera only when that launch fails or the device is older.
     */
    private void requestCameraPermission() {
        String[] permissions = {Manifest.permission.CAMERA};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && launchCaptureIntent()) {
            return;
        }
        PermissionHelper.requestPermissions(getActivity(), permissions, 1001, ResourceIds10.StringRes2.mall_calender_remind_permission)
                .continueWith(task -> {
                    openCamera();
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
    }
    private void openCamera() {
        // Without the camera grant a toast is shown and nothing launches.
        if (getContext().checkPermission(Manifest.permission.CAMERA,
                Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            UiUtils.showLongToast(getActivity(), ResourceIds10.StringRes2.mall_qrcode_scanin_failed);
            return;
        }
        // opening the camera once checks that it is usable before the capture intent starts
        Camera mCamera;
        try {
            mCamera = Camera.open();
        } catch (Exception e) {
            UiUtils.showLongToast(getActivity(), ResourceIds10.StringRes2.mall_qrcode_scanin_failed);
            return;
        }
        if (mCamera != null) {
            // Camera.open can return null when there is no back-facing camera, hence the check
            // before release.
            mCamera.release();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The timestamp file name gives each capture its own file instead of overwriting the last
        // one.
        PhotoFileUtils.setFileName(String.valueOf(System.currentTimeMillis()));
        String photoPath = PhotoFileUtils.getPhotoFilePath(getActivity());
        // A null path means external storage is unmounted, and nothing is launched.
        if (photoPath != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
            startActivityForResult(intent, 1001);
        }
    }
    /**
     * Returns true only when the capture activity started. Older devices, unmounted storage or an
     * exception from startActivityForResult, which is reported, return false so the caller falls
     * back to the permission route.
     */
    private boolean launchCaptureIntent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            PhotoFileUtils.setFileName(String.valueOf(System.currentTimeMillis()));
            String photoPath = PhotoFileUtils.getPhotoFilePath(getActivity());
            if (photoPath != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                try {
                    startActivityForResult(intent, 1001);
                    return true;
                } catch (Exception e) {
                    ErrorReporter2.report(e);
                }
            }
        }
        return false;
    }

    private void startImagePicker() {
        // The crop output goes to the external cache dir, so the picker is refused with a toast
        // when that is unavailable.
        File cacheDir = getActivity().getExternalCacheDir();
        if (cacheDir == null) {
            ToastHelper.showShort(getActivity(), ResourceIds10.StringRes2.nall_storage_not_exits);
            return;
        }
        // Crop destination is a file-scheme uri named by the current millisecond time with a .jpg
        // extension.
        Uri destUri = new Uri.Builder()
                .scheme("file")
                .appendPath(cacheDir.getAbsolutePath())
                .appendPath(String.format(Locale.US, "%s.jpg", System.currentTimeMillis()))
                .build();
        // Crops to a 1:1 ratio and a 300x300 output.
        CropConfig cropConfig = CropConfig.of(destUri)
                .setAspectRatio(1.0F, 1.0F)
                .setOutputSize(300, 300);
        PickerConfig config = new PickerConfig(PickerConfig.Mode.SINGLE_IMG)
                .setCropConfig(cropConfig);

        BoxingPicker
                .of(config)
                .withIntent(getContext(), PickerActivity.class)
                .start(this, 1002);
    }

    /**
     * A pick whose uri resolves to a GIF posts nothing and leaves the dialog open. A null uri, as
     * from a capture, always posts and finishes.
     */
    private void finishWithResult(int msg, Uri uri) {
        if (uri == null || !PhotoFileUtils.isGifUri(getActivity(), uri)) {
            EventBus2.getInstance().post(new PhotoTakeEvent(msg, uri));
            dismissAllowingStateLoss();
            getActivity().finish();
        }
    }
}
