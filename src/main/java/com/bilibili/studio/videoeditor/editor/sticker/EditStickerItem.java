package com.bilibili.studio.videoeditor.editor.sticker;

import app.player.ImageSpec;

import com.bilibili.studio.videoeditor.editor.sticker.customize.EditCustomizeSticker;

/**
 * An entry of the sticker panel. Its type is what it shows: 1 a sticker package, 5 a video effect
 * package, 2 a sticker the user made, 3 the button that makes one, 4 the help entry. fileStatus 1:
 * its files are there; downloadStatus: 1 downloading, 8 downloaded.
 */
public class EditStickerItem {
    private int stickerType = 1;
    private EditFxSticker editFxSticker;
    private EditCustomizeSticker editCustomizeSticker;
    private ImageSpec previewItem;
    private long duration;
    private int priority;
    private int fileStatus;
    private int downloadStatus;

    public EditStickerItem() {
    }

    public EditStickerItem(int stickerType) {
        this.stickerType = stickerType;
    }

    public int getStickerType() { return stickerType; }
    public void setStickerType(int stickerType) { this.stickerType = stickerType; }
    public EditFxSticker getEditFxSticker() { return editFxSticker; }
    public void setEditFxSticker(EditFxSticker sticker) { editFxSticker = sticker; }
    public EditCustomizeSticker getEditCustomizeSticker() { return editCustomizeSticker; }
    public void setEditCustomizeSticker(EditCustomizeSticker sticker) { editCustomizeSticker = sticker; }
    public ImageSpec getPreviewItem() { return previewItem; }
    public void setPreviewItem(ImageSpec previewItem) { this.previewItem = previewItem; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public int getPriority() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }
    public int getFileStatus() { return fileStatus; }
    public void setFileStatus(int fileStatus) { this.fileStatus = fileStatus; }
    public int getDownloadStatus() { return downloadStatus; }
    public void setDownloadStatus(int downloadStatus) { this.downloadStatus = downloadStatus; }
}
