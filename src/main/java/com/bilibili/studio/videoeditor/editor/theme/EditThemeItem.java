/*
 * Wraps an EditTheme with the state a theme row needs: preview image, theme type, file and
 * download status, rank and name. The bean constructor fills all of these from server data, while
 * the default one leaves the theme null and the rank unset. compareTo orders items by rank, so
 * sorting puts lower ranks first.
 */
package com.bilibili.studio.videoeditor.editor.theme;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.ImageSpec;

@Keep
public class EditThemeItem implements Comparable<EditThemeItem> {
    @Nullable
    private EditTheme mEditTheme;
    private ImageSpec mPreviewItem;
    private int mThemeType;
    private int mFileStatus;
    private int mRank;
    private int mDownloadStatus;
    private static final int INVALID_RANK = -1;
    private  String mName;

    public EditThemeItem() {
        mName = "";
        // Both rank and download status start at INVALID_RANK, which is -1.
        mRank = INVALID_RANK;
        mDownloadStatus = INVALID_RANK;
        mPreviewItem = new ImageSpec();
    }

    /**
     * Builds the EditTheme from the same bean and copies its rank for sorting. This constructor
     * does not call the default one, so mName stays null when the bean name is null.
     */
    public EditThemeItem(@NonNull EditThemeBean.DataBean dataBean) {
        mEditTheme = new EditTheme(dataBean);
        mRank = dataBean.rank;
        mThemeType = 1;
        mDownloadStatus = -1;
        mFileStatus = 2;

        if(dataBean.name != null) {
            mName = dataBean.name;
        }

        mPreviewItem = new ImageSpec(1, dataBean.coverUrl);
    }

    @Nullable
    public EditTheme getEditTheme() {
        return mEditTheme;
    }

    public void setEditTheme(@Nullable EditTheme editTheme) {
        mEditTheme = editTheme;
    }

    public ImageSpec getPreviewItem() {
        return mPreviewItem;
    }

    public void setPreviewItem(ImageSpec previewItem) {
        mPreviewItem = previewItem;
    }

    public int getThemeType() {
        return mThemeType;
    }

    public void setThemeType(int themeType) {
        mThemeType = themeType;
    }

    public int getFileStatus() {
        return mFileStatus;
    }

    public void setFileStatus(int fileStatus) {
        mFileStatus = fileStatus;
    }

    public int getRank() {
        return mRank;
    }

    public void setRank(int rank) {
        mRank = rank;
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        mDownloadStatus = downloadStatus;
    }

    public  String getName() {
        return mName;
    }

    public void setName( String name) {
        mName = name;
    }

    @Override
    public int compareTo(@NonNull EditThemeItem editThemeItem) {
        // Ascending by rank: ranks 3 and 5 give -2, so the rank 3 item sorts first, and items
        // still at INVALID_RANK sort before any item with a rank of 0 or more.
        return mRank - editThemeItem.getRank();
    }
}
