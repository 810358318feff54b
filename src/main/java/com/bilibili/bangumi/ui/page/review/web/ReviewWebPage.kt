package com.bilibili.bangumi.ui.page.review.web

import android.content.Context
import android.webkit.WebView

/**
 * The web view of the review pages, which the preload pool makes ahead for the review urls it was
 * given.
 */
class ReviewWebPage(context: Context) : WebView(context)
