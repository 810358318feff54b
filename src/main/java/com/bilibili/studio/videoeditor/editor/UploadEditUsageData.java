/*
 * Usage record filled by EditLauncher and sent through CommonReportParams.reportUploadConfirm.
 * Flags default to false, counts to zero and resolution to null until set; EditLauncher writes
 * resolution as width*height.
 */
package com.bilibili.studio.videoeditor.editor;

import android.support.annotation.Keep;

@Keep
public class UploadEditUsageData {
    public boolean isEdited = false;
    public boolean useClipTrim = false;
    public boolean useMusic = false;
    public boolean useCaption = false;
    public boolean useClipSpeed = false;
    public boolean useRecord = false;
    public boolean useFilter = false;
    public boolean useClipReorder = false;
    public boolean useClipCut = false;
    public boolean useSticker = false;
    public int countVideo;
    public int countPicture ;
    public String resolution;
}
