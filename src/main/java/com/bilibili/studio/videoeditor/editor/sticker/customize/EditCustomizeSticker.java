package com.bilibili.studio.videoeditor.editor.sticker.customize;

import android.content.ContentValues;
import android.support.annotation.Keep;

import java.io.File;
import java.io.Serializable;

/**
 * A sticker that the user made from a picture or GIF (a row of the sticker table): its id, place
 * in the list (rank), the made file and its square preview beside it, the source file and the
 * account (mid) it belongs to. Stickers sort by rank.
 */
@Keep
public class EditCustomizeSticker implements Serializable, Cloneable, Comparable<EditCustomizeSticker> {
    public long sticker_id;
    public int rank;
    public String filePath;
    public String uri;
    public String originFilePath;
    public String previewUri;
    public String templateId;
    public long mid;

    public EditCustomizeSticker() {
    }

    /** A new sticker from a picked file; its id is the time it is made. */
    public EditCustomizeSticker(MediaFile mediaFile) {
        sticker_id = System.currentTimeMillis();
        originFilePath = mediaFile.filePath;
    }

    public static String combinePreviewFileName(String stickerId) {
        return stickerId + "_preview.png";
    }

    /** The preview's path: beside the sticker's file. */
    public String getPreviewFilePath() {
        String dir = filePath == null ? "" : new File(filePath).getParent();
        return new File(dir, combinePreviewFileName(String.valueOf(sticker_id))).getPath();
    }

    /** The preview when its file is there, else the sticker itself. */
    public String getAvailablePreviewUri() {
        return new File(getPreviewFilePath()).isFile() && previewUri != null ? previewUri : uri;
    }

    @Override
    public EditCustomizeSticker clone() {
        try {
            return (EditCustomizeSticker) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public int compareTo(EditCustomizeSticker other) {
        return Integer.compare(rank, other.rank);
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("sticker_id", sticker_id);
        values.put("rank", rank);
        values.put("file_path", filePath);
        values.put("uri", uri);
        values.put("origin_file_path", originFilePath);
        values.put("template_id", templateId);
        values.put("mid", mid);
        return values;
    }
}
