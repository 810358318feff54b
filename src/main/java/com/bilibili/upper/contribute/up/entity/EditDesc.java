/*
 * Plain holder for a description format and its length; field names match the JSON keys directly,
 * with no @JSONField mapping.
 */
package com.bilibili.upper.contribute.up.entity;

import android.support.annotation.Keep;

@Keep
public class EditDesc {
    public DescFormat desc_format;

    public int desc_length;

    @Keep
    public static class DescFormat {
        public long copyright;
        public long typeid;
        public int id;
        public String components;
    }
}
