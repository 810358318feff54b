/*
 * Serializable template record; tags is a single string like RequestAdd.tag, and tid and typeid
 * are kept as separate longs.
 */
package com.bilibili.upper.contribute.up.entity.preview;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class Template implements Serializable {
    public long tid;
    public long typeid;
    public String title;
    public long copyright;
    public String description;
    public String tags;
    public String name;
}
