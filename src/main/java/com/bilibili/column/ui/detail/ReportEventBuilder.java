/*
 * Holds report fields in public mutable form, with a fixed bizCode and an enabled flag that starts
 * false.
 */
package com.bilibili.column.ui.detail;

import android.text.TextUtils;

public class ReportEventBuilder {
    public final String bizCode = "000225";
    public boolean enabled = false;

    public String category = null;
    public String label = null;

    public String mode = null;
    public String extra = null;
    public String content = null;

    public ReportEventBuilder() {
    }

    public ReportEventBuilder(String category, String label) {
        this.category = category;
        this.label = label;
    }

    /**
     * Sets mode to "3", clears extra and stores the content; an empty content is stored as null.
     * It returns this, so calls can be chained.
     */
    public ReportEventBuilder withContent(String content) {
        mode = "3";
        extra = null;
        this.content = content;
        if (TextUtils.isEmpty(this.content)) {
            extra = null;
            this.content = null;
        }
        return this;
    }
}
