package com.bilibili.adcommon.commercial;

import java.util.List;

/**
 * An ad as the reporters see it: its ids, its flags and its show and click URLs.
 */
public interface AdItem {
    boolean getIsAdLoc();

    boolean getIsAd();

    String getAdCb();

    long getSrcId();

    long getAdIndex();

    String getIp();

    long getServerType();

    long getResourceId();

    long getAvId();

    long getId();

    boolean getIsButtonShow();

    long getCardIndex();

    String getCardType();

    long getCmMark();

    String getRequestId();

    long getCreativeId();

    long getCreativeType();

    String getShowUrl();

    String getClickUrl();

    List<String> getShowUrls();

    List<String> getClickUrls();
}
