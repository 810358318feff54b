/*
 * One material download URL entry, with its order, length, size and backup URL list.
 */
package com.bilibili.studio.videoeditor.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class FTMaterialUrlInfo {
    public int order;
    public int length;
    public int size;
    public String url;
    public String ahead;
    public List<String> backup_url;
}
