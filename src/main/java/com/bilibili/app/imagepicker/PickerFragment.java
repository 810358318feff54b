/*
 * Drives a media-picking screen with a three-column grid of media, a header entry, an album
 * drop-down and, in multi-image mode, preview and confirm buttons. reload asks the base class for
 * albums and media, which arrive back through showAlbums and showMedia. The selected list held by
 * mediaAdapter is the shared state that check-mark taps, the viewer's result, button state and
 * saved state all read or change. Tapping an item finishes at once, crops or opens the viewer
 * depending on the configured mode. Viewer results return through onActivityResult and crop
 * results through onPickerResult. initData must create mediaAdapter before initViews runs, since
 * initViews and initRecyclerView both use it.
 */
package com.bilibili.app.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.widget.Toast;
import app.player.AlbumAdapter;
import app.player.BaseFragment2;
import app.player.BoxingManager;
import app.player.ToastHelper;

import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.AlbumEntity;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.magicasakura.widgets.TintProgressDialog;

import java.util.ArrayList;
import java.util.List;

import com.bilibili.pegasus.widgets.GridSpacingItemDecoration;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;
import tv.danmaku.bili.widget.swiperefresh.TintSwipeRefreshLayout;

public class PickerFragment extends BaseFragment2 implements View.OnClickListener {
    /**
     * The two request codes must stay distinct. onActivityResult handles only the viewer code, and
     * onPickerResult forwards only the crop code.
     */
    private static final int REQUEST_CODE_VIEWER = 9086;
    private static final int REQUEST_CODE_CROP = 9087;

    private RecyclerView recyclerView;
    private Button previewButton;
    private Button okButton;
    private View containerView;
    private TextView emptyTextView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Owns the grid's items and the selected list; every selection path goes through
     * getSelectedList on this adapter.
     */
    private MediaGridAdapter mediaAdapter;
    private AlbumAdapter albumAdapter;
    /**
     * Built lazily on the first tap of the album title and reused for later taps.
     */
    private PopupWindow albumPopup;
    private TextView albumTextView;
    /**
     * Set just before the viewer is started and cleared in onActivityResult only when the viewer
     * returns RESULT_OK with the viewer request code, so repeated taps start one viewer.
     */
    private boolean previewing;
    private TintProgressDialog loadingDialog;

    /**
     * Selection limit from resolveMaxCount; the check-mark handler and updateButtonState both
     * compare against it.
     */
    private int maxCount;
    /**
     * Passed to the viewer as "custom_gif_max_size" and to isGifOverSize at selection time; 0
     * selects the generic GIF-too-big message.
     */
    private int gifMaxSize;
    /**
     * Set when the camera is opened and cleared by onSingleMediaChosen or onLoadDone, so a second
     * tap on the header cannot open the camera twice.
     */
    private boolean loading;

    public static PickerFragment newInstance() {
        return new PickerFragment();
    }

    @Override
    public void initData(Bundle savedInstanceState, @Nullable List<BaseMedia> selectedMedias) {
        mediaAdapter = new MediaGridAdapter(getContext());
        mediaAdapter.setSelectedMedia(selectedMedias);

        albumAdapter = new AlbumAdapter(getContext());
        maxCount = resolveMaxCount();
    }

    @Override
    public void onSingleMediaChosen(BaseMedia media) {
        dismissLoadingDialog();
        loading = false;

        if (media != null) {
            // The new media is appended after any items already selected, and that whole list is
            // what finishPicking receives.
            List<BaseMedia> selectedMedias = mediaAdapter.getSelectedList();
            selectedMedias.add(media);

            // When cropping, the result arrives later through onPickerResult with
            // REQUEST_CODE_CROP rather than being finished here.
            if (needCrop()) {
                cropMedia(media, REQUEST_CODE_CROP);
            } else {
                finishPicking(selectedMedias);
            }
        }
    }

    @Override
    public void onLoadDone() {
        loading = false;
        dismissLoadingDialog();
    }

    private void showLoadingDialog() {
        // A new dialog is created on every call and replaces the previous reference; it is not
        // cancelable, so only dismissLoadingDialog or onDetach removes it.
        loadingDialog = new TintProgressDialog(getActivity());
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage(getResources().getString(R.string.picker_handler_ing));
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.hide();
            loadingDialog.dismiss();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.imagepicker_bili_app_fragmant_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews(View view) {
        boolean isMultiImg = BoxingManager.getInstance().getConfig().isMultiImgMode();
        // The preview and confirm buttons are bound only in multi-image mode, so otherwise
        // okButton and previewButton stay null, which updateButtonState checks for.
        view.findViewById(R.id.multi_picker_layout).setVisibility(isMultiImg ? View.VISIBLE : View.GONE);

        containerView = view.findViewById(R.id.container);
        emptyTextView = (TextView)view.findViewById(R.id.empty_txt);
        recyclerView = (RecyclerView)view.findViewById(R.id.media_recycleview);
        swipeRefreshLayout = (TintSwipeRefreshLayout)view.findViewById(R.id.swipe_layout);

        swipeRefreshLayout.setColorSchemeResources(R.color.theme_color_secondary);
        initRecyclerView();

        if(isMultiImg) {
            previewButton = (Button)view.findViewById(R.id.choose_preview_btn);
            okButton = (Button)view.findViewById(R.id.choose_ok_btn);
            previewButton.setOnClickListener(this);
            okButton.setOnClickListener(this);
            updateButtonState(mediaAdapter.getSelectedList());
        }
    }

    private void initRecyclerView() {
        // The column count of 3 here must match the 3 given to GridSpacingItemDecoration, or the
        // spacing will not line up with the columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        int spacePx = getResources().getDimensionPixelOffset(R.dimen.item_spacing);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spacePx, 3));
        // Three separate listeners: the header opens the picker, the check mark toggles selection,
        // and the item body opens, crops or submits depending on mode.
        mediaAdapter.setHeaderClickListener(new OpenPickerClickListener());
        mediaAdapter.setMediaClickListener(new MediaSelectCallback());
        mediaAdapter.setItemClickListener(new MediaItemClickListener());
        recyclerView.setAdapter(mediaAdapter);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener());
    }


    @Override
    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Dispatches on the first requested permission only: storage leads to reload, camera to
        // startPicking. It assumes permissions is non-empty, unlike onPermissionError, which
        // checks the length.
        if (permissions[0].equals(BaseFragment2.storagePermissions[0])) {
            reload();
        }
        else if (permissions[0].equals(BaseFragment2.cameraPermissions[0])) {
            startPicking(getActivity(), this, null);
        }
    }

    @Override
    public void onPermissionError(String[] permissions, Exception e) {
        if (permissions.length > 0) {
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ToastHelper.showShort(getContext(), R.string.dialog_msg_request_storage_permissions_for_pictures);
            }
            else if (permissions[0].equals(android.Manifest.permission.CAMERA)) {
                ToastHelper.showShort(getContext(), R.string.dialog_msg_request_camera_permission_for_shot);
            }
        }

        // Any permission error closes the host activity, after at most one toast.
        getActivity().finish();
    }


    @Override
    public void showMedia(List<BaseMedia> data, int pageIndex) {
        // Both calls are posted to the layout's queue, so they take effect after any pending
        // layout work.
        stopRefreshing();
        disableRefresh();

        // A null data always shows the empty state. With a camera entry configured, isEmptyList is
        // always false, so any non-null page, even an empty one, shows the grid. Without a camera,
        // an empty page still keeps the grid if the adapter already holds items, e.g. 30 items
        // from an earlier page.
        if (data != null && (!isEmptyList(data) || !isEmptyList(mediaAdapter.getMediaList()))) {
            emptyTextView.setVisibility(View.GONE);
            containerView.setVisibility(View.VISIBLE);
            mediaAdapter.setMedia(data);
            syncSelection(data, mediaAdapter.getSelectedList());
        }
        else {
            showEmptyState();
        }
    }

    // A list only counts as empty when the config shows no camera entry either.
    private boolean isEmptyList(List<BaseMedia> data) {
        return data.isEmpty() && !BoxingManager.getInstance().getConfig().isNeedCamera();
    }

    private void disableRefresh() {
        // After the first delivery the pull gesture is turned off, so the refresh indicator is
        // only shown programmatically through startRefreshing.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setEnabled(false);
            }
        });
    }

    private void stopRefreshing() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void showEmptyState() {
        // emptyTextView is assigned in initViews, so before the view exists this does nothing.
        if (emptyTextView != null) {
            emptyTextView.setVisibility(View.VISIBLE);
            containerView.setVisibility(View.GONE);
            clearItems();
        }
    }


    @Override
    public void showAlbums(List<AlbumEntity> data) {
        // For an empty album list the title loses its drop-down drawable and its click listener,
        // so the popup can no longer open. This relies on bindAlbumView having set albumTextView.
        if (!data.isEmpty()) {
            albumAdapter.setAlbums(data);
        }
        else {
            albumTextView.setCompoundDrawables(null, null, null, null);
            albumTextView.setOnClickListener(null);
        }
    }

    @Override
    public void reload() {
        // The indicator is started first; showMedia stops it when the media page arrives.
        startRefreshing();
        loadAlbums();
        loadMedia();
    }

    private void startRefreshing() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void clearItems() {
        mediaAdapter.clear();
    }


    private void updateButtonState(List<BaseMedia> data) {
        if (okButton != null) {
            // Enabled only for 1 to maxCount selected items. For example, with maxCount 9 and 3
            // selected, the label is formatted with "3" and "9". With 0 or 10 selected, the button
            // is disabled and the plain confirm label is shown.
            boolean isEnable = data != null && data.size() > 0 && data.size() <= maxCount;
            okButton.setEnabled(isEnable);
            okButton.setText(isEnable ? getString(R.string.picker_image_select_ok, String.valueOf(data.size()), String.valueOf(maxCount)) : getString(R.string.br_ensure));
            if (previewButton != null) {
                boolean isPreEnable = data != null && data.size() > 0 && data.size() <= maxCount;
                previewButton.setEnabled(isPreEnable);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears a dialog still on screen when the fragment leaves its activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.choose_ok_btn) {
            finishPicking(mediaAdapter.getSelectedList());
        } else if (id == R.id.choose_preview_btn) {
            if (!previewing) {
                previewing = true;

                List<BaseMedia> selected = mediaAdapter.getSelectedList();
                // The cast requires the adapter's selected list to be an ArrayList; openViewer and
                // onSaveInstanceState make the same cast. The selection is passed as both lists,
                // starting at index 0.
                ArrayList imageMedia = (ArrayList)selected;
                Intent intent = LocalViewerActivity.createIntentForSelection(getContext(), imageMedia, imageMedia, 0, true, false);
                intent.putExtra("custom_gif_max_size", gifMaxSize);

                startActivityForResult(intent, REQUEST_CODE_VIEWER);
            }
        }
    }

    @Override
    public void onLoadStarted(int sortType, int bucketId) {
        showLoadingDialog();
        super.onLoadStarted(sortType, bucketId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK viewer results are handled. With "type_back" true, the viewer's list
        // replaces the selection and the grid is refreshed. Otherwise picking finishes with that
        // list. Button state follows the viewer's list in both cases.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_VIEWER) {
                previewing = false;
                boolean isBackPressed = data.getBooleanExtra("type_back", false);
                ArrayList selected = data.getParcelableArrayListExtra("images");
                if (isBackPressed) {
                    syncSelection(mediaAdapter.getMediaList(), selected);
                    mediaAdapter.setSelectedMedia(selected);
                    mediaAdapter.notifyDataChanged();
                } else {
                    finishPicking(selected);
                }
                updateButtonState(selected);
            }
        }
    }

    // Only crop results are passed on to the base class.
    @Override
    public void onPickerResult(int requestCode, int resultCode, @NonNull Intent data) {
        if (requestCode == REQUEST_CODE_CROP) {
            super.onPickerResult(requestCode, resultCode, data);
        }
    }

    /**
     * Must be called before showAlbums, which uses albumTextView. The popup and its album list are
     * built on the first click only.
     */
    public void bindAlbumView(TextView albumTextView) {
        this.albumTextView = albumTextView;
        this.albumTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (albumPopup == null) {
                    // 300 dp converted to pixels for the album list's height, e.g. 600 px at
                    // density 2.0. The popup itself fills the parent.
                    int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
                    // The full-size popup with a half-transparent black background dims the grid
                    // below the album list.
                    albumPopup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
                    albumPopup.setFocusable(true);
                    albumPopup.setOutsideTouchable(true);
                    albumPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.black_alpha50)));
                    View contentView = createAlbumView(v.getContext(), height);
                    bindAlbumItem(contentView);
                    albumPopup.setContentView(contentView);
                }

                albumPopup.showAsDropDown(v, 0,0);
            }

            private void bindAlbumItem(View contentView) {
                // A tap on the dimmed album_layout area closes the popup.
                contentView.findViewById(R.id.album_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAlbumPopup();
                    }
                });
            }

            @NonNull
            private View createAlbumView(Context context, int height) {
                // Inflated without a parent, so the list's layout params come from the layout
                // file; only the height is then overwritten.
                View contentView = LayoutInflater.from(getContext()).inflate(R.layout.imagepicker_bili_window_album, null);
                RecyclerView albumRecyclerView = (RecyclerView)contentView.findViewById(R.id.album_recycleview);
                ViewGroup.LayoutParams layoutParams = albumRecyclerView.getLayoutParams();
                layoutParams.height = height;
                albumRecyclerView.setLayoutParams(layoutParams);
                albumRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                albumRecyclerView.addItemDecoration(new DividerItemDecoration());
                albumAdapter.setAlbumClickListener(new AlbumSelectListener());
                albumRecyclerView.setAdapter(albumAdapter);
                return contentView;
            }
        });
    }

    private void dismissAlbumPopup() {
        if (albumPopup != null && albumPopup.isShowing()) {
            albumPopup.dismiss();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current selection through the base class so it can be restored into initData's
        // selectedMedias.
        saveSelectedMedias(outState, (ArrayList<BaseMedia>)mediaAdapter.getSelectedList());
    }


    /**
     * Tapping the album already selected only closes the popup. Another album loads page 0 of its
     * bucket, retitles the header and moves the selected flag.
     */
    private class AlbumSelectListener implements AlbumAdapter.AlbumClickListener {
        @Override
        public void onClick(View v, int position) {
            AlbumAdapter adapter = albumAdapter;
            if (adapter != null && adapter.getSelectedIndex() != position) {
                List<AlbumEntity> albums = adapter.getAlbums();
                adapter.setSelectedIndex(position);
                AlbumEntity album = albums.get(position);

                loadAlbumMedia(0, album.mBucketId);
                albumTextView.setText(album.mBucketName);

                // Clears every flag first so exactly one album is marked selected.
                for (AlbumEntity e : albums) {
                    e.mIsSelected = false;
                }

                album.mIsSelected = true;
                adapter.notifyDataSetChanged();
            }

            dismissAlbumPopup();
        }
    }

    /**
     * Handles the check-mark tap. It does nothing when the fragment has no context or the item is
     * not an ImageMedia.
     */
    private class MediaSelectCallback implements MediaGridAdapter.MediaClickListener {
        @Override
        public void onMediaSelect(View v, BaseMedia data) {
            final Context context = getContext();
            if (context == null) {
                return;
            }

            if (!(data instanceof ImageMedia)) {
                return;
            }

            final ImageMedia clickedMedia = (ImageMedia)data;

            // The state the item should move to, the opposite of its current flag.
            boolean isSelected = !clickedMedia.isSelected();
            MediaItemLayout item = (MediaItemLayout)v;
            List<BaseMedia> selectedMedias = mediaAdapter.getSelectedList();

            if (isSelected) {
                // At the limit no change is made, e.g. with maxCount 9 and 9 already selected,
                // only a toast is shown.
                if (selectedMedias.size() >= maxCount) {
                    String msg = getString(R.string.picker_max_image_over_fmt, maxCount);
                    ToastHelper.showShort(context.getApplicationContext(), msg);
                    return;
                } else if (!selectedMedias.contains(clickedMedia)) {
                    if (clickedMedia.isOverSize()) {
                        // Two divisions by 1024, then truncation to int, e.g. a value of 10485760
                        // gives 10 for the message.
                        int maxSize = (int)(ImageMedia.MAX_IMAGE_SIZE / 1024.0F / 1024.0F);
                        Context appContext = context.getApplicationContext();
                        String tip = context.getString(R.string.picker_photo_too_big_fmt, maxSize);
                        ToastHelper.show(appContext, tip, Toast.LENGTH_SHORT);
                        return;
                    }

                    if (clickedMedia.isGifOverSize(gifMaxSize)) {
                        String tip;
                        // A gifMaxSize of 0 uses the fixed message; any other value is formatted
                        // into the custom-size message.
                        if (gifMaxSize == 0) {
                            tip = context.getString(R.string.picker_gif_too_big);
                        }
                        else {
                            tip = String.format(context.getString(R.string.picker_gif_over_custom_size), gifMaxSize);
                        }
                        Context appContext = context.getApplicationContext();
                        ToastHelper.show(appContext, tip, Toast.LENGTH_SHORT);
                        return;
                    }

                    selectedMedias.add(clickedMedia);
                }
            }
            else if (selectedMedias.size() >= 1 && selectedMedias.contains(clickedMedia)) {
                selectedMedias.remove(clickedMedia);
            }

            // The media flag and the item view are updated together, and the buttons are
            // recomputed from the list.
            clickedMedia.setSelected(isSelected);
            item.setChecked(isSelected);
            updateButtonState(selectedMedias);
        }
    }

    private class OpenPickerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The loading flag guards against a second camera launch until onSingleMediaChosen or
            // onLoadDone clears it.
            if (!loading) {
                loading = true;
                startPicking(getActivity(), PickerFragment.this, null);
            }
        }
    }

    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Loads more only when the base class is idle and has more, and the last laid-out
            // child is the adapter's last item, e.g. position 59 of 60 items.
            int childCount = recyclerView.getChildCount();
            if (childCount > 0) {
                if (isIdle() && hasMore()) {
                    int lastChildPosition = childCount - 1;
                    View lastChild = recyclerView.getChildAt(lastChildPosition);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    int childPosition = recyclerView.getChildAdapterPosition(lastChild);
                    if (childPosition == adapter.getItemCount() - 1) {
                        loadMore();
                    }
                }
            }
        }
    }


    private class MediaItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Both tags are set by the grid adapter; the int under media_item_check is unboxed and
            // passed unchanged to openViewer.
            BaseMedia media = (BaseMedia)v.getTag();
            int album = (int)v.getTag(R.id.media_item_check);

            PickerConfig.Mode mode = BoxingManager.getInstance().getConfig().getMode();
            // Single-image mode crops or finishes, multi-image mode opens the viewer, and video
            // mode submits right away; any other mode does nothing.
            if (mode == PickerConfig.Mode.SINGLE_IMG) {
                handleSingleImage(media);
            }
            else if (mode == PickerConfig.Mode.MULTI_IMG) {
                openViewer(album);
            }
            else if (mode == PickerConfig.Mode.VIDEO) {
                submitMedia(media);
            }
        }

        private void submitMedia(BaseMedia media) {
            ArrayList<BaseMedia> selectedMedias = new ArrayList<>();
            selectedMedias.add(media);
            finishPicking(selectedMedias);
        }

        private void openViewer(int album) {
            if (!previewing) {
                // Falls back to an empty string when no album is selected, and sends it to the
                // viewer as "album_id".
                AlbumEntity currentAlbum = albumAdapter.getSelectedAlbum();
                String bucketId = currentAlbum != null ? currentAlbum.mBucketId : "";

                previewing = true;
                List<BaseMedia> selectedMedia = mediaAdapter.getSelectedList();
                Intent intent = LocalViewerActivity.createIntent(getContext(), null, (ArrayList)selectedMedia, album);
                intent.putExtra("album_id", bucketId);
                intent.putExtra("custom_gif_max_size", gifMaxSize);
                startActivityForResult(intent, REQUEST_CODE_VIEWER);
            }
        }

        private void handleSingleImage(BaseMedia media) {
            // Unlike onSingleMediaChosen, this builds a fresh one-item list, so earlier selections
            // are not included. The crop path does not use the list.
            ArrayList<BaseMedia> selectedMedias = new ArrayList<>();
            selectedMedias.add(media);

            if (needCrop()) {
                cropMedia(media, REQUEST_CODE_CROP);
            }
            else {
                finishPicking(selectedMedias);
            }
        }
    }


    /**
     * Read at selection time and when the viewer is opened, so a later call affects only checks
     * made afterwards.
     */
    public void setGifMaxSize(int maxSize) {
        gifMaxSize = maxSize;
    }
}
