package com.bilibili.studio.videoeditor.editbase.filter.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * A filter: its list id, category, type and rank; its package (path, licence, downloadUrl) and the
 * id the engine gave it when installed (packageId; "Lut" for a colour look-up picture); intensity
 * from 0 to 1.
 */
@Keep
public class EditFxFilter implements Serializable, Cloneable {
    public int id;
    public String category;
    public int type;
    public int rank;
    public int status;
    public String name;
    public String path;
    public String lic;
    public String packageId;
    public String downloadUrl;
    public float intensity = 1f;

    /** Takes a listed filter's facts; its package is installed later. */
    public void update(com.bilibili.studio.videoeditor.editbase.filter.net.EditFxFilterBean.FxDataBean bean) {
        id = bean.id;
        name = bean.name;
        type = bean.type;
        rank = bean.rank;
        downloadUrl = bean.download_url;
    }

    public void update(String path, String lic, String packageId) {
        this.path = path;
        this.lic = lic;
        this.packageId = packageId;
    }

    @Override
    public EditFxFilter clone() {
        try {
            return (EditFxFilter) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
