/*
 * Serializable tip record with id, dateline, title, content, link and type; CusTip has the same
 * fields.
 */
package com.bilibili.upper.contribute.up.entity.preview;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class Tip implements Serializable{
    public long id;
    public long dateline;
    public String title;
    public String content;
    public String link;
    public String type;
}
