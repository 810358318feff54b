/*
 * Holds one draft row as DraftStore reads and writes it; current holds the draft's state string,
 * compared against the three constants below.
 */
package com.bilibili.upper.draft;

import android.support.annotation.Keep;
import android.text.TextUtils;

@Keep
public class DraftBean {
    public static final String current_edit = "current_edit";
    public static final String current_video = "current_video";
    public static final String current_upload = "current_upload";

    public long draftId;
    public long uploadId;
    public String filePath;
    public String json;
    public String resultFile;
    public long mid;
    public long time;
    public String current;
    public String videoJson;
    
    /**
     * True for any non-empty state; the value is not checked against the constants here.
     */
    public boolean validate() {
        return !TextUtils.isEmpty(current);
    }
}
