package com.bilibili.bplus.followingcard.api.entity.cardBean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** The pictures handed to the publish page as JSON ("share_images_support_online", "imageData_support_online"). */
public class PictureItems {
    @JSONField(name = "pictures")
    private List<PictureItem> pictureList;

    public List<PictureItem> getPictureList() {
        return pictureList;
    }

    public void setPictureList(List<PictureItem> pictureList) {
        this.pictureList = pictureList;
    }
}
