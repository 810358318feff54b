package com.bilibili.search.eastereggs

import android.app.Dialog
import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView
import com.bilibili.search.api.SearchResultAll
import com.bilibili.search.prefetch.SearchEasterEggHelper

/**
 * The search's easter egg: a result that names one (its id) shows the egg's picture, downloaded
 * ahead by SearchEasterEggHelper, over the results until it is tapped or the results go; an egg
 * closed by a tap shows no more, and each showing is counted.
 */
object EasterEggs {
    private var shown: Dialog? = null

    fun show(context: Context, query: String, result: SearchResultAll) {
        val id = result.easterEgg?.id ?: return
        if (SearchEasterEggHelper.isClosed(id)) return
        val item = SearchEasterEggHelper.findItemById(context, id) ?: return
        val picture = BitmapFactory.decodeFile(item.path) ?: return
        dismiss()
        val dialog = Dialog(context)
        val image = ImageView(context)
        image.contentDescription = item.name ?: query
        image.setImageBitmap(picture)
        image.setOnClickListener {
            SearchEasterEggHelper.setClosed(id)
            dismiss()
        }
        dialog.setContentView(image)
        dialog.show()
        shown = dialog
        SearchEasterEggHelper.incrementShownCount(id)
    }

    fun dismiss() {
        shown?.dismiss()
        shown = null
    }
}
