/*
 * Shows one StickerMediaItem in an editable crop view inside ImagePickerActivity and turns a
 * confirm into a custom sticker. The item's URI and transform are applied when the view is
 * created, and cancel only asks the activity to close the crop page. Confirm reports whether the
 * image was edited, saves a cropped PNG or reuses the item's MediaFile, adds the sticker through
 * CustomizeStickerProvider and finishes the activity.
 */
package com.bilibili.studio.videoeditor.editor.imagemake.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.player.BitmapUtils3;
import app.player.BitmapUtils6;
import app.player.CommonReportParams;
import app.player.ImageRequestBuilder2;
import app.player.StickerMediaItem;
import app.player.StickerToast;

import com.bilibili.magicasakura.widgets.TintProgressBar;
import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.editor.imagemake.views.GestureCropImageView;
import com.bilibili.studio.videoeditor.editor.sticker.customize.CustomizeStickerHelper;
import com.bilibili.studio.videoeditor.editor.sticker.customize.CustomizeStickerProvider;
import com.bilibili.studio.videoeditor.editor.sticker.customize.EditCustomizeSticker;
import com.bilibili.studio.videoeditor.editor.sticker.customize.MediaFile;
import com.bilibili.studio.videoeditor.editor.sticker.customize.ui.ImagePickerActivity;

import java.io.File;

import tv.danmaku.android.log.BLog;

public class EditImageCropFragment extends Fragment {

    private static final String TAG = "EditImageCropFragment";

    /**
     * Set in onAttach by casting the host, so the fragment must sit in an ImagePickerActivity or
     * attaching throws ClassCastException.
     */
    private ImagePickerActivity pickerActivity;
    private EditCropView cropView;
    private GestureCropImageView cropImageView;
    /**
     * Only the one-argument constructor sets this; with the empty constructor it stays null, so no
     * image is loaded and confirm is ignored.
     */
    private StickerMediaItem cropConfig;
    private TintProgressBar progressBar;

    /**
     * Set true by the first accepted confirm and never cleared, so each instance submits at most
     * once and later taps are dropped.
     */
    private boolean submitting = false;

    public EditImageCropFragment() {
    }

    public EditImageCropFragment(StickerMediaItem config) {
        cropConfig = config;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        pickerActivity = (ImagePickerActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(EditorResources.LayoutRes2.layout_image_edit_crop, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cropView = view.findViewById(EditorResources.IdRes2.image_edit_view);
        cropView.setEditable(true);
        cropImageView = cropView.getCropImageView();

        LinearLayout cancelBtn = view.findViewById(EditorResources.IdRes2.edit_cancel);
        cancelBtn.setOnClickListener((View v) -> onCancel());

        LinearLayout confirmBtn = view.findViewById(EditorResources.IdRes2.edit_confirm);
        confirmBtn.setOnClickListener((View v) -> onConfirm());

        if (cropConfig != null) {
            applyCropConfig(cropView, cropConfig);
        } else {
            BLog.e(TAG, "Load crop image failed due view params null");
        }

        progressBar = view.findViewById(EditorResources.IdRes2.progress);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void onCancel() {
        if (pickerActivity != null) {
            pickerActivity.closeCropPage();
        }
    }

    /**
     * Runs its steps in order within the click: the spinner shows, the report reads the edit
     * state, the file is saved and turned into a sticker, and the whole picker activity finishes
     * whether or not adding succeeded.
     */
    private void onConfirm() {
        if (!submitting && cropConfig != null) {
            progressBar.setVisibility(View.VISIBLE);
            submitting = true;
            reportCropUsage();

            MediaFile file = saveCroppedImage();

            addStickerFromFile(getContext(), file);
            if (pickerActivity != null) {
                pickerActivity.finish();
            }
        }
    }

    /**
     * Reports edit type "1" when the crop view says the image was edited, and "0" otherwise.
     */
    private void reportCropUsage() {
        String editType = "0";
        boolean isAdvanceEdit = cropView.isEdited();
        if (isAdvanceEdit) {
            editType = "1";
        }
        CommonReportParams.reportStickerDiyCutConfirm(editType);
    }

    /**
     * Clears any earlier image and transform before loading the item's URI through a Drawee
     * controller with animation autoplay off, then applies the item's stored transform on top.
     */
    private void applyCropConfig(EditCropView cropView, StickerMediaItem config) {
        GestureCropImageView imageView = cropView.getCropImageView();
        imageView.resetImage();
        imageView.resetTransform();
        imageView.setController(ImageRequestBuilder2.newDraweeControllerBuilder().setUri(config.getUri()).setAutoPlayAnimations(false).build());
        imageView.setExtraMatrix(config.getTransform());
    }

    /**
     * Returns the item's own MediaFile when nothing was edited or the view capture fails;
     * otherwise writes a new PNG into the sticker directory and describes it in a fresh MediaFile.
     */
    private MediaFile saveCroppedImage() {
        MediaFile file = null;
        if (cropView.isEdited()) {
            Bitmap imageBitmap = BitmapUtils6.captureView(cropImageView);
            if (imageBitmap == null) {
                BLog.e(TAG, "saveEditImage failed, use default");
                file = cropConfig.getMediaFile();
            } else {
                Bitmap cropBitmap = BitmapUtils6.cropBitmap(imageBitmap, cropView.getOverlayView());
                // Crops the captured view to the overlay bounds, then undoes the view's zoom: at a
                // current scale of 2.0 the factor is 0.5, so a 400-pixel-wide crop is saved 200
                // pixels wide.
                cropBitmap = BitmapUtils6.scaleBitmap(cropBitmap, 1.0F / cropView.getCropImageView().getCurrentScale());

                String fileName = "edit_" + System.currentTimeMillis();
                String imageName = fileName + ".png";
                String fileDir = CustomizeStickerHelper.getStickerDir(getContext());
                BitmapUtils3.saveBitmap(cropBitmap, fileDir, imageName, BitmapUtils3.QUALITY, true);

                File saveFile = new File(fileDir + imageName);
                file = new MediaFile();
                file.filePath = saveFile.getAbsolutePath();
                file.uri = Uri.fromFile(saveFile).toString();
                // File.lastModified gives 0 if the file was not written, so dateAdded is then 0.
                file.dateAdded = saveFile.lastModified();
            }
        } else {
            file = cropConfig.getMediaFile();
        }
        return file;
    }

    /**
     * A null sticker shows toast code 3. Otherwise a result of 0 from addSticker counts as success
     * and is reported with the file's MIME type, and any other result is passed to the toast as
     * its code.
     */
    private void addStickerFromFile(Context context, MediaFile file) {
        EditCustomizeSticker sticker = CustomizeStickerHelper.createImageSticker(context, file);
        if (sticker == null) {
            StickerToast.showStickerToast(context, 3);
        } else {
            int result = CustomizeStickerProvider.getInstance(context).addSticker(sticker);
            BLog.e(TAG, "onClickNext add customize sticker result: " + result);
            if (result == 0) {
                CommonReportParams.reportStickerDiyAddClick(file.mimeType);
            } else {
                StickerToast.showStickerToast(context, result);
            }
        }
    }
}
