package com.bilibili.biligame.api;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A game as the game center's lists give it: what its cards show and what its download, booking
 * and purchase buttons need. Fields written from their readers.
 */
@Keep
public class BiligameHotGame {
    @JSONField(name = "game_base_id")
    public int gameBaseId;
    public String title;
    @JSONField(name = "expanded_name")
    public String expandedName;
    public String icon;
    public String image;
    public String summary;
    @JSONField(name = "tag_name")
    public String tagName;
    public List<BiligameTag> tags;
    public float grade;
    @JSONField(name = "valid_comment_number")
    public int validCommentNumber;
    @JSONField(name = "played_num")
    public int playedNum;
    public int source;
    public int status;
    public String link;
    /** The game's video, for the lists that play it. */
    @JSONField(name = "av_id")
    public String avId;
    @JSONField(name = "small_game_link")
    public String smallGameLink;
    @JSONField(name = "protocol_link")
    public String protocolLink;

    @JSONField(name = "android_game_status")
    public int androidGameStatus;
    @JSONField(name = "android_book_link")
    public String androidBookLink;
    @JSONField(name = "is_book")
    public boolean booked;
    @JSONField(name = "book_num")
    public int bookNum;

    @JSONField(name = "purchase_type")
    public int purchaseType;
    public boolean purchased;
    public double price;
    @JSONField(name = "discount_price")
    public double discountPrice;
    public int discount;

    @JSONField(name = "android_pkg_name")
    public String androidPkgName;
    @JSONField(name = "android_pkg_size")
    public long androidPkgSize;
    @JSONField(name = "android_pkg_ver")
    public String androidPkgVer;
    @JSONField(name = "android_sign")
    public String androidSign;
    @JSONField(name = "android_download_link")
    public String downloadLink;
    @JSONField(name = "android_download_link2")
    public String downloadLink2;
    @JSONField(name = "download_status")
    public int downloadStatus;

    /** The gray (trial) release, when the game has one for this user. */
    @JSONField(name = "gray_id")
    public String grayId;
    @JSONField(name = "android_download_link_gray")
    public String downloadLinkGray;
    @JSONField(name = "android_download_link_gray2")
    public String downloadLinkGray2;
    @JSONField(name = "android_pkg_size_gray")
    public long androidPkgSizeGray;
    @JSONField(name = "android_pkg_ver_gray")
    public String androidPkgVerGray;
    @JSONField(name = "android_sign_gray")
    public String androidSignGray;
    @JSONField(name = "is_show_test")
    public boolean isShowTest;
    @JSONField(name = "test_hint_content")
    public String testHintContent;

    /** Whether the gray release is the one to download: it has a download link. */
    public boolean isGray() {
        return !TextUtils.isEmpty(downloadLinkGray);
    }

    /** The version of the package that is downloaded: the gray one for a gray release. */
    public String getPkgVer() {
        return isGray() ? androidPkgVerGray : androidPkgVer;
    }
}
