/*
 * Top-level blind box page payload held under "vo" in BlindBoxBaseBean: feeds, hot-word filter
 * labels, game rule, title bean, bottom buttons, banner, entry list, a title string, a popup
 * string and an A/B test value. Accessors are plain pass-throughs; the only logic is isNewHeader,
 * which combines the A/B value with the banner picture count.
 */
package com.mall.domain.blindbox.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.ui.blindbox.view.BlindBoxHeaderUIDelegate;

import java.util.List;

@Keep
public class BlindBoxDataBean {
    @JSONField(name = "feeds")
    private BlindBoxFeedsListBean feeds;
    @JSONField(name = "hotWords")
    private List<BlindBoxFilterLabelBean> hotWords;
    /**
     * The JSON key is the capitalized GameRuleImg, not the field name; a payload that uses any
     * other key leaves gameRule null.
     */
    @JSONField(name = "GameRuleImg")
    private BlindBoxGameRuleBean gameRule;
    /**
     * The JSON key moshiTitle differs from the field name, so the key, not blindBoxTitle, must
     * appear in the payload.
     */
    @JSONField(name = "moshiTitle")
    private BlindBoxTitleBean blindBoxTitle;
    @JSONField(name = "bottomButtons")
    private List<BlindBoxBottomButtonsBean> bottomButtons;
    @JSONField(name = "blindBoxBannerVO")
    private BlindBoxBannerBean banner;
    @JSONField(name = "entryList")
    private List<BlindBoxEntryListBean> entryList;
    @JSONField(name = "title")
    private String title;
    @JSONField(name = "popup")
    private String popup;
    @JSONField(name = "abTest")
    private int abTest;

    public String getPopup() {
        return popup;
    }

    public void setPopup(String popup) {
        this.popup = popup;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<BlindBoxEntryListBean> getEntryList() {
        return entryList;
    }

    public void setEntryList(List<BlindBoxEntryListBean> entryList) {
        this.entryList = entryList;
    }

    public BlindBoxGameRuleBean getGameRule() {
        return gameRule;
    }

    public void setGameRule(BlindBoxGameRuleBean gameRule) {
        this.gameRule = gameRule;
    }

    public BlindBoxTitleBean getBlindBoxTitle() {
        return blindBoxTitle;
    }

    public void setBlindBoxTitle(BlindBoxTitleBean blindBoxTitle) {
        this.blindBoxTitle = blindBoxTitle;
    }

    public List<BlindBoxFilterLabelBean> getHotWords() {
        return hotWords;
    }

    public void setHotWords(List<BlindBoxFilterLabelBean> hotWords) {
        this.hotWords = hotWords;
    }

    public List<BlindBoxBottomButtonsBean> getBottomButtons() {
        return bottomButtons;
    }

    public void setBottomButtons(List<BlindBoxBottomButtonsBean> bottomButtons) {
        this.bottomButtons = bottomButtons;
    }

    public BlindBoxFeedsListBean getFeeds() {
        return feeds;
    }

    public void setFeeds(BlindBoxFeedsListBean feeds) {
        this.feeds = feeds;
    }

    public void setBanner(BlindBoxBannerBean banner) {
        this.banner = banner;
    }

    public BlindBoxBannerBean getBanner() {
        return banner;
    }

    public void setAbTest(int abTest) {
        this.abTest = abTest;
    }

    public int getAbTest() {
        return abTest;
    }

    /**
     * True only when abTest equals the NEW value of BlindBoxHeaderUIDelegate.AbTest and the banner
     * holds at least three pictures; a null banner or null list short-circuits to false. Example:
     * abTest NEW with two pictures gives false, with three gives true.
     */
    public boolean isNewHeader() {
        return getAbTest() == BlindBoxHeaderUIDelegate.AbTest.NEW.getValue()
                && getBanner() != null
                && getBanner().getBannerPicVOList() != null
                && getBanner().getBannerPicVOList().size() >= 3;
    }
}
