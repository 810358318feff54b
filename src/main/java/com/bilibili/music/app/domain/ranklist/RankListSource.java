/*
 * Declares one reactive query that returns all rank lists.
 */
package com.bilibili.music.app.domain.ranklist;

import java.util.List;

import rx.Observable;

public interface RankListSource {

    Observable<List<RankListBean>> getRankList();
}
