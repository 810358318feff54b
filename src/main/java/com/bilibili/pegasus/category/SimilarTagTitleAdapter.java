/*
 * Uses each SimilarTag's tname as its title in BaseCategoryAdapter.
 */
package com.bilibili.pegasus.category;

import com.bilibili.pegasus.category.api.SimilarTag;

public class SimilarTagTitleAdapter extends BaseCategoryAdapter<SimilarTag> {
    @Override
    protected String getTitle(SimilarTag similarTag) {
        return similarTag.tname;
    }
}
