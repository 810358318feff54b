/*
 * Callbacks for image viewer page changes and for image scale or move events.
 */
package com.bilibili.lib.fasthybrid.uimodule.imageviewer

interface ImageViewerListener {
    fun onPageChanged(position: Int)
    fun onImageScaled(x: Int, y: Int)
    fun onImageMoved(x: Int, y: Int)

}
