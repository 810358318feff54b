/*
 * Holds a posting guideline's name, long link and highlight text, each bound from the JSON key
 * with the same name.
 */
package com.bilibili.upper.api.bean;

import android.support.annotation.Keep;

@Keep
public class ArchiveConventionEntity {
    public String title;                    //规范名称
    public String url;                      //规范长链接
    public String highlight;                //规范特性
}
