package com.bilibili.search.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** The "guess you search" keywords of the discover page. */
@Keep
public class SearchReferral {
    @Nullable
    @JSONField(name = "trackid")
    public String trackId;
    @Nullable
    @JSONField(name = "list")
    public List<Guess> list;

    @Keep
    public static class Guess implements SearchRankItem {
        @Nullable
        @JSONField(name = "keyword")
        public String keyword;
        @Nullable
        @JSONField(name = "param")
        public String param;
        @Nullable
        @JSONField(name = "trackid")
        public String trackId;
        @Nullable
        @JSONField(name = "name_type")
        public String nameType;
        @Nullable
        @JSONField(name = "icon")
        public String iconUrl;
        @JSONField(name = "word_type")
        public int wordType;
        @Nullable
        @JSONField(name = "uri")
        public String uri;

        @Nullable
        @Override
        public String getTagName() {
            return keyword;
        }

        @Override
        public int getStatusIcon() {
            return 0;
        }

        @Override
        public String getNameType() {
            return nameType;
        }

        @Nullable
        @Override
        public String getIconUrl() {
            return iconUrl;
        }

        @Override
        public int getWordType() {
            return wordType;
        }

        @Nullable
        @Override
        public String getUri() {
            return uri;
        }
    }
}
