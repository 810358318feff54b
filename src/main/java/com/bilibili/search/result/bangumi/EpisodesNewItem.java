package com.bilibili.search.result.bangumi;

import android.support.annotation.Keep;

/** A page of a season's episodes, as the episode list asks for it. */
@Keep
public class EpisodesNewItem {
}
