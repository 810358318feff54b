/*
 * Holds one picked media item's path, name, type, URI, byte size and pixel size; width and height
 * stay 0 until a caller fills them.
 */
package com.bilibili.studio.videoeditor.editor.sticker.customize;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

@Keep
public class MediaFile {
    public long dateAdded;
    public String displayName = "";
    public String filePath  = "";
    public String mimeType = "";
    public String uri = "";
    public long size;
    public int width;
    public int height;

    @Override
    public boolean equals(Object obj) {
        boolean equals;
        if (obj instanceof MediaFile) {
            MediaFile mediaFile = (MediaFile) obj;
            // Two items match on filePath and dateAdded alone; size and the other fields are
            // ignored.
            equals = this.filePath.equals(mediaFile.filePath) && this.dateAdded == mediaFile.dateAdded;
            return equals;
        }
        equals = super.equals(obj);
        return equals;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields, folding the long dateAdded into an int.
        int result = this.filePath != null ? this.filePath.hashCode() : 0;
        return 31 * result + (int) (this.dateAdded ^ (this.dateAdded >>> 32));
    }

    @Override
    @NonNull
    public String toString() {
        return this.filePath;
    }
}
