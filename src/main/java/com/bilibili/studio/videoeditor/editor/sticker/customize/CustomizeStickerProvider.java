/*
 * Keeps one process-wide list of the account's custom stickers, loaded from StickerDao when the
 * singleton is built and kept in step with the database on add, reorder and delete. getStickers
 * hands out that live list, while copyStickers returns clones for editing, whose order updateRanks
 * then writes back as ranks. addSticker refuses once the list holds 100.
 */
package com.bilibili.studio.videoeditor.editor.sticker.customize;

import android.content.Context;

import app.player.StringUtils3;
import app.player.EditUtils;
import app.player.ErrorReporter2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class CustomizeStickerProvider {
    private static CustomizeStickerProvider instance;
    private StickerDao dao;
    private List<EditCustomizeSticker> removedStickers;
    private List<EditCustomizeSticker> stickers;

    private CustomizeStickerProvider(Context context) {
        //功能为从db中获取用户上传的所有贴纸
        this.dao = new StickerDao(context);
        this.stickers = this.dao.getAllStickers();
        this.removedStickers = new ArrayList();
    }

    /**
     * The context is used only by the first call, which builds the DAO and loads the list.
     */
    public static synchronized CustomizeStickerProvider getInstance(Context context) {
        CustomizeStickerProvider customizeStickerProvider;
        synchronized (CustomizeStickerProvider.class) {
            if (instance == null) {
                instance = new CustomizeStickerProvider(context);
            }
            customizeStickerProvider = instance;
        }
        return customizeStickerProvider;
    }

    public List<EditCustomizeSticker> getStickers() {
        return this.stickers;
    }

    public List<EditCustomizeSticker> copyStickers() {
        List<EditCustomizeSticker> clones = new ArrayList();
        if (!EditUtils.isListEmpty(this.stickers)) {
            for (EditCustomizeSticker sticker : this.stickers) {
                clones.add(sticker.clone());
            }
        }
        return clones;
    }

    /**
     * Each sticker's rank becomes its index in copies, matched by sticker_id, or -1 if absent;
     * example: copies [B, A] give B rank 0 and A rank 1. The list is then sorted by
     * EditCustomizeSticker's own ordering and every row rewritten. An empty list does nothing.
     */
    public void updateRanks(List<EditCustomizeSticker> copies) {
        if (!EditUtils.isListEmpty(this.stickers)) {
            for (int i = 0; i < this.stickers.size(); i++) {
                EditCustomizeSticker sticker = (EditCustomizeSticker) this.stickers.get(i);
                sticker.rank = indexOfSticker(copies, sticker);
            }
            Collections.sort(this.stickers);
            this.dao.saveAll(this.stickers);
        }
    }

    private int indexOfSticker(List<EditCustomizeSticker> stickers, EditCustomizeSticker target) {
        for (int i = 0; i < stickers.size(); i++) {
            if (((EditCustomizeSticker) stickers.get(i)).sticker_id == target.sticker_id) {
                return i;
            }
        }
        return -1;
    }

    // Result codes: 0 success, 1 no capacity left, 2 database write failed
    public int addSticker(EditCustomizeSticker sticker) {
        int resultCode = 0;
        if (!hasCapacity()) {
            resultCode = 1;
        } else {
            // Above every existing rank, so the newest gets the highest rank and sits first, as rank DESC
            // loads it. Example: ranks 0 to 2 present, new rank 3.
            sticker.rank = this.stickers.size();
            for (EditCustomizeSticker existing : this.stickers) {
                if (existing != null && existing.rank >= sticker.rank) {
                    sticker.rank = existing.rank + 1;
                }
            }
            BLog.e("EditCustomizeStickerProvider", "add EditCustomizeSticker " + sticker.toString());
            // The list is changed before the write, so it keeps the sticker even when insert
            // returns -1 and code 2 is returned.
            this.stickers.add(0, sticker);
            long id = this.dao.insert(sticker);
            BLog.e("EditCustomizeStickerProvider", "add result: " + id);
            if (id == -1) {
                resultCode = 2;
            }
        }
        return resultCode;
    }

    private boolean hasCapacity() {
        // With 100 stickers held, addSticker returns 1 and changes nothing.
        return this.stickers.size() < 100;
    }

    public void deleteStickers(List<EditCustomizeSticker> deletedStickers) {
        if (!EditUtils.isListEmpty(deletedStickers)) {
            for (EditCustomizeSticker sticker : deletedStickers) {
                deleteSticker(sticker);
            }
        }
    }

    /**
     * Deletes the database row, removes every list entry with the same sticker_id, then deletes
     * the file at filePath; a null sticker is ignored. Matches are gathered first because removing
     * from this.stickers while iterating it would throw ConcurrentModificationException.
     */
    private void deleteSticker(EditCustomizeSticker sticker) {
        if (sticker != null) {
            String path = StringUtils3.nullToEmpty(sticker.filePath);
            BLog.e("EditCustomizeStickerProvider", "deleteSticker path: " + path);
            this.dao.delete(sticker.sticker_id);
            // removedStickers is scratch space reused across calls, so it is cleared first.
            this.removedStickers.clear();
            for (EditCustomizeSticker stickerItem : this.stickers) {
                if (stickerItem != null && sticker.sticker_id == stickerItem.sticker_id) {
                    this.removedStickers.add(stickerItem);
                }
            }
            for (EditCustomizeSticker stickerItem : this.removedStickers) {
                this.stickers.remove(stickerItem);
            }
            File file = new File(path);
            if (file.exists()) {
                try {
                    // The boolean from delete is ignored; only a SecurityException is reported.
                    file.delete();
                } catch (SecurityException e) {
                    ErrorReporter2.report(e);
                }
            }
        }
    }
}
