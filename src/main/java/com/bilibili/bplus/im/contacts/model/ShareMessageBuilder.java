package com.bilibili.bplus.im.contacts.model;

import android.os.Bundle;

import app.player.IMChatUtils;

import com.bilibili.bplus.im.business.model.BaseTypedMessage;

/**
 * A share to the messages, read from the share's extras (ShareExtraBuilder's keys): an image share
 * (content type 10) sends its picture, any other the card of the shared content.
 */
public class ShareMessageBuilder {
    public static final int TYPE_IMAGE = 10;

    private final int contentType;
    private final long contentId;
    private final String title;
    private final String description;
    private final String coverUrl;
    private final String authorName;
    private final String contentUrl;
    private final String imgPath;

    public ShareMessageBuilder(Bundle args) {
        contentType = args.getInt("share_content_type");
        contentId = args.getLong("share_content_id");
        title = args.getString("share_title");
        description = args.getString("share_description");
        coverUrl = args.getString("share_cover_url");
        authorName = args.getString("share_author_name");
        contentUrl = args.getString("share_content_url");
        String[] images = args.getStringArray("share_images");
        imgPath = images != null && images.length > 0 ? images[0] : args.getString("share_image_path");
    }

    public boolean isImageType() {
        return contentType == TYPE_IMAGE;
    }

    public String getImgPath() {
        return imgPath;
    }

    public BaseTypedMessage build() {
        return IMChatUtils.buildShareMessage(coverUrl, title, description, contentType, authorName, contentId, contentUrl);
    }
}
