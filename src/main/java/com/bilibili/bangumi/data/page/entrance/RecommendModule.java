package com.bilibili.bangumi.data.page.entrance;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** One module of a home page: its title, style (how it shows), id and cards. */
@Keep
public class RecommendModule {
    @JSONField(name = "title")
    public String title;

    @JSONField(name = "style")
    public String style;

    @JSONField(name = "module_id")
    public String moduleId;

    @JSONField(name = "cards")
    public List<CommonCard> cards;

    /** Whether the module's "change a batch" cards were loaded. */
    public boolean exchangeLoaded;

    public boolean isExchangeLoaded() {
        return exchangeLoaded;
    }

    public void setExchangeLoaded(boolean exchangeLoaded) {
        this.exchangeLoaded = exchangeLoaded;
    }

    public void setCards(List<CommonCard> cards) {
        this.cards = cards;
    }
}
