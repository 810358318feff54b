/*
 * Shows a dialog for picking a cover image, either by taking a photo with the camera or by
 * choosing one from the gallery, and hands the result to a BitmapCallback as a decoded Bitmap. A
 * camera shot is written to a file named from photoPath, then cropped to 16:10 at 512x512 through
 * BoxingCropManager. A gallery pick goes through the Boxing picker with the same crop settings.
 * Results return through onActivityResult as request codes 1001 (camera), 1002 (picker) and 1003
 * (crop). Bitmaps are decoded on a background thread and delivered on the UI thread. A GIF
 * selection is reported as a null bitmap.
 */
package com.bilibili.playset.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.BoxingCropManager;
import app.player.BoxingPicker;
import app.player.R;
import app.player.ToastHelper;

import bolts.Task;

import com.bilibili.boxing.model.config.CropConfig;
import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.PermissionHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

public class PlaySetImagePickDialog extends DialogFragment {

    private BitmapCallback callback;
    private String photoPath;

    /**
     * Reads the FragmentManager's private mStateSaved flag by reflection and skips showing once
     * state has been saved, which avoids the exception a commit after onSaveInstanceState would
     * throw. If the field cannot be read, it falls back to a normal show.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            Field field = manager.getClass().getDeclaredField("mStateSaved");
            field.setAccessible(true);
            if (!field.getBoolean(manager)) {
                super.show(manager, tag);
            }
        } catch (Exception e) {
            super.show(manager, tag);
        }
    }

    public void setCallback(BitmapCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_AppCompat_Dialog);
        if (savedInstanceState != null) {
            // photoPath must survive recreation because the activity can be destroyed while the
            // camera app is in front, and the 1001 result needs it to locate the shot.
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.playset_dialog_fragment_image_pick, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both options share one listener, which dispatches on the clicked view's id.
        View.OnClickListener listener = clickedView -> onOptionClick(clickedView);
        view.findViewById(R.id.photo_take).setOnClickListener(listener);
        view.findViewById(R.id.photo_choose).setOnClickListener(listener);
        view.findViewById(R.id.photo_cancel).setOnClickListener(clickedView -> dismissDialog());
    }

    private void onOptionClick(View view) {
        int id = view.getId();
        if (id == R.id.photo_take) {
            openCamera();
        } else if (id == R.id.photo_choose) {
            pickFromGallery();
        }
    }

    private void dismissDialog() {
        // Allowing state loss lets the dialog close from onActivityResult or a background
        // continuation even after state has been saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results fall through silently, so the callback is not called.
        if (resultCode == Activity.RESULT_OK) {
            // photo taken by the camera: crop it
            if (requestCode == 1001) {
                File cacheFile = getActivity().getExternalCacheDir();
                if (cacheFile == null) {
                    ToastHelper.showShort(getActivity(), R.string.playset_storage_not_exist);
                    return;
                }

                // The crop output goes into the external cache as "<current millis>.jpg", with a
                // 16:10 aspect ratio and a 512x512 output size.
                CropConfig cropConfig = CropConfig.of(new Uri.Builder()
                                .scheme("file")
                                .appendPath(cacheFile.getAbsolutePath())
                                .appendPath(String.format(Locale.US, "%s.jpg", System.currentTimeMillis()))
                                .build())
                        .setAspectRatio(16.0F, 10.0F)
                        .setOutputSize(512, 512);

                // Rebuilds the shot's file path from the photoPath set in startCameraCapture. If
                // no path can be derived, the result is dropped without any message.
                String imagePath = PlaySetImageHelper.getImagePath(photoPath);
                if (TextUtils.isEmpty(imagePath))  return;

                // A UCropLauncher is installed only when no launcher is registered yet, so an
                // existing one is kept.
                if (BoxingCropManager.getInstance().getCropLauncher() == null) {
                    BoxingCropManager.getInstance().setCropLauncher(new UCropLauncher());
                }

                // The crop screen reports back to this fragment with request code 1003, which is
                // handled just below.
                BoxingCropManager.getInstance().startCrop(getActivity(), this, cropConfig, imagePath, 1003);
            }
            // crop result
            if (requestCode == 1003 && data != null) {
                Uri result = BoxingCropManager.getInstance().getCropResult(1003, data);
                // The cropped camera photo is passed as CHOOSE so that loadBitmap decodes the crop
                // output Uri rather than the uncropped photoPath file.
                handlePhoto(PlaySetImageHelper.PhotoSource.CHOOSE, result);
            }
            // picker result
            if (requestCode == 1002 && data != null) {
                ArrayList<BaseMedia> selectedMedias = BoxingPicker.getResult(data);
                if (selectedMedias != null && !selectedMedias.isEmpty()) {
                    // The picker runs in single-image mode, so only the first entry is used. It is
                    // cast to ImageMedia.
                    ImageMedia imageMedia = (ImageMedia) selectedMedias.get(0);
                    handlePhoto(PlaySetImageHelper.PhotoSource.CHOOSE, imageMedia.getImageUri());
                }
            }
        }
    }

    private void handlePhoto(PlaySetImageHelper.PhotoSource source, Uri uri) {
        // For a GIF, onBitmapLoaded receives null and nothing is decoded.
        if (uri != null
                && PlaySetImageHelper.isGifUri(getActivity(), uri)) {
            if (callback != null) {
                callback.onBitmapLoaded(null);
            }
            dismissDialog();
        } else {
            // The dialog is dismissed immediately while decoding continues. The result is
            // delivered later through the callback field read at completion.
            processPhoto(getActivity(), source, uri);
            dismissDialog();
        }
    }

    private void processPhoto(Context context, PlaySetImageHelper.PhotoSource source, Uri uri) {
        // Decoding runs on a Bolts background thread, and the continuation switches to the UI
        // thread before calling the callback.
        Task.callInBackground(() -> loadBitmap(context, source, uri))
                .continueWith((task) -> {
                    // The callback is invoked only when the task completed. Otherwise nothing is
                    // delivered.
                    if (task.isCompleted()) {
                        if (callback != null) {
                            callback.onBitmapLoaded(task.getResult());
                        }
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
    }

    private void openCamera() {
        // Capture is attempted first. Only when it fails, because no image path exists or no
        // activity accepts the intent, is camera permission requested with request code 17.
        if (!startCameraCapture()) {
            PermissionHelper.requestPermissions(this, PermissionHelper.CAMERA, 17, R.string.playset_request_camera)
                    .continueWith(task -> {
                        if (task.isCancelled() || task.isFaulted()) {
                            ToastHelper.showShort(getActivity(), R.string.playset_request_camera);
                            return null;
                        }

                        // Opening and immediately releasing the Camera checks that the device
                        // camera is actually usable after permission was granted. Camera.open
                        // throws when it cannot connect, which shows the toast instead of
                        // retrying.
                        Camera mCamera = null;
                        try {
                            mCamera = Camera.open();
                        } catch (Exception e) {
                            ToastHelper.showShort(getActivity(), R.string.playset_request_camera);
                            return null;
                        } finally {
                            if (mCamera != null) mCamera.release();
                        }
                        // The retry's return value is ignored, so a second failure produces no
                        // message.
                        startCameraCapture();
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
        }
    }

    private boolean startCameraCapture() {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Context context = getContext();
        // Every attempt uses a fresh millisecond-based name and overwrites photoPath, so the 1001
        // result always refers to the latest attempt.
        photoPath = String.valueOf(System.currentTimeMillis());
        String imagePath = PlaySetImageHelper.getImagePath(photoPath);
        if (imagePath != null) {
            File file = new File(imagePath);
            //将拍取的照片保存到指定URI
            Uri imageUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                    : Uri.fromFile(file);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            try {
                startActivityForResult(captureIntent, 1001);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * TAKE decodes the file named by photoPath, and CHOOSE decodes the given Uri. With a null
     * context it returns null, which the callback receives as is.
     */
    private Bitmap loadBitmap(Context context, PlaySetImageHelper.PhotoSource source, Uri uri) {
        Bitmap bitmap = null;
        if (context != null) {
            switch (source) {
                case TAKE:
                    bitmap = PlaySetImageHelper.decodeBitmapFromPath(photoPath);
                    break;
                case CHOOSE:
                    bitmap = PlaySetImageHelper.decodeBitmapFromUri(context, uri);
                    break;
            }
        }
        return bitmap;
    }

    private void pickFromGallery() {
        // The crop output is written to the external cache, so the picker is not opened when that
        // directory is unavailable.
        File cacheFile = getActivity().getExternalCacheDir();
        if (cacheFile == null) {
            ToastHelper.showShort(getActivity(), R.string.playset_storage_not_exist);
            return;
        }

        // The picker activity class is resolved through the router. If the route is not
        // registered, the method only logs and the user gets no feedback.
        Class pickerCls = (Class) Router.getGlobal().get("action://main/picker");
        if (pickerCls == null) {
            Log.w("PlaySetImagePick", "Cannot find picker!");
            return;
        }

        CropConfig cropConfig = CropConfig.of(new Uri.Builder()
                        .scheme("file")
                        .appendPath(cacheFile.getAbsolutePath())
                        .appendPath(String.format(Locale.US, "%s.jpg", System.currentTimeMillis()))
                        .build())
                .setAspectRatio(16.0F, 10.0F)
                .setOutputSize(512, 512);

        PickerConfig pickerConfig = new PickerConfig(PickerConfig.Mode.SINGLE_IMG).setCropConfig(cropConfig);
        // boxing图片选择器
        BoxingPicker.of(pickerConfig)
                .withIntent(getContext(), pickerCls)
                .start(this, 1002);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to PermissionHelper completes the Task returned by
        // requestPermissions in openCamera, which then runs its continuation.
        PermissionHelper.onFragmentPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
