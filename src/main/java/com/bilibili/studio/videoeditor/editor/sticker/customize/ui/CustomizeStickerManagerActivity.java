/*
 * Screen for managing custom stickers in a four-column grid, where the user drags to reorder and
 * taps delete, and edits stay in StickerAdapter until the confirm button is pressed. changeFlags
 * records what changed, with bit 1 for deletion and bit 2 for reordering. Only a non-zero value on
 * confirm reports the change, persists deletions and writes the new order through
 * CustomizeStickerProvider. The back control and the system back button report a cancel and close
 * without saving. While a fling settles, image loading is paused and the adapter shows
 * placeholders.
 */
package com.bilibili.studio.videoeditor.editor.sticker.customize.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.EditUtils;
import app.player.CommonReportParams;
import app.player.ItemTouchHelper;
import app.player.TrackDecorUtils;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.ui.BaseAppCompatActivity;
import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.editor.sticker.customize.CustomizeStickerProvider;

public class CustomizeStickerManagerActivity extends BaseAppCompatActivity {
    private StickerAdapter adapter;
    /**
     * Bit flags: 1 is set after any deletion and 2 after any reorder; neither is cleared while the
     * activity lives.
     */
    private int changeFlags = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        CommonReportParams.reportStickerDiyManageCancelClick();
        super.onBackPressed();
    }

    private void initViews() {
        setContentView(EditorResources.LayoutRes2.layout_editor_customize_sticker_manage);
        ((TextView) findViewById(EditorResources.IdRes2.tv_back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CommonReportParams.reportStickerDiyManageCancelClick();
                CustomizeStickerManagerActivity.this.finish();
            }
        });
        ((TextView) findViewById(EditorResources.IdRes2.tv_action_next)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CustomizeStickerManagerActivity.this.saveAndFinish();
            }
        });
        final LinearLayout emptyView = (LinearLayout) findViewById(EditorResources.IdRes2.ll_empty);
        RecyclerView manageView = (RecyclerView) findViewById(EditorResources.IdRes2.rv_manage_sticker);
        manageView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
        this.adapter = new StickerAdapter(getApplicationContext(), new StickerAdapter.StickerChangeListener() {
            public void onOrderChanged() {
                CustomizeStickerManagerActivity.this.changeFlags = CustomizeStickerManagerActivity.this.changeFlags | 2;
            }

            public void onStickerDeleted() {
                CustomizeStickerManagerActivity.this.changeFlags = CustomizeStickerManagerActivity.this.changeFlags | 1;
                // The empty view is shown when the provider's sticker list is empty; nothing here
                // hides it again.
                if (EditUtils.isListEmpty(CustomizeStickerProvider.getInstance(CustomizeStickerManagerActivity.this.getApplicationContext()).getStickers())) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
        manageView.setAdapter(this.adapter);
        manageView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // States 0 and 1 are RecyclerView's idle and dragging states: images resume and
                // every visible item is rebound to replace placeholders; any other state, such as
                // settling after a fling, pauses loading.
                if (newState == 0 || newState == 1) {
                    ImageLoader.getInstance().resume();
                    CustomizeStickerManagerActivity.this.adapter.setScrolling(false);
                    CustomizeStickerManagerActivity.this.adapter.notifyDataSetChanged();
                } else {
                    ImageLoader.getInstance().pause();
                    CustomizeStickerManagerActivity.this.adapter.setScrolling(true);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        TrackDecorUtils.disableItemAnimations(manageView);
        // Connects drag gestures to StickerTouchCallback, which forwards each move to
        // adapter.onItemMoved.
        new ItemTouchHelper(new StickerTouchCallback(this.adapter)).attachToRecyclerView(manageView);
    }

    private void saveAndFinish() {
        // With no flags set nothing is reported or written, so opening and confirming without
        // edits leaves the stored stickers untouched.
        if (this.changeFlags > 0) {
            CommonReportParams.reportStickerDiyManageConfirmClick(buildFlagString());
            // Deletions are persisted before the ranks are updated from the adapter's remaining
            // list.
            this.adapter.persistDeletedStickers();
            CustomizeStickerProvider.getInstance(getApplicationContext()).updateRanks(this.adapter.getStickers());
        }
        finish();
    }

    private String buildFlagString() {
        // Builds "delete, order" as 0/1 values, e.g. changeFlags 2 gives "0, 1" and 3 gives "1,
        // 1".
        int deleteFlag = !((this.changeFlags & 1) > 0) ? 0 : 1;
        return String.valueOf(deleteFlag) + String.valueOf(", " + (((this.changeFlags & 2) > 0) ? 1 : 0));
    }
}
