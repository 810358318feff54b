package com.bilibili.bplus.im.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An up's latest works that a fan group shows as cards: videos, articles, clips, live, music and
 * pictures.
 */
public class MireRenModel {
    @JSONField(name = "archive") public List<ArchiveInfo> archives;
    @JSONField(name = "article") public List<ArticleInfo> articles;
    @JSONField(name = "clip") public List<ClipInfo> clips;
    @JSONField(name = "live") public LiveInfo live;
    @JSONField(name = "music") public List<MusicInfo> musics;
    @JSONField(name = "photo") public List<PhotoInfo> photos;

    /** Every work as one card list, the newest first. */
    public List<ICardInfo> generatorCardList() {
        List<ICardInfo> cards = new ArrayList<>();
        addAll(cards, archives);
        addAll(cards, articles);
        addAll(cards, clips);
        if (live != null) {
            cards.add(live);
        }
        addAll(cards, musics);
        addAll(cards, photos);
        Collections.sort(cards, new Comparator<ICardInfo>() {
            @Override
            public int compare(ICardInfo a, ICardInfo b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        return cards;
    }

    private static void addAll(List<ICardInfo> cards, List<? extends ICardInfo> items) {
        if (items != null) {
            cards.addAll(items);
        }
    }
}
