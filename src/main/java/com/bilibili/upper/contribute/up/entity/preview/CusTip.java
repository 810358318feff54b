/*
 * Has the same six fields, with the same types, as Tip in this package, so data can be copied
 * between them one field at a time.
 */
package com.bilibili.upper.contribute.up.entity.preview;

import android.support.annotation.Keep;

import java.io.Serializable;

// TODO: 可使用Tip类替代
@Keep
public class CusTip implements Serializable {
    public long id;
    public long dateline;
    public String title;
    public String content;
    public String link;
    public String type;
}
