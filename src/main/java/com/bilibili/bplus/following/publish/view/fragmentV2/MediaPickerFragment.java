/*
 * Shows a pickable grid of local images and videos for a new post, with a dropdown list of albums
 * that switches the folder being shown. MediaPickerPresenter loads pages of media and the album
 * list and reports back through showMedia and showAlbums, while PublishMediaAdapter holds the grid
 * items and the current selection. The selection is mirrored into the static pendingMedia field
 * and into PublishLimits, and a copy goes to the optional PickerViewCallback after each change.
 * Images and a video can't be mixed: an image tap is refused while a video is selected, and a
 * video tap while an image is. initData must create mediaAdapter before onViewCreated runs, and
 * the static state is shared by all instances and cleared by the constructor and by onDestroy.
 */
package com.bilibili.bplus.following.publish.view.fragmentV2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.widget.Toast;
import app.player.AlbumLoader;
import app.player.BaseFragment2;
import app.player.BoxingManager;
import app.player.MediaLimitPrefs;
import app.player.MediaPickerPresenter;
import app.player.MediaSelectContract;
import app.player.PublishLimits;
import app.player.R;
import app.player.TeenagerModeManager;
import app.player.ThemeUtils;
import app.player.ToastHelper;

import com.bilibili.bplus.baseplus.image.picker.ImageValidator;
import com.bilibili.bplus.clipvideo.ui.draft.ClipEditorManager;
import com.bilibili.bplus.following.publish.adapter.AlbumAdapter;
import com.bilibili.bplus.following.publish.adapter.PublishMediaAdapter;
import com.bilibili.bplus.following.publish.model.FollowVideoMedia;
import com.bilibili.bplus.following.publish.view.FollowingGalleryPickerActivity;
import com.bilibili.bplus.following.publish.view.FollowingPublishActivity;
import com.bilibili.bplus.following.publish.view.ImageEditorLauncher;
import com.bilibili.bplus.following.publish.view.MediaChooserActivity;
import com.bilibili.bplus.following.publish.view.MediaItemLayout;
import com.bilibili.bplus.following.publish.view.PickerViewCallback;
import com.bilibili.bplus.following.widget.GridSpacingDecoration;
import com.bilibili.bplus.followingcard.helper.ListUtils;
import com.bilibili.lib.router.Router;
import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.AlbumEntity;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

/**
 * Acts as the presenter's host through MediaSelectHost, supplies its tab title through
 * TitleProvider, and also implements PickerViewCallback, though its own onOriginImageChecked does
 * nothing.
 */
public class MediaPickerFragment extends BaseFragment2 implements View.OnClickListener,
        MediaSelectContract.MediaSelectHost, TitleProvider, PickerViewCallback {
    /**
     * Images taken from the presenter-filtered grid items by collectImages just before the gallery
     * opens, and read back through getSelectedImages; null until first filled and after
     * clearCache.
     */
    @Nullable
    private static List<ImageMedia> selectedImages;
    /**
     * The current selection shared through statics. newInstance, saveMediaList and onMediaChanged
     * set it, initData falls back to it, and the image-editor result publishes it. It often is the
     * very list held by the adapter or by mediaList, not a copy.
     */
    @Nullable
    private static List<BaseMedia> pendingMedia;
    /**
     * Held weakly so the static getter never keeps the view alive; onDestroy drops it.
     */
    private static WeakReference<TextView> originImageTextRef;
    private TintProgressDialog progressDialog;
    private View contentLayout;
    private boolean isPicking;
    /**
     * Guards openGallery against a second launch until request 9086 comes back.
     */
    private boolean isLaunchingGallery;
    private RelativeLayout emptyLayout;
    private View container;

    private RecyclerView mediaRecyclerView;
    private RecyclerView albumRecyclerView;
    /**
     * The user's original-image toggle; it takes effect only while PublishLimits reports an image
     * selection.
     */
    boolean originImageChecked = false;
    private TextView originImageText;
    private View originImageLayout;
    private View albumTitleLayout;
    private TextView pickAlbumText;
    private ImageView albumArrow;
    private ImageView albumArrowHold;
    private TextView mediaItemCheck;
    private SwipeRefreshLayout swipeLayout;
    private MediaSelectContract.MediaSelectView presenter;
    private String jumpFrom;
    /**
     * Buffer filled by onMediaChanged; pendingMedia and the adapter selection are pointed at this
     * same list afterwards.
     */
    List<BaseMedia> mediaList = new ArrayList<>();
    private PublishMediaAdapter mediaAdapter;
    private AlbumAdapter albumAdapter;
    /**
     * onLoadStarted sets this to true, and onLoadDone shows the camera-permission toast only while
     * it is still false.
     */
    private boolean cameraPermissionDenied;
    private PickerViewCallback callback;

    /**
     * Resets the shared static lists and installs a multi-image picker config with camera and
     * compression enabled in the BoxingManager singleton, so each new instance starts from an
     * empty shared selection.
     */
    public MediaPickerFragment() {
        // 重置boxing状态
        clearCache();
        // set default picker config
        PickerConfig config = new PickerConfig(PickerConfig.Mode.MULTI_IMG);
        config.enableCamera();
        config.enableCompress();
        BoxingManager.getInstance().setPickerConfig(config);
    }

    public static MediaPickerFragment newInstance(List<BaseMedia> list) {
        MediaPickerFragment mediaPickerFragmentV2 = new MediaPickerFragment();
        // Must come after the constructor, which clears pendingMedia; the caller's list is stored
        // by reference, not copied.
        pendingMedia = list;
        return mediaPickerFragmentV2;
    }

    @Nullable
    public static List<ImageMedia> getSelectedImages() {
        return selectedImages;
    }


    /**
     * Media passed in here take precedence over pendingMedia; an empty or null list falls through
     * to pendingMedia, and if both are empty the adapter starts with nothing selected.
     */
    @Override
    public void initData(Bundle savedInstanceState, @Nullable List<BaseMedia> medias) {
        mediaAdapter = new PublishMediaAdapter(this);
        if (medias != null && !medias.isEmpty()) {
            mediaAdapter.replaceSelectedMedias(medias);
        } else if (pendingMedia != null && !pendingMedia.isEmpty()) {
            mediaAdapter.replaceSelectedMedias(pendingMedia);
        }
        albumAdapter = new AlbumAdapter(getContext());
    }

    @Override
    public void finishPicking(@NonNull List<BaseMedia> medias) {
        super.finishPicking(medias);
        String text = getActivity().getIntent().getStringExtra("content");
        if (PublishLimits.isVideoSelected()) {
            List<String> videos = new ArrayList<>();
            for (BaseMedia media : medias) {
                videos.add(media.getPath());
            }
            if (!TextUtils.isEmpty(text)) {
                ArrayList<String> topics = new ArrayList<>();
                topics.add(text);
                ClipEditorManager.publishClips(getActivity(),
                        MediaChooserActivity.ExtrasHelper.withEditFrom(
                                getActivity().getIntent() != null ? getActivity().getIntent().getExtras() : null,
                                1) ,
                        topics,"101", videos);
            } else {
                ClipEditorManager.publishPaths(getActivity(),
                        MediaChooserActivity.ExtrasHelper.withEditFrom(
                                getActivity().getIntent() != null ? getActivity().getIntent().getExtras() : null,
                                1)
                        , "101", videos);
            }
        } else {
            if (!medias.isEmpty()) {
                BaseMedia media = medias.get(0);
                // A lone selected image opens the editor under request 9088; onActivityResult then
                // applies the edited URIs to pendingMedia and publishes.
                if (medias.size() == 1 && media instanceof ImageMedia && ((ImageMedia) media).isSelected()) {
                    ImageEditorLauncher.startImageEditorFromFragment(this, medias, 9088, "album");
                } else {
                    startPublish(text, medias);
                }
            } else {
                // An empty selection still opens the publish screen, just with an empty image
                // list.
                startPublish(text, medias);
            }
        }
    }

    /**
     * Packs the media under "key_images", the original-image flag and the text into the publish
     * intent, then finishes the picker activity. The flag comes from originImageText's selected
     * state, so the views must exist when this runs.
     */
    private void startPublish(String text, List<? extends Parcelable> medias) {
        Intent intent = FollowingPublishActivity.createIntent(getActivity());
        intent.putParcelableArrayListExtra("key_images", MediaChooserActivity.toArrayList(medias));
        intent.putExtra("origin_image", originImageText.isSelected());
        intent.putExtra("content", text);
        if (getActivity() != null) {
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Each list is emptied before the reference is dropped, so any other holder of the same object
     * sees it empty too, including the adapter selection or mediaList when pendingMedia points at
     * them.
     */
    public static void clearCache() {
        // 清除boxing选中的图片缓存
        if (pendingMedia != null) {
            pendingMedia.clear();
            pendingMedia = null;
        }
        if (selectedImages != null) {
            selectedImages.clear();
            selectedImages = null;
        }
    }

    @Override
    public void onSingleMediaChosen(@Nullable BaseMedia filePath) {
        dismissProgressDialog();
        isPicking = false;
        if (filePath != null) {
            List<BaseMedia> media = mediaAdapter.getSelectedMedias();
            media.add(filePath);
            if (needCrop()) {
                cropMedia(filePath, 9087);
            } else {
                finishPicking(media);
            }
        }
    }

    @Override
    public void onLoadDone() {
        isPicking = false;
        if (!cameraPermissionDenied) {
            ToastHelper.showToast(getContext(), R.string.following_dialog_msg_request_camera_permission_for_shot);
        }
        dismissProgressDialog();
    }


    /**
     * Builds a new non-cancelable spinner dialog on each call and replaces the previous reference.
     */
    private void showProgressDialog() {
        progressDialog = new TintProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.following_picker_handler_ing));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Only a dialog that is showing is dismissed, so a repeat call or a call before any dialog was
     * shown does nothing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
            progressDialog.dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_picker_v2, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
        setPresenter(new MediaPickerPresenter(this));
        boolean isOrigin = getActivity().getIntent().getBooleanExtra("key_is_origin", false);
        // For example, key_is_origin true with nothing preselected leaves the toggle off.
        originImageChecked = isOrigin && !mediaAdapter.getSelectedMedias().isEmpty();
        originImageText.setSelected(originImageChecked);
        refreshOriginImage();
        saveMediaList(mediaAdapter.getSelectedMedias());
        if (getActivity().getIntent().getBooleanExtra("key_check_user", false)) {
            // The media-limit check only runs when the intent carries key_check_user set to true.
            presenter.checkMediaLimit();
        }
        if (getArguments() != null) {
            jumpFrom = getArguments().getString("jumpFrom");
        }
        super.onViewCreated(view, savedInstanceState);
    }

    private void initMediaRecycler() {
        // Four-column grid. Moves and removals are not animated, so selection changes and list
        // clears update in place.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        gridLayoutManager.setRecycleChildrenOnDetach(true);
        mediaRecyclerView.setLayoutManager(gridLayoutManager);
        mediaRecyclerView.getItemAnimator().setMoveDuration(0);
        mediaRecyclerView.addItemDecoration(new GridSpacingDecoration(getResources()
                .getDimensionPixelSize(R.dimen.media_item_spacing)));
        mediaAdapter.setSelectListener(new EmptyMediaListener());
        mediaAdapter.setMediaClickListener(new MediaSelectCallback());
        mediaAdapter.setClickListener(new TagClickListener());
        mediaRecyclerView.setAdapter(mediaAdapter);
        mediaRecyclerView.addOnScrollListener(new LoadMoreScrollListener());
        mediaRecyclerView.getItemAnimator().setRemoveDuration(0);
    }

    /**
     * Built lazily on the first dropdown tap; the adapter check keeps the divider decoration and
     * listener from being added again on later toggles.
     */
    private void initAlbumRecycler() {
        if (albumRecyclerView.getAdapter() == null) {
            albumRecyclerView.setLayoutManager(new LinearLayoutManager(albumRecyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
            albumRecyclerView.addItemDecoration(new DividerItemDecoration(R.color.theme_publish_dividing_line));
            albumAdapter.setClickListener(new AlbumItemClickListener());
            albumRecyclerView.setAdapter(albumAdapter);
        }
    }

    /**
     * Binds every view, starts with the album list collapsed, sets up the grid and stores the
     * initial selection. mediaAdapter must already exist.
     */
    private void initViews(View view) {
        container = view.findViewById(R.id.container);
        albumTitleLayout = view.findViewById(R.id.ll_pick_album_txt);
        albumArrow = (ImageView) view.findViewById(R.id.iv_album);
        albumArrowHold = (ImageView) view.findViewById(R.id.iv_album_hold);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.empty_layout);
        contentLayout = view.findViewById(R.id.content_layout);
        mediaRecyclerView = (RecyclerView) view.findViewById(R.id.media_recycleview);
        albumRecyclerView = (RecyclerView) view.findViewById(R.id.recycleview_album);
        originImageText = (TextView) view.findViewById(R.id.origin_image_text);
        originImageLayout = view.findViewById(R.id.ll_origin_image);
        pickAlbumText = (TextView) view.findViewById(R.id.pick_album_txt);
        mediaItemCheck = (TextView) view.findViewById(R.id.media_item_check);
        originImageLayout.setOnClickListener(v -> onOriginImageClick(v));
        originImageTextRef = new WeakReference<>(originImageText);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        swipeLayout.setColorSchemeColors(ThemeUtils.getThemeColor(getContext(), R.color.theme_color_secondary));

        toggleAlbumList(false);
        bindAlbumToggle(view);
        initMediaRecycler();

        // This fills PublishLimits before onViewCreated calls refreshOriginImage, which reads
        // PublishLimits.isImageSelected.
        saveMediaList(mediaAdapter.getSelectedMedias());
    }

    @Override
    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissions[0].equals(storagePermissions[0])) {
            reload();
        } else if (permissions[0].equals(cameraPermissions[0])) {
            startPicking(getActivity(), this, null);
        }
    }

    @Override
    public void onPermissionError(final String[] permissions, Exception e) {
        isPicking = false;
        if (permissions.length > 0) {
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                swipeLayout.setEnabled(false);
                ToastHelper.showToast(getContext(), R.string.dialog_msg_request_storage_permissions_for_pictures);
            } else if (permissions[0].equals(Manifest.permission.CAMERA)) {
                ToastHelper.showToast(getContext(), R.string.following_dialog_msg_request_camera_permission_for_shot);
            }
        }
    }

    @Override
    public void showMedia(List<BaseMedia> mediaList, int folderCount) {
        stopRefreshing();
        disableRefresh();
        container.setVisibility(View.VISIBLE);
        mediaAdapter.appendMediaItems(mediaList);
        if ((mediaList == null) || (isListEmpty(mediaList) && isListEmpty(mediaAdapter.getMedias()))) {
            showEmptyLayout();
            return;
        }
        emptyLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        syncSelection(mediaList, mediaAdapter.getSelectedMedias());
    }

    private boolean isListEmpty(List<BaseMedia> list) {
        return list.isEmpty();
    }

    /**
     * The swipe layout only acts as a loading spinner here; after the first result it is turned
     * off, posted so it runs on the view's queue.
     */
    private void disableRefresh() {
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setEnabled(false);
            }
        });
    }

    private void stopRefreshing() {
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
            }
        });
    }

    private void showEmptyLayout() {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showAlbums(List<AlbumEntity> albums) {
        if (!albums.isEmpty()) {
            albumAdapter.setAlbums(albums);
        } else {
            pickAlbumText.setCompoundDrawables(null, null, null, null);
            pickAlbumText.setOnClickListener(null);
        }
    }

    @Override
    public void reload() {
        startRefreshing();
        presenter.loadMedia(0, "");
        presenter.loadAlbums();
    }

    private void startRefreshing() {
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void clearItems() {
        mediaAdapter.removeMediaItems();
    }

    /**
     * Both stores get the same list object, so later edits to it show through PublishLimits and
     * getMediaList alike.
     */
    private void saveMediaList(List<BaseMedia> data) {
        PublishLimits.setSelectedMedias(data);
        pendingMedia = data;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Flips the stored toggle, mirrors it on the label, and recomputes what to show and report.
     */
    private void onOriginImageClick(View view) {
        originImageChecked = !originImageChecked;
        originImageText.setSelected(originImageChecked);
        refreshOriginImage();
    }

    /**
     * Without an image selection the callback is told the toggle is off and the row is hidden, but
     * originImageChecked keeps its value for when images are selected again. With images, the
     * checked state is reported and the label either shows the total size or the plain text.
     * Nothing happens while the fragment has no context.
     */
    private void refreshOriginImage() {
        if (getContext() == null) {
            return;
        }
        if (!PublishLimits.isImageSelected()) {
            dispatchOriginImageChecked(false);
            originImageLayout.setVisibility(View.GONE);
        } else {
            dispatchOriginImageChecked(originImageChecked);
            originImageLayout.setVisibility(View.VISIBLE);
            if (originImageChecked) {
                updateOriginImageSize();
            } else {
                mediaItemCheck.setSelected(originImageChecked);
                originImageText.setText(R.string.origin_image);
            }
        }
    }

    /**
     * Sums the sizes of the selected media and formats them with strict thresholds. For example,
     * 2,621,440 bytes gives "2.5M", 1,536 gives "1.5K" and 800 gives "800B", while exactly
     * 1,048,576 gives "1024.0K". A total of 0 shows the label without a size.
     */
    private void updateOriginImageSize() {
        mediaItemCheck.setSelected(originImageChecked);
        long imageSize = 0;
        for (BaseMedia media : mediaAdapter.getSelectedMedias()) {
            imageSize += media.getSize();
        }
        String sizeText = "";
        if (imageSize > 1024 * 1024) {
            sizeText = String.format("%.1fM", 1.0f * imageSize / (1024 * 1024));
        } else if (imageSize > 1024) {
            sizeText = String.format("%.1fK", 1.0f * imageSize / 1024);
        } else {
            sizeText = String.valueOf(imageSize) + "B";
        }

        if (imageSize > 0) {
            originImageText.setText(getString(R.string.origin_image) + "(" + sizeText + ")");
        } else {
            originImageText.setText(R.string.origin_image);
        }
    }

    @Override
    public void onLoadStarted(int requestCode, int resultCode) {
        isPicking = false;
        cameraPermissionDenied = true;
        showProgressDialog();
        super.onLoadStarted(requestCode, resultCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9086) {
            isLaunchingGallery = false;
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 9086) {
            ArrayList selectList;
            if (selectedImages != null) {
                selectedImages.clear();
            }
            data.getBooleanExtra("EXTRA_SEND_NOW", false);
            selectList =
                    data.getParcelableArrayListExtra("EXTRA_SELECT_IMAGE");
            if (selectList != null) {
                onMediaChanged(selectList);
                dispatchMediaAdded(selectList);
            }
        } else if (requestCode == 9088) {
            // result of the image editor
            String content = getActivity().getIntent().getStringExtra("content");
            if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("ImageState", false)) {
                ArrayList uriList = data.getParcelableArrayListExtra("bili_image_editor_output_uri_list");
                ImageEditorLauncher.applyEditedUris(pendingMedia, uriList);
            }
            startPublish(content, pendingMedia);
        }
    }

    @Override
    public void onPickerResult(int requestCode, int resultCode, @NonNull Intent data) {
        if (requestCode == 9087) {
            super.onPickerResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveSelectedMedias(outState, (ArrayList) mediaAdapter.getSelectedMedias());
    }

    public void setPresenter(MediaSelectContract.MediaSelectView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onMediaChanged(List<BaseMedia> medias) {
        if ((!isDetached()) && isAdded()) {
            mediaList.clear();
            if (medias == null) {
                medias = new ArrayList<>();
            }
            mediaList.addAll(medias);

            BLog.e("OnMediaChangeListener:" + medias);
            pendingMedia = mediaList;
            mediaAdapter.replaceSelectedMedias(mediaList);
            syncSelection(mediaAdapter.getMedias(), mediaAdapter.getSelectedMedias());
            mediaAdapter.notifyItemRangeChanged(0, mediaAdapter.getItemCount(), new Object());
            refreshOriginImage();
        }
    }

    /**
     * Reuses the static list when it exists, and keeps only ImageMedia entries from the
     * presenter-filtered grid items.
     */
    public void collectImages() {
        if (selectedImages == null) {
            selectedImages = new ArrayList<>();
        } else {
            selectedImages.clear();
        }
        for (BaseMedia media : presenter.filterMedia(mediaAdapter.getMedias())) {
            if (media instanceof ImageMedia) {
                selectedImages.add((ImageMedia) media);
            }
        }
    }

    @Override
    public void onOriginImageChecked(boolean isVideo) {
    }

    @org.jetbrains.annotations.Nullable
    @Override
    public String getTitle() {
        return getString(R.string.media_fragment_title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearCache();
        originImageTextRef = null;
    }

    private class EmptyMediaListener implements PublishMediaAdapter.SelectListener {
    }

    /**
     * The clicked view's tag decides the action: images open the full gallery, and videos go to
     * handleVideoClick unless TeenagerModeManager forbids "upper". Any other tag does nothing.
     */
    private class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Set by onVideoClick while a video launch is in progress; handleVideoClick's refusal
            // paths and onStop clear it.
            if (clickBlocked) {
                return;
            }
            if (v.getTag() instanceof ImageMedia) {
                openGallery((BaseMedia) v.getTag());
            } else if (v.getTag() instanceof FollowVideoMedia) {
                if (TeenagerModeManager.getInstance().isForbidden("upper")) {
                    ToastHelper.showToast(v.getContext(), R.string.publish_video_forbid_in_teenagersmode, Toast.LENGTH_SHORT);
                } else {
                    FollowVideoMedia media = (FollowVideoMedia) v.getTag();
                    handleVideoClick(v, media);
                }
            }
        }

        private void openGallery(BaseMedia media) {
            // This keeps a double tap from starting two gallery activities. The flag is reset in
            // onActivityResult when request 9086 returns.
            if (!isLaunchingGallery) {
                isLaunchingGallery = true;
                List<BaseMedia> select = mediaAdapter.getSelectedMedias();
                // Fills the static selectedImages just before the gallery activity starts.
                collectImages();
                Intent intent = FollowingGalleryPickerActivity.createIntent(getContext(), null, null, media, select);
                intent.putExtra("TITLE_INDEX", true);
                startActivityForResult(intent, 9086);
            }
        }
    }

    /**
     * Toggles an image's selection after checks made in order: no video selected, below the image
     * limit, not already selected, file on disk, and size accepted. Each failure shows a toast and
     * leaves the selection unchanged.
     */
    private class MediaSelectCallback implements PublishMediaAdapter.MediaClickListener {
        @Override
        public void onImageClick(View view, ImageMedia media) {
            if (clickBlocked) {
                return;
            }
            if (PublishLimits.isVideoSelected()) {
                ToastHelper.showToast(view.getContext(), R.string.media_not_same_check, Toast.LENGTH_SHORT);
                return;
            }
            // The new state is the inverse of the item's current flag.
            boolean selectStatus = !media.isSelected();
            List<BaseMedia> select = mediaAdapter.getSelectedMedias();
            if (selectStatus) {
                // With a limit of N and N images already chosen, selecting one more is refused;
                // deselecting is never limited.
                if (select.size() >= PublishLimits.getMaxImageCount()) {
                    ToastHelper.showToast(getContext(), R.string.max_publish_image_count, Toast.LENGTH_SHORT);
                    return;
                }

                // An item already in the list is not added twice, but its flag and badge are still
                // updated below.
                if (!select.contains(media)) {
                    if (!new File(media.getPath()).exists()) {
                        ToastHelper.showToast(getContext(), R.string.following_file_not_exit, Toast.LENGTH_SHORT);
                        return;
                    }
                    // GIFs use a size limit in KB read from preferences. Other images are checked
                    // without an explicit limit, and the message formats in 20.
                    if (media.isGif()) {
                        int maxInKb = MediaLimitPrefs.getGifMaxSize(getContext());
                        if (!ImageValidator.isImageAcceptable(media.getWidth(),
                                media.getHeight(), media.getCompressPath(), maxInKb)) {
                            String message = String.format(getString(R.string.group_gif_too_big), maxInKb);
                            ToastHelper.showToast(getContext(), message, Toast.LENGTH_SHORT);
                            return;
                        }
                    } else {
                        if (!ImageValidator.isImageAcceptable(media.getWidth(),
                                media.getHeight(), media.getCompressPath())) {
                            String message = String.format(getContext().getString(R.string.group_image_too_big), 20);
                            ToastHelper.showToast(getContext(), message, Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                    select.add(media);
                }
            } else {
                // Removal happens only if the item is actually in the list, so deselecting an item
                // that was never added is harmless.
                if (select.size() >= 1) {
                    if (select.contains(media)) {
                        select.remove(media);
                    }
                }
            }
            // The item flag, the badge with the new count, PublishLimits, the original-image row
            // and the callback copy are updated in this order after each accepted toggle.
            media.setSelected(selectStatus);
            ((MediaItemLayout) view).setChecked(selectStatus, select.size());
            saveMediaList(select);
            refreshOriginImage();
            dispatchMediaAdded(select);
        }

        @Override
        public void onVideoClick(View view, FollowVideoMedia media) {
            if (TeenagerModeManager.getInstance().isForbidden("upper")) {
                ToastHelper.showToast(view.getContext(), R.string.publish_video_forbid_in_teenagersmode, Toast.LENGTH_SHORT);
                return;
            }
            clickBlocked = true;
            handleVideoClick(view, media);
        }
    }

    /**
     * Refuses when images are selected, when the file is missing, or below API 18, and each
     * refusal clears clickBlocked so the grid accepts taps again. Otherwise the single video path
     * is sent to the clip editor without the activity's extras.
     */
    private void handleVideoClick(View view, FollowVideoMedia media) {
        if (PublishLimits.isImageSelected()) {
            ToastHelper.showToast(view.getContext(), R.string.media_not_same_check, Toast.LENGTH_SHORT);
            clickBlocked = false;
            return;
        }
        if (media != null && !new File(media.getPath()).exists()) {
            ToastHelper.showToast(getContext(), R.string.following_file_not_exit, Toast.LENGTH_SHORT);
            clickBlocked = false;
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ToastHelper.showToast(getContext(), R.string.system_video_not_surrport, Toast.LENGTH_SHORT);
            clickBlocked = false;
            return;
        }
        List<String> videos = new ArrayList<>();
        videos.add(media.getPath());
        ClipEditorManager.publishPaths(getActivity(), MediaChooserActivity.ExtrasHelper.withEditFrom(null, 1), "101", videos);
    }

    @Override
    public void onStop() {
        super.onStop();
        clickBlocked = false;
    }

    /**
     * Shared by both click listeners to ignore taps while a video launch is in progress.
     */
    private boolean clickBlocked = false;

    /**
     * Requests the next page when the last attached child is the adapter's final item, and only
     * while hasMore and isIdle both allow it. A list with no children never triggers a load.
     */
    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int childCount = recyclerView.getChildCount();
            if (childCount <= 0) {
                return;
            }
            if (hasMore()) {
                if (isIdle()) {
                    View latestView = recyclerView.getChildAt(childCount - 1);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (recyclerView.getChildAdapterPosition(latestView) == adapter.getItemCount() - 1) {
                        presenter.loadNextPage();
                    }
                }
            }
        }
    }

    /**
     * The callback gets its own shallow copy, so changes it makes don't alter the list passed in.
     */
    private void dispatchMediaAdded(List<BaseMedia> mediaList) {
        if (getCallback() != null) {
            getCallback().onMediaChanged(new ArrayList<>(mediaList));
        }
    }

    private void dispatchOriginImageChecked(boolean checked) {
        if (getCallback() != null) {
            getCallback().onOriginImageChecked(checked);
        }
    }

    /**
     * Each tap on the album title builds the list if needed and flips its visibility.
     */
    private void bindAlbumToggle(View root) {
        albumTitleLayout.setOnClickListener(v -> {
            initAlbumRecycler();
            toggleAlbumList(albumRecyclerView.getVisibility() == View.GONE);
        });
    }

    /**
     * Open shows the list, sets the arrow to 0° and applies the primary theme tint. Closed hides
     * it, sets the arrow to 180° and applies the hint color. The tints are only applied on API 21
     * and up, where setImageTintList exists.
     */
    public void toggleAlbumList(boolean visible) {
        ColorStateList colorStateList;
        if (visible) {
            albumRecyclerView.setVisibility(View.VISIBLE);
            albumArrow.setRotation(0.0f);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                colorStateList = ColorStateList.valueOf(ThemeUtils.getThemeColor(albumRecyclerView.getContext(), R.color.theme_color_primary));
                albumArrow.setImageTintList(colorStateList);
                albumArrowHold.setImageTintList(colorStateList);
                pickAlbumText.setTextColor(colorStateList);
            }
        } else {
            albumRecyclerView.setVisibility(View.GONE);
            albumArrow.setRotation(180.0f);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                colorStateList = ColorStateList.valueOf(
                        albumRecyclerView.getContext().getResources().getColor(R.color.following_color_text_hint_primary)
                );
                albumArrow.setImageTintList(colorStateList);
                albumArrowHold.setImageTintList(colorStateList);
                pickAlbumText.setTextColor(colorStateList);
            }
        }
    }

    @Nullable
    public static List<BaseMedia> getMediaList() {
        return pendingMedia;
    }

    /**
     * Null once onDestroy has run or after the view has been collected.
     */
    public static TextView getOriginImageText() {
        return originImageTextRef != null ? originImageTextRef.get() : null;
    }

    public PickerViewCallback getCallback() {
        return callback;
    }

    public void setCallback(PickerViewCallback callback) {
        this.callback = callback;
    }

    /**
     * Tapping the album that is already selected, or with no adapter, just closes the list. An
     * invalid position also just closes it. Otherwise the tapped album becomes the only selected
     * entry, its first page loads, and the label takes its name before the list closes.
     */
    private class AlbumItemClickListener implements AlbumAdapter.OnAlbumClickListener {

        @Override
        public void onClick(View view, int position) {
            AlbumAdapter adapter = MediaPickerFragment.this.albumAdapter;
            if (adapter == null) {
                hideAlbumList();
                return;
            }
            if (adapter.getSelectedPosition() == position) {
                hideAlbumList();
                return;
            }

            List<AlbumEntity> albumEntities = adapter.getAlbums();
            if (ListUtils.isValidIndex(albumEntities, position)) {
                AlbumEntity albumEntity = albumEntities.get(position);
                // this entry opens the draft box instead of switching albums
                if (AlbumLoader.ALL_ALBUM_ID.equals(albumEntity.mBucketId)) {
                    Router.getGlobal().withContext(view.getContext()).
                            open("activity://clip/draft-box");
                    hideAlbumList();
                    return;
                }
                // The media load starts from page 0 of the chosen bucket; clearing the grid is
                // left to the presenter through clearItems.
                adapter.setSelectedPosition(position);
                presenter.loadMedia(0, albumEntity.mBucketId);
                pickAlbumText.setText(albumEntity.mBucketName);
                for (AlbumEntity entity : albumEntities) {
                    entity.mIsSelected = false;
                }
                albumEntity.mIsSelected = true;
                adapter.notifyDataSetChanged();
            }
            hideAlbumList();
        }

        private void hideAlbumList() {
            toggleAlbumList(false);
        }
    }

}
