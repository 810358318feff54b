/*
 * Supplies each SimilarTag's tname as the text TagsView shows for it, over the list passed to the
 * constructor.
 */
package com.bilibili.pegasus.category;

import com.bilibili.pegasus.category.api.SimilarTag;

import java.util.List;

import tv.danmaku.bili.widget.TagsView;

public class SimilarTagTagsAdapter extends TagsView.TagsAdapter<SimilarTag> {
    public SimilarTagTagsAdapter(List<SimilarTag> tags) {
        super(tags);
    }

    @Override
    public CharSequence toText(SimilarTag r) {
        return r.tname;
    }
}
