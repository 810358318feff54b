/*
 * Drives two parts of a Bangumi search card: the follow button, styled from the flag z and the
 * item's followButton texts, and a badge icon on a VectorTextView. The badge is either cleared,
 * set to the built-in chase vector, or fetched from a URL through the Fresco pipeline. Fetches are
 * tracked per view in pendingBadge, so each new badge bind closes the fetch it replaces.
 * Subscriber callbacks run on the UI executor and only touch a view that still maps to their own
 * data source.
 */
package com.bilibili.search.result.bangumi

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import app.player.ImageRequestBuilder2
import com.facebook.imagepipeline.image.CloseableImage
import app.player.ResIds
import app.player.SearchUiUtils
import app.player.TaskExecutors2
import com.bilibili.search.api.SearchBangumiItem
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.request.ImageRequestBuilder
import tv.danmaku.bili.widget.VectorTextView
import java.util.WeakHashMap

/**
 * Binder for Bangumi follow button and badge.
 */
object BangumiFollowBinder {
    
    /**
     * Pixel size from 16dp, used as the fetch resize target, the remote drawable's bounds and the
     * vector icon size, so both kinds of icon render the same size.
     */
    private val ICON_SIZE = SearchUiUtils.dpToPx(16f)
    private val CHASE_ICON_RES = ResIds.drawable.ic_vector_info_chase_number
    private val BUTTON_TEXT_COLOR_RES = ResIds.color.daynight_color_text_button_white
    /**
     * Maps each badge view to its in-flight fetch. Weak keys let a discarded view drop out, and
     * the callbacks compare against this entry to tell a current load from a superseded one.
     */
    private val pendingBadge = WeakHashMap<VectorTextView, DataSource<CloseableReference<CloseableImage>>>()
    
    /**
     * Bind follow button state.
     */
    fun bind(anchor: View, followBtn: VectorTextView, z: Boolean, data: SearchBangumiItem) {
        // Visibility depends only on the network text; the text, colour and background below are
        // applied either way.
        if (data.hasFollowTextFromNetwork()) {
            anchor.visibility = View.VISIBLE
        } else {
            anchor.visibility = View.GONE
        }
        
        followBtn.text = getFollowText(z, data)
        followBtn.setTextColorById(getFollowTextColor(z))
        anchor.setBackgroundResource(
            if (z) ResIds.drawable.shape_roundrect_dark_grey_radius_2
            else ResIds.drawable.shape_roundrect_secondary_solid_radius_2
        )
    }
    
    private fun getFollowText(z: Boolean, item: SearchBangumiItem): String {
        return if (z) {
            item.followButton?.texts?.selected ?: ""
        } else {
            item.followButton?.texts?.unselect ?: ""
        }
    }
    
    private fun getFollowTextColor(z: Boolean): Int {
        return if (z) ResIds.color.daynight_color_text_supplementary_dark
        else ResIds.color.daynight_color_text_button_white
    }
    
    /**
     * Bind badge icon.
     */
    fun bindBadgeIcon(anchor: VectorTextView, z: Boolean, s: String?) {
        // Closes and forgets any earlier fetch for this view before choosing a new icon, so a slow
        // earlier image cannot replace the one picked here.
        pendingBadge.remove(anchor)?.close()
        when {
            z -> {
                anchor.setCompoundDrawables(null, null, null, null)
            }
            s.isNullOrBlank() -> {
                applyChaseIcon(anchor)
            }
            else -> {
                loadBadgeImage(anchor.context, anchor, s)
            }
        }
    }
    
    private fun loadBadgeImage(context: Context, view: VectorTextView, s: String) {
        fetchBadgeImage(context, view, s)
    }
    
    private fun applyChaseIcon(view: VectorTextView) {
        view.setVectorDrawableLeft(CHASE_ICON_RES, BUTTON_TEXT_COLOR_RES, ICON_SIZE, ICON_SIZE)
    }
    
    private fun fetchBadgeImage(context: Context, view: VectorTextView, s: String) {
        val builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(s))
        builder.resizeOptions = ResizeOptions(ICON_SIZE, ICON_SIZE)
        val request = builder.build()
        val dataSource = ImageRequestBuilder2.getImagePipeline().fetchDecodedImage(request, null)
        
        // Registered before subscribing, so the entry exists before any callback checks it.
        pendingBadge[view] = dataSource
        dataSource.subscribe(BadgeIconSubscriber(dataSource, context, view), TaskExecutors2.uiExecutor())
    }
    
    private class BadgeIconSubscriber(
        private val dataSource: DataSource<CloseableReference<CloseableImage>>,
        private val context: Context,
        private val view: VectorTextView
    ) : BaseBitmapDataSubscriber() {
        
        override fun onNewResultImpl(bitmap: Bitmap?) {
            // A result for a load that was replaced or cancelled is dropped.
            if (pendingBadge[view] !== dataSource) return
            if (bitmap == null || bitmap.isRecycled) {
                onFailureImpl(dataSource)
                return
            }
            
            // The pipeline's bitmap is only valid during this callback, so a mutable copy backs
            // the drawable. setBounds is needed because setCompoundDrawables uses the drawable's
            // own bounds.
            val drawable = BitmapDrawable(context.resources, bitmap.copy(bitmap.config, true))
            drawable.setBounds(0, 0, ICON_SIZE, ICON_SIZE)
            pendingBadge.remove(view)
            view.setCompoundDrawables(drawable, null, null, null)
        }
        
        /**
         * The parameter shadows the field, so the check uses the delivered source. A stale failure
         * leaves the view alone, while a current one falls back to the chase icon.
         */
        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
            if (pendingBadge[view] !== dataSource) return
            pendingBadge.remove(view)
            applyChaseIcon(view)
        }
    }
}
