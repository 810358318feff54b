/*
 * Holds a value string and up to three optional strings, together with a fixed bizCode and an
 * enabled flag that starts false; each constructor fills a different set of these fields.
 */
package com.bilibili.column.ui.detail;

public class ColumnDetailIntent {
    public final String bizCode = "001186";
    public boolean enabled = false;

    public String value = "0";
    public String extra = null;
    public String subValue = null;
    public String detail = null;

    public ColumnDetailIntent(String value) {
        this.value = value;
    }

    /**
     * The second argument goes into subValue, not extra, so extra stays null with this
     * constructor.
     */
    public ColumnDetailIntent(String value, String extra) {
        this.value = value;
        this.subValue = extra;
    }

    public ColumnDetailIntent(String value, String extra, String subValue) {
        this.value = value;
        this.extra = extra;
        this.subValue = subValue;
    }

    public ColumnDetailIntent(String value, String extra, String subValue, String detail) {
        this.value = value;
        this.extra = extra;
        this.subValue = subValue;
        this.detail = detail;
    }
}
