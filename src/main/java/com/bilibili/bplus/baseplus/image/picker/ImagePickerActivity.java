package com.bilibili.bplus.baseplus.image.picker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bilibili.bplus.baseplus.image.picker.model.ImageFolder2;
import com.bilibili.bplus.baseplus.image.picker.model.LocalImage;
import com.bilibili.lib.ui.BaseToolbarActivity;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.R;

/**
 * Picks pictures on the device: a folder's pictures in a grid (ImageGridFragment; a tap selects or
 * unselects, numbered in the order chosen), the folders (FolderFragment) to choose another, and
 * done, which returns the chosen files' paths under KEY_IMAGE_LIST. For stickers
 * (createEmoticonIntent) a picture is chosen only if ImageValidator accepts it.
 */
public class ImagePickerActivity extends BaseToolbarActivity implements PickerContracts.LoadListener,
        ImageGridAdapter.GridItemListener, FolderAdapter.FolderSelectListener {

    private static final String EXTRA_EMOTICON = "emoticon";

    private MediaStoreFolderLoader loader;
    private final List<LocalImage> selectedImages = new ArrayList<>();
    private ImageGridFragment gridFragment;
    private TextView doneButton;
    private boolean emoticon;

    public static Intent createEmoticonIntent(Context context, boolean emoticon) {
        return new Intent(context, ImagePickerActivity.class).putExtra(EXTRA_EMOTICON, emoticon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bplusbase_image_picker);
        setupToolbar();
        showBackButton();
        emoticon = getIntent().getBooleanExtra(EXTRA_EMOTICON, false);
        doneButton = findViewById(R.id.picker_done);
        doneButton.setOnClickListener(v -> returnSelection());
        findViewById(R.id.picker_folders).setOnClickListener(v -> showFolders());
        updateDoneButton();
        loader = new MediaStoreFolderLoader(this, this);
        loader.loadFolders();
    }

    public List<ImageFolder2> getFolders() {
        return loader.getFolders();
    }

    public List<LocalImage> getSelectedImages() {
        return selectedImages;
    }

    /** The folders are read: the newest folder's pictures show. */
    @Override
    public void onLoadFinished() {
        if (!getFolders().isEmpty()) {
            onFolderSelected(getFolders().get(0));
        }
    }

    @Override
    public void onFolderSelected(ImageFolder2 folder) {
        setTitle(folder.getName());
        gridFragment = new ImageGridFragment();
        gridFragment.setImages(folder.getImages());
        gridFragment.setGridListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.picker_content, gridFragment).commitAllowingStateLoss();
    }

    private void showFolders() {
        FolderFragment folders = new FolderFragment();
        folders.setFolderSelectListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.picker_content, folders).commitAllowingStateLoss();
    }

    @Override
    public void onImageClick(LocalImage image) {
        int index = image.indexOf(selectedImages);
        if (index >= 0) {
            selectedImages.remove(index);
        } else if (!emoticon || ImageValidator.validateImageFile(this, image.getPath())) {
            selectedImages.add(image);
        }
        updateDoneButton();
    }

    /** A tap on the picture itself chooses it as its badge does. */
    @Override
    public void onImagePreview(LocalImage image, List<LocalImage> images, int position) {
        onImageClick(image);
        if (gridFragment != null) {
            gridFragment.reloadImages();
        }
    }

    private void updateDoneButton() {
        doneButton.setEnabled(!selectedImages.isEmpty());
        doneButton.setText(getString(R.string.bplusbase_picker_done, selectedImages.size()));
    }

    private void returnSelection() {
        ArrayList<String> paths = new ArrayList<>();
        for (LocalImage image : selectedImages) {
            paths.add(image.getPath());
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("KEY_IMAGE_LIST", paths));
        finish();
    }
}
