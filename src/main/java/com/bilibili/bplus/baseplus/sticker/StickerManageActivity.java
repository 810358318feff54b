/*
 * Hosts the sticker-management screen, where the user adds stickers from the image picker and
 * deletes selected ones. The grid and its adapter are built on the first layout pass, once the
 * list width is known. The edit menu item toggles edit mode, which drives the adapter's selection
 * mode and the bottom delete bar. Adding goes from onAddClicked through a storage-permission
 * request and the picker (request code 1) to onActivityResult and AddStickersTask. Deleting goes
 * from a confirm dialog to DeleteStickersTask. Either task sets resultChanged, which onBackPressed
 * reports to the caller as RESULT_OK.
 */
package com.bilibili.bplus.baseplus.sticker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import app.player.AppLabels;
import app.player.DialogFactory2;
import app.player.DimensionUtils2;
import app.player.ToastUtils;
import app.player.ToolbarThemeHelper;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.bplus.baseplus.AppResources.ResId;
import com.bilibili.bplus.baseplus.AppResources.ResLayout;
import com.bilibili.bplus.baseplus.AppResources.ResMenu;
import com.bilibili.bplus.baseplus.AppResources.ResString;
import com.bilibili.bplus.baseplus.image.picker.ImagePickerActivity;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.lib.ui.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerManageActivity extends BaseToolbarActivity implements View.OnClickListener, StickerAdapter.Listener {
    /**
     * fromPage is carried under KEY_FROM_PAGE_TAB and later handed to StickerManager when new
     * stickers are saved.
     */
    public static Intent newIntent(Context context, String fromPage) {
        Intent intent = new Intent(context, StickerManageActivity.class);
        intent.putExtra(KEY_FROM_PAGE_TAB, fromPage);
        return intent;
    }

    private static final String KEY_FROM_PAGE_TAB = "KEY_FROM_PAGE_TAB";
    private String fromPageTab;

    private RecyclerView recyclerView;
    private View bottomLayout;
    private TextView deleteButton;

    private ProgressDialog progressDialog;
    private StickerAdapter adapter;

    private MenuItem editMenuItem;
    private boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            fromPageTab = getIntent().getStringExtra(KEY_FROM_PAGE_TAB);
        }
        setContentView(ResLayout.activity_bplusbase_sticker_manager);
        getToolbar().setTitle(ResString.sticker_manage_title);
        setupToolbar();
        initViews();
    }

    /**
     * Becomes true once any add or delete completes and is never reset.
     */
    protected boolean resultChanged = false;

    @Override
    public void onBackPressed() {
        setResult(resultChanged ? RESULT_OK : RESULT_CANCELED);
        super.onBackPressed();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(ResId.recycler_view);
        bottomLayout = findViewById(ResId.bottom_layout);
        deleteButton = (TextView) findViewById(ResId.delete);

        // Sets up the grid once the recycler view has been laid out and its width is known.
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The layout listener stays registered and fires on every layout pass, so this
                // check builds the manager and adapter only once. Columns are the width divided by
                // 88dp, e.g. 1080px at 3x density gives 1080 / 264 = 4. Until this runs, adapter
                // is null.
                if (adapter == null) {
                    recyclerView.setLayoutManager(new GridLayoutManager(StickerManageActivity.this,
                            recyclerView.getWidth() / DimensionUtils2.dpToPx(StickerManageActivity.this, 88.0F)));
                    adapter = new StickerAdapter(StickerManageActivity.this);
                    recyclerView.setAdapter(adapter);
                    adapter.setListener(StickerManageActivity.this);
                }
            }
        };
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        deleteButton.setOnClickListener(this);
        // One dialog is shared by both tasks; each shows it in onPreExecute and dismisses it in
        // onPostExecute.
        progressDialog = DialogFactory2.createProgressDialog(this);
        progressDialog.setMessage(getString(ResString.please_wait));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(ResMenu.bplusbase_sticker_manage_menu, menu);
        // The edit action is taken to be the menu's first item; setEditMode retitles it.
        editMenuItem = menu.getItem(0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResId.edit) {
            setEditMode(!editMode);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Keeps the flag, the adapter's selection mode, the menu title and the bottom bar in step. On
     * entry the delete label is refreshed for the current selection; on exit the adapter clears
     * all selections.
     */
    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        adapter.setSelectionMode(editMode);
        if (editMode) {
            editMenuItem.setTitle(ResString.bplusbase_cancel);
            bottomLayout.setVisibility(View.VISIBLE);
            updateDeleteButton();
        } else {
            editMenuItem.setTitle(ResString.edit);
            bottomLayout.setVisibility(View.GONE);
        }
        ToolbarThemeHelper.tintMenuItemTitle(this, getToolbar(), editMenuItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the picker started in onAddClicked, which returns the chosen
        // paths under KEY_IMAGE_LIST. Any other result, including a cancelled pick, changes
        // nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ArrayList<String> pathList = data.getStringArrayListExtra("KEY_IMAGE_LIST");
            List<File> photos = new ArrayList<>(pathList.size());
            for (String path : pathList) {
                photos.add(new File(path));
            }
            // The task reloads the adapter itself; this callback only marks the result as changed.
            new AddStickersTask(this, photos, progressDialog, fromPageTab, adapter, new OnCompleteListener() {
                @Override
                public void onComplete(Object result) {
                    resultChanged = true;
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResId.delete) {
            new AlertDialog.Builder(this)
                    .setMessage(ResString.title_delete_emoticons)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The selection is read when OK is pressed, not when the dialog opens.
                            deleteStickers(adapter.getSelectedStickers());
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    /**
     * After the files are removed, edit mode is left first, which clears selections. The adapter
     * then rereads storage so the deleted stickers disappear.
     */
    private void deleteStickers(List<Sticker> stickers) {
        new DeleteStickersTask(stickers, progressDialog, new OnCompleteListener() {
            @Override
            public void onComplete(Object result) {
                setEditMode(false);
                adapter.reload();
                resultChanged = true;
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Deletes each sticker's file off the UI thread. onPostExecute then dismisses the shared
     * dialog and runs the callback on the UI thread, whatever each delete returned.
     */
    static class DeleteStickersTask extends AsyncTask<Object, Object, Object> {
        List<Sticker> stickers;
        ProgressDialog progressDialog;
        OnCompleteListener callback;

        public DeleteStickersTask(List<Sticker> stickers, ProgressDialog progressDialog, OnCompleteListener callback) {
            this.stickers = stickers;
            this.progressDialog = progressDialog;
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Object... params) {
            for (Sticker sticker : stickers) {
                sticker.getFile().delete();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object result) {
            progressDialog.dismiss();
            if (callback != null) {
                callback.onComplete(result);
            }
        }
    }

    /**
     * Saves the picked files through StickerManager on a background thread, which returns how many
     * were added. The application context, which outlives the activity, is used for the save and
     * the toasts.
     */
    static class AddStickersTask extends AsyncTask<Object, Object, Integer> {
        Context appContext;
        List<File> files;
        ProgressDialog progressDialog;
        String pageTab;
        StickerAdapter adapter;
        OnCompleteListener callback;

        public AddStickersTask(Context context, List<File> files, ProgressDialog progressDialog, String pageTab, StickerAdapter adapter, OnCompleteListener callback) {
            this.appContext = context.getApplicationContext();
            this.files = files;
            this.progressDialog = progressDialog;
            this.pageTab = pageTab;
            this.adapter = adapter;
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            return StickerManager.saveStickersAndReport(appContext, pageTab, files);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer added) {
            progressDialog.dismiss();
            showResult(added);
        }

        /**
         * The grid reloads before the callback runs. The count is then checked against the picked
         * files: if 5 are picked and 3 saved, the failure toast reports 5 - 3 = 2.
         */
        protected void showResult(Integer added) {
            adapter.reload();
            if (callback != null) {
                callback.onComplete(added);
            }
            if (added != files.size()) {
                ToastUtils.showShort(appContext, appContext.getString(ResString.sticker_add_failed,
                        files.size() - added));
            } else {
                ToastUtils.showShort(appContext, ResString.sticker_insert_success);
            }
        }
    }

    @Override
    public void onSelectionChanged() {
        updateDeleteButton();
    }

    @Override
    public void onAddClicked() {
        // The continuation runs on the UI thread because it starts an activity and changes views.
        PermissionHelper.requestStoragePermission(this).continueWith(new Continuation<Void, Object>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // A faulted request does nothing; only a cancelled one shows the permission
                // message.
                if (task.isFaulted() || task.isCancelled()) {
                    if (task.isCancelled()) {
                        ToastUtils.showShort(StickerManageActivity.this, AppLabels.getFormattedLabel(
                                StickerManageActivity.this,
                                ResString.dialog_msg_request_sdcard_write_permission));
                    }
                } else {
                    // The picker result arrives in onActivityResult under request code 1. Edit
                    // mode is also left, so the add flow starts without selections.
                    startActivityForResult(ImagePickerActivity.createEmoticonIntent(StickerManageActivity.this, true), 1);
                    if (editMode) {
                        setEditMode(false);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * With 0 selected, the button shows the plain label and is disabled; with 3 selected, it shows
     * the counted label with 3 and is enabled.
     */
    private void updateDeleteButton() {
        int selectedCount = adapter.getSelectedStickers().size();
        if (selectedCount > 0) {
            deleteButton.setText(getString(ResString.delete_label_with_count, selectedCount));
            deleteButton.setEnabled(true);
        } else {
            deleteButton.setText(getString(ResString.delete_label));
            deleteButton.setEnabled(false);
        }
    }

    interface OnCompleteListener {
        void onComplete(Object result);
    }
}
