/*
 * Wraps a local media file for sticker use, parsing its URI once and holding a transform that
 * starts as the identity matrix.
 */
package app.player;

import android.graphics.Matrix;
import android.net.Uri;

import com.bilibili.studio.videoeditor.editor.sticker.customize.MediaFile;

/**
 * 封装用户本地图片资源
 */
public class StickerMediaItem {

    private MediaFile mediaFile;
    private Uri uri;
    private Matrix transform;

    public StickerMediaItem(MediaFile mediaFile) {
        transform = new Matrix();
        this.mediaFile = mediaFile;
        uri = Uri.parse(mediaFile.uri);
    }

    public Uri getUri() {
        return uri;
    }

    public MediaFile getMediaFile() {
        return mediaFile;
    }

    public Matrix getTransform() {
        // Returns a copy, so callers cannot change the stored matrix.
        return new Matrix(transform);
    }
}
