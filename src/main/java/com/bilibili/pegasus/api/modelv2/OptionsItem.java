/*
 * Card listing option strings parsed from the option key. It also holds two fields that fastjson
 * skips in both directions: a list of Option objects pairing text with a selected flag, and a list
 * of selected Integer values.
 */
package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;

import java.util.ArrayList;
import java.util.List;

@Keep
public class OptionsItem extends BasicIndexItem {
    @JSONField(name = "option")
    @Nullable
    public List<String> options;
    /**
     * Never filled during parsing, so it stays null until assigned.
     */
    @Nullable
    @JSONField(serialize = false, deserialize = false)
    public List<Option> optionList;
    /**
     * Starts as an empty list rather than null, so it can be added to straight after parsing.
     */
    @JSONField(serialize = false, deserialize = false)
    public ArrayList<Integer> selectecdInterestList = new ArrayList<>();

    /**
     * One option's text and whether it is chosen; selected starts false.
     */
    public static class Option {
        public String text;
        public boolean selected;

        public Option(String text) {
            this.text = text;
        }
    }
    @JSONField(name = "desc_button")
    @Nullable
    public DescButton descButton;
}
