/*
 * Groups the drawable and text resources for a page state view with flags for which parts to show;
 * either id may be null.
 */
package com.bilibili.app.authorspace.authorspace.view

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes

data class PageStateResBundle(
        @DrawableRes val imgResId: Int?,
        @StringRes val textResId: Int?,
        val showImage:Boolean,
        val showRetryButton:Boolean,
        val showMainSearchJump:Boolean
);
