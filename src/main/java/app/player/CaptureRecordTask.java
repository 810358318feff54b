/*
 * Extends the base capture task with record-specific data: optional schema info and source tag, a
 * clip record object, an optional activity URL and usage info. Every field is read and written
 * through plain accessors. Only the clip record is created up front, so it is non-null on a fresh
 * instance.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.studio.videoeditor.capture.data.CaptureUsageInfo;
import com.bilibili.studio.videoeditor.capture.data.VideoClipRecordInfo;
import com.bilibili.studio.videoeditor.capture.web.CaptureSchema;

/**
 * 在 CaptureTask 基础上附加 schema、来源标记、片段记录、活动地址和使用信息
 */
public class CaptureRecordTask extends CaptureTask {

    @Nullable
    private String sourceTag;

    @Nullable
    private CaptureSchema.SchemaInfo schemaInfo;

    @NonNull
    private VideoClipRecordInfo clipRecordInfo;

    @Nullable
    private String activityUrl;

    @Nullable
    private CaptureUsageInfo usageInfo;

    /**
     * Creating the clip record here lets callers use getClipRecordInfo() right away without a null
     * check, until a setter replaces it.
     */
    public CaptureRecordTask() {
        clipRecordInfo = new VideoClipRecordInfo();
    }

    public CaptureSchema.SchemaInfo getSchemaInfo() {
        return schemaInfo;
    }

    public void setSchemaInfo(CaptureSchema.SchemaInfo schemaInfo) {
        this.schemaInfo = schemaInfo;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void setClipRecordInfo(VideoClipRecordInfo clipRecordInfo) {
        this.clipRecordInfo = clipRecordInfo;
    }

    public VideoClipRecordInfo getClipRecordInfo() {
        return clipRecordInfo;
    }

    public void setActivityUrl(String url) {
        this.activityUrl = url;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setUsageInfo(CaptureUsageInfo usageInfo) {
        this.usageInfo = usageInfo;
    }

    public CaptureUsageInfo getUsageInfo() {
        return usageInfo;
    }

    @Override
    public String toString() {
        // Appends the activity URL after the base task's lines; the other fields here are left
        // out.
        return super.toString() + "activity url: " + activityUrl + " \n";
    }
}
