/*
 * Wraps the top-level list of category tree nodes from a parsed response.
 */
package com.bilibili.music.app.domain.category;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class CategoryResponse {

    public List<CategoryList> list;
}
