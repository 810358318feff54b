package com.bilibili.studio.videoeditor.editor.editdata;

import android.support.annotation.Keep;

import java.io.Serializable;

/** A file that an edit starts from, and where it was picked (bizFrom). */
@Keep
public class FileInfo implements Serializable {
    private String filePath;
    private int bizFrom;

    public FileInfo() {
    }

    public FileInfo(String filePath, int bizFrom) {
        this.filePath = filePath;
        this.bizFrom = bizFrom;
    }

    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public int getBizFrom() { return bizFrom; }
    public void setBizFrom(int bizFrom) { this.bizFrom = bizFrom; }
}
