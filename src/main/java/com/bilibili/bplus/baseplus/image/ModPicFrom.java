package com.bilibili.bplus.baseplus.image;

/**
 * The downloadable image mods of the bplus pool (dynamics, small videos) that pictures come from.
 */
public enum ModPicFrom {
    Following("following_image");

    final String modName;

    ModPicFrom(String modName) {
        this.modName = modName;
    }
}
