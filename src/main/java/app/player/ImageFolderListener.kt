/*
 * Callback for the start and end of folder loading, and for a folder chosen by index.
 */
package app.player

import com.bilibili.upper.contribute.picker.bean.ImageFolder

interface ImageFolderListener {
    fun onLoadStart()
    fun onFolderSelected(index: Int, imageFolder: ImageFolder)
    fun onLoadFinish()
}
