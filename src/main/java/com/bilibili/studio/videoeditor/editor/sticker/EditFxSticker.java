package com.bilibili.studio.videoeditor.editor.sticker;

import android.support.annotation.Keep;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * A sticker package: its list id, where it downloads from, the folder it sits in (fileId), its package file
 * (.animatedsticker or .videofx) and licence, and the id the engine gave it when installed (fxId).
 */
@Keep
public class EditFxSticker implements Serializable {
    private int id;
    private String name;
    private String fileId;
    private String filePath;
    private String licPath;
    private String fxId;
    private String downloadUrl;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getFileId() { return fileId; }
    public void setFileId(String fileId) { this.fileId = fileId; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getLicPath() { return licPath; }
    public void setLicPath(String licPath) { this.licPath = licPath; }
    public String getFxId() { return fxId; }
    public void setFxId(String fxId) { this.fxId = fxId; }

    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }

    /** Takes the files of the same sticker found downloaded. */
    public void updateDownload(EditFxSticker downloaded) {
        filePath = downloaded.filePath;
        licPath = downloaded.licPath;
        fxId = downloaded.fxId;
    }

    /** Whether the folder held a package file. */
    public boolean validate() {
        return !TextUtils.isEmpty(filePath);
    }
}
