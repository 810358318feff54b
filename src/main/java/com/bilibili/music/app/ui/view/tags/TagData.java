package com.bilibili.music.app.ui.view.tags;

/** A tag of the music search tag rows (history or hot words). */
public interface TagData {
    String getTagName();
}
