/*
 * Holds blind box banner data: the banner picture list, a wished count, a BlindBoxFileTypeMap of
 * resource strings, and a flag marking data read from cache. Fields are private with plain
 * accessors, and unlike most sibling beans they carry no JSONField keys.
 */
package com.mall.domain.blindbox.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class BlindBoxBannerBean {

    private int hasWishedCount;
    /**
     * Private and unannotated, so it is written only through setFromCache and read through
     * isFromCache.
     */
    private boolean isFromCache;
    private List<BannerPicVOListBean> bannerPicVOList;
    private BlindBoxFileTypeMap fileTypeMap;

    public int getHasWishedCount() {
        return hasWishedCount;
    }

    public void setHasWishedCount(int hasWishedCount) {
        this.hasWishedCount = hasWishedCount;
    }

    /**
     * BlindBoxDataBean.isNewHeader reads this list and needs it non-null with at least three
     * entries.
     */
    public List<BannerPicVOListBean> getBannerPicVOList() {
        return bannerPicVOList;
    }

    public void setBannerPicVOList(List<BannerPicVOListBean> bannerPicVOList) {
        this.bannerPicVOList = bannerPicVOList;
    }

    public void setFromCache(boolean fromCache) {
        isFromCache = fromCache;
    }

    public boolean isFromCache() {
        return isFromCache;
    }

    public void setFileTypeMap(BlindBoxFileTypeMap fileTypeMap) {
        this.fileTypeMap = fileTypeMap;
    }

    public BlindBoxFileTypeMap getFileTypeMap() {
        return fileTypeMap;
    }
}
