/*
 * Shows an error page inside a toolbar fragment, with a fixed title and an optional message. The
 * caller must assign errorMessage before the view is created, since it is read only in
 * onViewCreated. A null message leaves the layout's own text in place.
 */
package com.bilibili.music.app.ui.contribute

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.PageAnnotation
import app.player.R
import com.bilibili.opd.app.bizcommon.context.KFCToolbarFragment

@PageAnnotation("ContributionError")
internal class ContributionErrorFragment : KFCToolbarFragment() {

    @JvmField
    var errorMessage: String? = null

    /**
     * Resolved on first access and cached from then on. It is read only in onViewCreated, after
     * the fragment's view exists.
     */
    private val errorTv by lazy {
        view?.findViewById(R.id.tv_error) as TextView?
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Toolbar styling and setup run at attach, before the content view is created.
        setShowToolbarShadow(false)
        setupToolbar()
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?): View {
        val view = inflater.inflate(R.layout.music_fragment_contribution_error,
                container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(R.string.music_contribution_error_title))
        errorMessage?.let {
            errorTv?.text = it
        }
    }
}
