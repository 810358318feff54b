/*
 * Describes one downloadable theme. It combines the server metadata taken from an
 * EditThemeBean.DataBean with the local file path and lic path that are filled in after download.
 * The no-argument constructor sets the string fields to empty and the version to INIT_VERSION, and
 * the bean constructor runs it first so those defaults hold for fields the bean lacks.
 * updateDownload copies a download result from another instance, and validate reports whether both
 * local paths are present.
 */
package com.bilibili.studio.videoeditor.editor.theme;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.StringUtils3;

import com.bilibili.studio.videoeditor.ms.EditorResourceUtil;

import java.io.Serializable;

@Keep
public class EditTheme implements Serializable {
    private int mId;
    private String mName;
    private String mPreviewUrl;
    private String mDownloadUrl;
    private String mVersion;
    private int mPriority;
    @Nullable
    private String mFilePath;
    @Nullable
    private String mLicPath;
    private String mThemeId;
    @Nullable
    private String mFileId;
    private static final String INIT_VERSION = "1.0.0";
    private String mSubTitle;
    public EditTheme() {
        mName = "";
        mPreviewUrl = "";
        mDownloadUrl = "";
        mVersion = INIT_VERSION;
        mThemeId = "";
    }

    public EditTheme(EditThemeBean.DataBean dataBean) {
        // Runs the default constructor first so mVersion and mThemeId keep their defaults, since
        // the bean has no fields for them.
        this();
        mId = dataBean.id;
        // Null bean strings become empty, so name, preview URL and download URL are non-null after
        // this constructor; mSubTitle below is copied as is and may be null.
        mName = StringUtils3.nullToEmpty(dataBean.name);
        mPreviewUrl = StringUtils3.nullToEmpty(dataBean.coverUrl);
        mDownloadUrl = StringUtils3.nullToEmpty(dataBean.downloadUrl);
        mPriority = dataBean.rank;
        // The file id is derived from the already-normalised download URL by stripping its
        // directory part and then its extension.
        mFileId = EditorResourceUtil.removeExtension(EditorResourceUtil.stripDirectoryPrefix(mDownloadUrl));
        mSubTitle = dataBean.subtitle;
    }

    /**
     * Copies only the three fields a download sets, leaving this instance's server metadata
     * untouched.
     */
    public void updateDownload(EditTheme other) {
        this.mThemeId = other.getThemeId();
        this.mFilePath = other.getFilePath();
        this.mLicPath = other.getLicPath();
    }

    public boolean validate() {
        // True only when both the lic path and the file path are non-null and non-empty, because
        // TextUtils.isEmpty treats null as empty.
        return !TextUtils.isEmpty(mLicPath) && !TextUtils.isEmpty(mFilePath);
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(@Nullable String name) {
        mName = StringUtils3.nullToEmpty(name);
    }

    @Nullable
    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(@Nullable String downloadUrl) {
        mDownloadUrl = StringUtils3.nullToEmpty(downloadUrl);
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    @Nullable
    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(@Nullable String filePath) {
        mFilePath = filePath;
    }

    @Nullable
    public String getLicPath() {
        return mLicPath;
    }

    public void setLicPath(@Nullable String licPath) {
        mLicPath = licPath;
    }

    public String getThemeId() {
        return mThemeId;
    }

    public void setThemeId(String themeId) {
        mThemeId = themeId;
    }

    @Nullable
    public String getFileId() {
        return mFileId;
    }

    public void setFileId(@Nullable String fileId) {
        mFileId = fileId;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    /**
     * Sentinel theme id exposed for callers; mThemeId defaults to an empty string, not to this
     * value.
     */
    public static final String THEME_ID_INVALID = "-10086";
}
