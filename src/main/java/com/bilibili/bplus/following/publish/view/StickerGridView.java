/*
 * Connects a StickerPanelAdapter to the expression panel's inherited recyclerView, letting callers
 * set the sticker click listener and reload the stickers.
 */
package com.bilibili.bplus.following.publish.view;

import app.player.BaseExpressionPanel;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

import com.bilibili.bplus.baseplus.sticker.StickerPanelAdapter;

/**
 * Sticker panel that fills the parent's recyclerView with a four-column grid.
 */
public class StickerGridView extends BaseExpressionPanel {

    private StickerPanelAdapter stickerAdapter;

    public StickerGridView(@NonNull Context context) {
        this(context, null);
    }

    public StickerGridView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerGridView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView runs after the base constructor, so it relies on recyclerView being set up
        // there. Every constructor chains to this one, so the adapter exists before
        // setStickerClickListener or clearStickers can be called.
        initView(context);
    }

    protected void initView(Context context) {
        stickerAdapter = new StickerPanelAdapter(context);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setAdapter(stickerAdapter);
    }

    public void setStickerClickListener(StickerPanelAdapter.PanelListener listener) {
        this.stickerAdapter.setListener(listener);
    }

    public void clearStickers() {
        stickerAdapter.reload();
    }
}
