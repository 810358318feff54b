package com.bilibili.studio.videoeditor.editor.sticker.customize;

/** The files that a custom sticker may be made of, by their lower-case extension. */
public final class MediaConstants {

    public static final String[] SUPPORTED_IMAGE_FILE_EXTENSION = {".jpg", ".jpeg", ".png", ".gif", ".webp"};

    private MediaConstants() {
    }
}
