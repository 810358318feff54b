package app.player;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A media picker screen's base: it reads the media store's albums and media pages through the
 * picker presenter once the storage permission is granted, takes a photo with the camera app, crops
 * a picked image through the crop screen that the app registered, and hands the picked media to its
 * host activity in a result intent.
 */
public abstract class BaseFragment2 extends Fragment implements ImagePickerContract.View2 {
    public static final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] cameraPermissions = {Manifest.permission.CAMERA};
    private static final int REQUEST_STORAGE = 233;
    private static final int REQUEST_CAMERA_PERMISSION = 234;
    private static final int REQUEST_CAMERA = 8193;
    private static final String STATE_SELECTED = "boxing.selected_media";
    private static final String STATE_PHOTO = "boxing.camera_photo";

    private ImagePickerContract.Presenter presenter;
    private String albumId = "";
    @Nullable
    private File photo;

    public abstract void initData(Bundle savedInstanceState, @Nullable List<BaseMedia> selectedMedias);

    /** The photo taken became this media. */
    public abstract void onSingleMediaChosen(BaseMedia media);

    /** The camera gave no photo. */
    public abstract void onLoadDone();

    public abstract void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    public abstract void onPermissionError(String[] permissions, Exception e);

    public abstract void reload();

    /** The picker opens with these media selected. */
    public final BaseFragment2 withMedias(@Nullable ArrayList<BaseMedia> medias) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(BoxingPicker.EXTRA_SELECTED_MEDIA, medias);
        setArguments(args);
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new BasePresenter(this);
        List<BaseMedia> selected = null;
        if (savedInstanceState != null) {
            selected = savedInstanceState.getParcelableArrayList(STATE_SELECTED);
            String path = savedInstanceState.getString(STATE_PHOTO);
            photo = path == null ? null : new File(path);
        } else if (getArguments() != null) {
            selected = getArguments().getParcelableArrayList(BoxingPicker.EXTRA_SELECTED_MEDIA);
        }
        initData(savedInstanceState, selected);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        askPermissions(storagePermissions, REQUEST_STORAGE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void attachPresenter(@NonNull ImagePickerContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @NonNull
    @Override
    public ContentResolver getContentResolver() {
        return getActivity().getApplicationContext().getContentResolver();
    }

    private void askPermissions(String[] permissions, int requestCode) {
        int[] results = new int[permissions.length];
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, requestCode);
                return;
            }
        }
        onPermissionsResult(requestCode, permissions, results);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                onPermissionError(permissions, new SecurityException("permission denied"));
                return;
            }
        }
        if (grantResults.length > 0) {
            onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public final void loadAlbums() {
        presenter.loadAlbums();
    }

    /** The first page of the album shown. */
    public final void loadMedia() {
        presenter.loadMedia(0, albumId);
    }

    public final void loadAlbumMedia(int page, String albumId) {
        this.albumId = albumId;
        presenter.loadMedia(page, albumId);
    }

    public final boolean hasMore() {
        return presenter.hasMore();
    }

    public final boolean isIdle() {
        return presenter.isIdle();
    }

    public final void loadMore() {
        presenter.loadNextPage();
    }

    /** Marks the media of the list that the selection holds as selected, the others not. */
    public final void syncSelection(List<BaseMedia> medias, List<BaseMedia> selectedMedias) {
        presenter.updateSelection(medias, selectedMedias);
    }

    public final void saveSelectedMedias(Bundle outState, ArrayList<BaseMedia> medias) {
        outState.putParcelableArrayList(STATE_SELECTED, medias);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photo != null) {
            outState.putString(STATE_PHOTO, photo.getPath());
        }
    }

    /** How many media may be picked: the config's image or video count, one for a single image. */
    public final int resolveMaxCount() {
        PickerConfig config = BoxingManager.getInstance().getConfig();
        if (config.isVideoMode()) {
            return config.getMaxVideoCount();
        }
        return config.isMultiImgMode() ? config.getMaxImageCount() : 1;
    }

    public final boolean needCrop() {
        return BoxingManager.getInstance().getConfig().getCropConfig() != null;
    }

    public final void cropMedia(BaseMedia media, int requestCode) {
        BoxingCropManager.getInstance().startCrop(getActivity(), this,
                BoxingManager.getInstance().getConfig().getCropConfig(), media.getPath(), requestCode);
    }

    /**
     * Takes a photo with the camera app into the folder (the app's external cache when null), once
     * the camera permission is granted; the photo comes back through onSingleMediaChosen, or
     * onLoadDone when there is none.
     */
    public final void startPicking(Activity activity, Fragment fragment, @Nullable String folder) {
        if (ContextCompat.checkSelfPermission(activity, cameraPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(cameraPermissions, REQUEST_CAMERA_PERMISSION);
            return;
        }
        File dir = folder != null ? new File(folder) : activity.getExternalCacheDir();
        photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            fragment.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            onLoadDone();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            onLoadStarted(requestCode, resultCode);
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            onPickerResult(requestCode, resultCode, data);
        }
    }

    /** The camera came back: its photo becomes the picked media. */
    public void onLoadStarted(int requestCode, int resultCode) {
        if (resultCode == Activity.RESULT_OK && photo != null && photo.length() > 0) {
            onSingleMediaChosen(new ImageMedia(String.valueOf(photo.lastModified()), photo.getPath()));
        } else {
            onLoadDone();
        }
        photo = null;
    }

    /** A crop came back: the cropped image is the pick. */
    public void onPickerResult(int requestCode, int resultCode, @NonNull Intent data) {
        Uri cropped = BoxingCropManager.getInstance().getCropResult(requestCode, data);
        if (cropped != null) {
            List<BaseMedia> medias = new ArrayList<>();
            medias.add(new ImageMedia(cropped.toString(), cropped.getPath()));
            finishPicking(medias);
        }
    }

    /** Hands the picked media to the host activity, in an intent that BoxingPicker.getResult reads. */
    public void finishPicking(@NonNull List<BaseMedia> medias) {
        Intent data = new Intent().putParcelableArrayListExtra(BoxingPicker.EXTRA_SELECTED_MEDIA, new ArrayList<>(medias));
        ((BoxingPicker.MediaChosenListener) getActivity()).onMediaChosen(data, medias);
    }
}
