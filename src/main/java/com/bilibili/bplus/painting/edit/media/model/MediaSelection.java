/*
 * Wraps a list of chosen media, kept by reference as passed in, with a selected flag that starts
 * false and changes only through setSelected.
 */
package com.bilibili.bplus.painting.edit.media.model;

import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.ArrayList;

/**
 * 已经选择的媒体数据
 */

public class MediaSelection {

    private ArrayList<BaseMedia> medias;
    private boolean selected;

    public MediaSelection(ArrayList<BaseMedia> medias) {
        this.medias = medias;
    }

    public ArrayList<BaseMedia> getMedias() {
        return medias;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
