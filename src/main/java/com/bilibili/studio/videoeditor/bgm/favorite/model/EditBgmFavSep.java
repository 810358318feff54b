package com.bilibili.studio.videoeditor.bgm.favorite.model;

import com.bilibili.studio.videoeditor.bgm.Bgm;

/** The row between the favourites and the listened tracks; status 0 when there are no favourites. */
public class EditBgmFavSep extends Bgm {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
