/*
 * Shows local media in a three-column grid, lets the user pick items according to the configured
 * mode, and hands the result back to the host. Loading arrives through callbacks: onLoadStarted
 * and onLoadDone toggle a progress dialog, showMedia fills the grid or shows the empty view,
 * showAlbums fills the album list used by a drop-down popup, and a scroll listener asks for more
 * pages at the end of the grid. The adapter's selected list is the shared selection state, which
 * ticks, the preview viewer (request 9086) and the OK button all read or replace within maxCount.
 * Single picks may be cropped (request 9087) before finishPicking passes the mark checkbox state
 * to PickerActivity.
 */
package com.bilibili.column.ui.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.player.BaseFragment2;
import app.player.AlbumAdapter;
import app.player.BoxingManager;
import app.player.ColumnResources.ColorRes2;
import app.player.ColumnResources.DimenRes2;
import app.player.ColumnResources.IdRes2;
import app.player.ColumnResources.LayoutRes2;
import app.player.ColumnResources.StringRes2;
import app.player.ToastHelper;

import com.bilibili.app.imagepicker.LocalViewerActivity;
import com.bilibili.app.imagepicker.MediaGridAdapter;
import com.bilibili.app.imagepicker.MediaItemLayout;
import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.AlbumEntity;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.column.helper.ColumnEventBus;
import com.bilibili.column.ui.detail.ColumnDetailIntent;
import com.bilibili.magicasakura.widgets.TintProgressDialog;

import java.util.ArrayList;
import java.util.List;

import com.bilibili.pegasus.widgets.GridSpacingItemDecoration;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;
import tv.danmaku.bili.widget.swiperefresh.TintSwipeRefreshLayout;

public class PickerFragment extends BaseFragment2 implements View.OnClickListener {

    private RecyclerView mediaRecyclerView;
    private MediaGridAdapter mediaAdapter;
    private TextView previewButton;
    private TextView okButton;
    private TextView emptyText;

    private TextView albumButton;
    private AlbumAdapter albumAdapter;
    private SwipeRefreshLayout refreshLayout;
    private TintProgressDialog loadingDialog;
    /**
     * Guards against opening the preview viewer twice; it is set when the viewer starts and
     * cleared in onActivityResult on a RESULT_OK reply for request 9086.
     */
    private boolean previewOpen;
    /**
     * Guards the camera/header tile against repeated startPicking calls; onSingleMediaChosen and
     * onLoadDone clear it.
     */
    private boolean pickRequested;
    private PopupWindow albumPopup;
    private View contentContainer;
    private CheckBox markCheckBox;
    /**
     * Upper bound on the selection, checked both when ticking items and when enabling the OK and
     * preview buttons.
     */
    private int maxCount;
    /**
     * 0 means the default GIF limit applies; it is forwarded to every viewer launch and to the GIF
     * size check.
     */
    private int customGifMaxSize;

    public static PickerFragment newInstance() {
        return new PickerFragment();
    }

    @Override
    public void initData(Bundle savedInstanceState, @Nullable List<BaseMedia> images) {
        // Both adapters are created here, so initData has to run before the view is built, because
        // initAlbumLayout and initRecyclerView use mediaAdapter.
        mediaAdapter = new MediaGridAdapter(getContext());
        mediaAdapter.setSelectedMedia(images);
        albumAdapter = new AlbumAdapter(getContext());
        maxCount = resolveMaxCount();
    }

    @Override
    public void onSingleMediaChosen(BaseMedia media) {
        hideLoading();
        // Reached with the captured media; it is appended to the adapter's existing selection, so
        // in multi mode the result includes earlier ticks too.
        pickRequested = false;
        if (media != null) {
            List<BaseMedia> medias = mediaAdapter.getSelectedList();
            medias.add(media);
            if (needCrop()) {
                // 9087 is the crop request code, the only one onPickerResult forwards to the base
                // class.
                cropMedia(media, 9087);
            } else {
                finishPicking(medias);
            }
        }
    }

    @Override
    public void onLoadDone() {
        pickRequested = false;
        hideLoading();
    }

    private void showLoading() {
        // A new dialog is created on each call, and the field keeps only the latest one for
        // hideLoading and onDetach.
        loadingDialog = new TintProgressDialog(getActivity());
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage(getResources().getString(StringRes2.picker_handler_ing));
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Dismissing is what removes the dialog window; hideLoading does nothing if no dialog
            // exists or it is already gone.
            loadingDialog.hide();
            loadingDialog.dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes2.bili_column_fragmant_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initAlbumLayout(view);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initAlbumLayout(View view) {
        boolean multiImgMode = BoxingManager.getInstance().getConfig().isMultiImgMode();
        // The preview/OK/mark bar exists only in multi-image mode, so those view fields stay null
        // otherwise and updateButtons and finishPicking check for null.
        view.findViewById(IdRes2.multi_picker_layout).setVisibility(multiImgMode ? View.VISIBLE : View.GONE);
        contentContainer = view.findViewById(IdRes2.container);
        emptyText = (TextView) view.findViewById(IdRes2.empty_txt);
        mediaRecyclerView = (RecyclerView) view.findViewById(IdRes2.media_recycleview);
        refreshLayout = (TintSwipeRefreshLayout) view.findViewById(IdRes2.swipe_layout);
        refreshLayout.setColorSchemeResources(ColorRes2.theme_color_secondary);
        initRecyclerView();
        if (multiImgMode) {
            previewButton = (TextView) view.findViewById(IdRes2.choose_preview_btn);
            okButton = (TextView) view.findViewById(IdRes2.choose_ok_btn);
            markCheckBox = (CheckBox) view.findViewById(IdRes2.mark_checkbocx);
            previewButton.setOnClickListener(this);
            okButton.setOnClickListener(this);
            // Only a change to checked posts the tracking event; unchecking sends nothing, and the
            // checkbox state itself is read later in finishPicking.
            markCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b) {
                    ColumnEventBus.post(new ColumnDetailIntent(ColumnEventBus.ColumnTrackType.MARK_CHECKED));
                }
            });
            // Sets the initial button state from any selection passed into initData.
            updateButtons(mediaAdapter.getSelectedList());
        }
    }

    private void initRecyclerView() {
        // Three columns, matching the span count given to the spacing decoration on the next
        // lines.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setRecycleChildrenOnDetach(true);
        mediaRecyclerView.setLayoutManager(layoutManager);
        mediaRecyclerView.addItemDecoration(new GridSpacingItemDecoration(getResources().getDimensionPixelOffset(DimenRes2.item_spacing), 3));
        // The header tile starts camera capture, a tick toggles selection, and tapping the item
        // body opens the viewer or picks it, depending on mode.
        mediaAdapter.setHeaderClickListener(new PermissionClickListener());
        mediaAdapter.setMediaClickListener(new MediaSelectListener());
        mediaAdapter.setItemClickListener(new ItemClickListener());
        mediaRecyclerView.setAdapter(mediaAdapter);
        mediaRecyclerView.addOnScrollListener(new LoadMoreScrollListener());
    }

    @Override
    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first permission of the grant is compared: a storage grant reloads albums and
        // media, and a camera grant restarts capture.
        if (permissions[0].equals(storagePermissions[0])) {
            reload();
        } else if (permissions[0].equals(cameraPermissions[0])) {
            startPicking(getActivity(), this, null);
        }
    }

    @Override
    public void onPermissionError(String[] permissions, Exception e) {
        // Any permission error closes the host activity, after a toast when the first permission
        // is storage or camera.
        if (permissions.length > 0) {
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ToastHelper.showShort(getContext(), StringRes2.dialog_msg_request_storage_permissions_for_pictures);
            } else if (permissions[0].equals(Manifest.permission.CAMERA)) {
                ToastHelper.showShort(getContext(), StringRes2.dialog_msg_request_camera_permission_for_shot);
            }
        }
        getActivity().finish();
    }

    @Override
    public void showMedia(List<BaseMedia> list, int cursorCount) {
        // Both refresh changes are posted, so they run on the layout's UI queue after any pending
        // startRefresh; after the first result, pull-to-refresh stays disabled.
        stopRefresh();
        disableRefresh();
        // An empty page only blanks the screen when the adapter holds no media either; for
        // example, an empty later page after 60 loaded items keeps the grid.
        if (list == null || (isEmptyResult(list) && isEmptyResult(mediaAdapter.getMediaList()))) {
            showEmptyView();
        } else {
            emptyText.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
            mediaAdapter.setMedia(list);
            // The new page's items are matched against the current selection so already-picked
            // media show as checked.
            syncSelection(list, mediaAdapter.getSelectedList());
        }
    }

    private boolean isEmptyResult(List<BaseMedia> list) {
        // An empty list is not treated as empty when the camera entry is shown.
        return list.isEmpty() && !BoxingManager.getInstance().getConfig().isNeedCamera();
    }

    private void disableRefresh() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setEnabled(false);
            }
        });
    }

    private void stopRefresh() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void showEmptyView() {
        // Does nothing when the views were never bound, so emptyText can be null here.
        if (emptyText != null) {
            emptyText.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.GONE);
            clearItems();
        }
    }

    @Override
    public void showAlbums(List<AlbumEntity> albums) {
        // With no albums, the album title loses its drop-down icon and click handler, so the popup
        // can never open.
        if (!albums.isEmpty()) {
            albumAdapter.setAlbums(albums);
        } else {
            albumButton.setCompoundDrawables(null, null, null, null);
            albumButton.setOnClickListener(null);
        }
    }

    @Override
    public void reload() {
        // Shows the spinner, then requests albums and the first media page; showMedia turns the
        // spinner off again.
        startRefresh();
        loadAlbums();
        loadMedia();
    }

    private void startRefresh() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void clearItems() {
        mediaAdapter.notifyDataChanged();
    }

    private void updateButtons(List<BaseMedia> medias) {
        if (okButton != null) {
            // Both buttons are enabled only for 1..maxCount selected items; with maxCount 9,
            // selections of 0 or 10 disable them and 3 enables them.
            okButton.setEnabled(medias != null && medias.size() > 0 && medias.size() <= maxCount);
            okButton.setText(getString(StringRes2.br_ensure));
            if (previewButton != null) {
                previewButton.setEnabled(medias != null && medias.size() > 0 && medias.size() <= maxCount);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A dialog still showing when the fragment leaves its activity is dismissed so its window
        // does not outlive the host.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes2.choose_ok_btn) {
            finishPicking(mediaAdapter.getSelectedList());
        } else if (id == IdRes2.choose_preview_btn) {
            if (!previewOpen) {
                previewOpen = true;
                // The same selected list is passed both as the viewer's item list and as its
                // selection.
                ArrayList medias = (ArrayList) mediaAdapter.getSelectedList();
                Intent intent = LocalViewerActivity.createIntentForSelection(getContext(), medias, medias, 0, true, false);
                intent.putExtra("custom_gif_max_size", customGifMaxSize);
                startActivityForResult(intent, 9086);
            }
        }
    }

    @Override
    public void onLoadStarted(int albumPosition, int mediaStartPosition) {
        showLoading();
        super.onLoadStarted(albumPosition, mediaStartPosition);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the preview request is handled; "type_back" means the user
        // left the viewer to keep picking, otherwise its "images" list is the final result.
        if (resultCode == Activity.RESULT_OK && requestCode == 9086) {
            previewOpen = false;
            boolean isBackResult = data.getBooleanExtra("type_back", false);
            ArrayList<BaseMedia> medias = data.getParcelableArrayListExtra("images");
            if (isBackResult) {
                // On return the viewer's selection replaces the adapter's, and the grid is redrawn
                // so ticks match it.
                syncSelection(mediaAdapter.getMediaList(), medias);
                mediaAdapter.setSelectedMedia(medias);
                mediaAdapter.notifyDataSetChanged();
            } else {
                finishPicking(medias);
            }
            // Runs in both branches so the buttons reflect the list that came back.
            updateButtons(medias);
        }
    }

    @Override
    public void onPickerResult(int requestCode, int resultCode, @NonNull Intent data) {
        // Only crop results (9087) reach the base class handling; other request codes are ignored
        // here.
        if (requestCode == 9087) {
            super.onPickerResult(requestCode, resultCode, data);
        }
    }

    public void setAlbumButton(TextView albumButton) {
        this.albumButton = albumButton;
        this.albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built once on first tap and reused afterwards, together with the
                // album adapter it binds.
                if (albumPopup == null) {
                    // The album list height is 300dp in pixels; for example, at density 2.0 that
                    // is 600px.
                    int albumHeightPx = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            300,
                            getResources().getDisplayMetrics()));

                    // A full-screen popup whose half-transparent black background dims the grid
                    // behind the album list.
                    albumPopup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, false);
                    albumPopup.setFocusable(true);
                    albumPopup.setOutsideTouchable(true);
                    albumPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), ColorRes2.black_alpha50)));
                    View view = createAlbumView(v.getContext(), albumHeightPx);
                    bindAlbumLayout(view);
                    albumPopup.setContentView(view);
                }
                albumPopup.showAsDropDown(v, 0, 0);
            }

            private void bindAlbumLayout(View view) {
                // Tapping the popup's outer album_layout closes it, so touches outside the list
                // dismiss it.
                view.findViewById(IdRes2.album_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAlbumPopup();
                    }
                });
            }

            @NonNull
            private View createAlbumView(Context context, int albumHeightPx) {
                View view = LayoutInflater.from(getContext())
                        .inflate(LayoutRes2.imagepicker_bili_window_album, null);
                RecyclerView albumRecycleview = (RecyclerView) view.findViewById(IdRes2.album_recycleview);
                ViewGroup.LayoutParams params = albumRecycleview.getLayoutParams();
                params.height = albumHeightPx;
                albumRecycleview.setLayoutParams(params);
                albumRecycleview.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                albumRecycleview.addItemDecoration(new DividerItemDecoration());
                albumAdapter.setAlbumClickListener(new AlbumItemClickListener());
                albumRecycleview.setAdapter(albumAdapter);
                return view;
            }
        });
    }

    private void dismissAlbumPopup() {
        if (albumPopup != null && albumPopup.isShowing()) {
            albumPopup.dismiss();
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The item view carries its media as the default tag and its grid position under the
            // media_item_check key.
            BaseMedia media = (BaseMedia) view.getTag();
            int position = (Integer) view.getTag(IdRes2.media_item_check);
            PickerConfig config = BoxingManager.getInstance().getConfig();
            PickerConfig.Mode mode = config.getMode();
            // Single-image mode picks (or crops) at once, multi-image mode opens the viewer at the
            // tapped position, and video mode finishes with that one item.
            if (mode == PickerConfig.Mode.SINGLE_IMG) {
                pickSingle(media);
            } else if (mode == PickerConfig.Mode.MULTI_IMG) {
                openViewer(position);
            } else if (mode == PickerConfig.Mode.VIDEO) {
                addAndFinish(media);
            }
        }

        private void addAndFinish(BaseMedia media) {
            ArrayList<BaseMedia> medias = new ArrayList<>();
            medias.add(media);
            finishPicking(medias);
        }

        private void openViewer(int position) {
            if (!previewOpen) {
                // Falls back to an empty album id when no album is selected yet.
                String id = "";
                AlbumEntity album = albumAdapter.getSelectedAlbum();
                if (album != null) {
                    id = album.mBucketId;
                }
                previewOpen = true;
                List<BaseMedia> medias = mediaAdapter.getSelectedList();
                // The viewer gets the current selection and the tapped position along with the
                // album id, so it can page through that album.
                Intent intent = LocalViewerActivity.createIntent(getContext(), null, (ArrayList<BaseMedia>) medias, position);
                intent.putExtra("album_id", id);
                intent.putExtra("custom_gif_max_size", customGifMaxSize);
                startActivityForResult(intent, 9086);
            }
        }

        private void pickSingle(BaseMedia media) {
            // Builds a fresh one-item list, so any earlier selection is not included in a
            // single-image result.
            ArrayList<BaseMedia> medias = new ArrayList<>();
            medias.add(media);
            if (needCrop()) {
                cropMedia(media, 9087);
            } else {
                finishPicking(medias);
            }
        }
    }

    private class MediaSelectListener implements MediaGridAdapter.MediaClickListener {

        @Override
        public void onMediaSelect(View view, BaseMedia media) {
            Context context = getContext();
            // Only ImageMedia items can be ticked; other media types, or a fragment no longer
            // attached to a context, are ignored.
            if (context == null || !(media instanceof ImageMedia)) {
                return;
            }
            ImageMedia imageMedia = (ImageMedia) media;
            boolean toSelect = !imageMedia.isSelected() ? true : false;
            MediaItemLayout mediaItemLayout = (MediaItemLayout) view;
            List<BaseMedia> list = mediaAdapter.getSelectedList();
            if (toSelect) {
                // Adding is refused once the selection is full; with maxCount 9, tapping a tenth
                // item shows the limit toast and changes nothing.
                if (list.size() >= maxCount) {
                    String message = getString(StringRes2.picker_max_image_over_fmt, maxCount);
                    ToastHelper.showShort(context.getApplicationContext(), message);
                    return;
                }
                if (!list.contains(imageMedia)) {
                    if (imageMedia.isOverSize()) {
                        // configured limit is in bytes, shown in MB
                        int maxSizeMb = (int) (ImageMedia.MAX_IMAGE_SIZE / 1024f / 1024f);
                        ToastHelper.show(context.getApplicationContext(), context.getString(StringRes2.picker_photo_too_big_fmt, maxSizeMb), Toast.LENGTH_SHORT);
                        return;
                    }
                    if (imageMedia.isGifOverSize(customGifMaxSize)) {
                        // A limit of 0 uses the generic GIF-too-big text; any other value is
                        // formatted into the custom-size message.
                        String sizeTip = customGifMaxSize == 0 ? context.getString(StringRes2.picker_gif_too_big) :
                                String.format(context.getString(StringRes2.picker_gif_over_custom_size), customGifMaxSize);
                        ToastHelper.show(context.getApplicationContext(), sizeTip, Toast.LENGTH_SHORT);
                        return;
                    }
                    list.add(imageMedia);
                }
            } else {
                // Removes the item only if it is actually in the selection.
                if (list.size() >= 1 && list.contains(imageMedia)) {
                    list.remove(imageMedia);
                }
            }
            // The media flag, the check mark and the buttons are updated only when no check above
            // returned early.
            imageMedia.setSelected(toSelect);
            mediaItemLayout.setChecked(toSelect);
            updateButtons(list);
        }
    }

    private class AlbumItemClickListener implements AlbumAdapter.AlbumClickListener {

        @Override
        public void onClick(View view, int position) {
            AlbumAdapter adapter = albumAdapter;
            // Tapping the album that is already selected only closes the popup.
            if (adapter != null && adapter.getSelectedIndex() != position) {
                List<AlbumEntity> data = adapter.getAlbums();
                adapter.setSelectedIndex(position);
                AlbumEntity entity = data.get(position);
                // Loads the chosen album's media starting from page 0, and the title shows the
                // album's name.
                loadAlbumMedia(0, entity.mBucketId);
                albumButton.setText(entity.mBucketName);
                // After this, mIsSelected is true on the chosen album only.
                for (AlbumEntity albumEntity : data) {
                    albumEntity.mIsSelected = false;
                }
                entity.mIsSelected = true;
                adapter.notifyDataSetChanged();
            }
            dismissAlbumPopup();
        }
    }

    private class PermissionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Ignores taps while a capture started earlier has not yet reported back.
            if (!pickRequested) {
                pickRequested = true;
                startPicking(getActivity(), PickerFragment.this, null);
            }
        }
    }

    @Override
    public void finishPicking(@NonNull List<BaseMedia> medias) {
        FragmentActivity activity = getActivity();
        // The mark state must reach the activity before super.finishPicking, because
        // onMediaChosen reads it.
        if (activity instanceof PickerActivity && markCheckBox != null) {
            ((PickerActivity) activity).setMarked(markCheckBox.isChecked());
        }
        super.finishPicking(medias);
    }

    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int childCount = recyclerView.getChildCount();
            // Loads the next page only when the last laid-out child is the adapter's final item,
            // for example position 59 of 60, and the loader reports more data and is idle.
            if (childCount > 0 && hasMore() && isIdle()) {
                View view = recyclerView.getChildAt(childCount - 1);
                int lastPosition = recyclerView.getChildAdapterPosition(view);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (lastPosition == adapter.getItemCount() - 1) {
                    loadMore();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        List<BaseMedia> medias = mediaAdapter.getSelectedList();
        // Saves the current selection into the state bundle so it can be restored when the
        // fragment is recreated.
        saveSelectedMedias(outState, (ArrayList<BaseMedia>) medias);
    }

    public void setCustomGifMaxSize(int customGifMaxSize) {
        this.customGifMaxSize = customGifMaxSize;
    }
}
