/*
 * Plain holder for one image file's path, name, type, size and dimensions, plus selection and
 * sample-size state.
 */
package com.bilibili.bplus.baseplus.image;

public class ImageItem2 {
    public String filePath;
    public String fileName;
    public String mimeType;
    public long fileSize;
    public int height;
    public int width;
    //local state field
    public int sampleSize;
    public boolean selected;
    final long maxMemory = Runtime.getRuntime().maxMemory();

    public ImageItem2() {
        selected = false;
        sampleSize = 1;
    }
}
