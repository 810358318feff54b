package com.bilibili.studio.videoeditor.editor.editdata;

import android.support.annotation.Keep;

import java.io.Serializable;

/** A width and a height, in pixels. */
@Keep
public class Size implements Serializable {
    private int width;
    private int height;

    public Size() {
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public void update(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
