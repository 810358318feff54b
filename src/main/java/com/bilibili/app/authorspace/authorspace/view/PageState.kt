/*
 * Maps each of the five search page states to a resource bundle: an optional drawable, an optional
 * text and three flags. INIT and DATA carry no drawable, and DATA carries no text either.
 */
package com.bilibili.app.authorspace.authorspace.view

import com.bilibili.app.authorspace.R

enum class PageState constructor(var resBundle: PageStateResBundle) {
    INIT(PageStateResBundle(null, R.string.space_search_page_init_text_owner, false, false, false)),
    LOADING(PageStateResBundle(R.drawable.img_holder_loading_style1, R.string.space_search_page_loading_text, true, false, false)),
    ERROR(PageStateResBundle(R.drawable.img_holder_error_style1, R.string.space_search_page_error_text, true, true, false)),
    EMPTY(PageStateResBundle(R.drawable.img_holder_error_style3, R.string.space_search_page_empty_text, true, false, true)),
    DATA(PageStateResBundle(null, null, false, false, false))
}
