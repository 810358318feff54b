package com.bilibili.studio.videoeditor.editor.sticker.customize;

import java.util.List;

/**
 * A folder of the device's pictures, listed like a picture: its name, the date of its newest
 * picture (the cover), and its pictures.
 */
public class MediaDirectory extends MediaFile {
    public MediaFile cover;
    public List<MediaFile> mediaFileList;
}
