package com.norraria.norraria.liveweb.widget

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

/**
 * A small dialog with a spinning progress bar, which a live web page shows and hides while it
 * works.
 */
class LoadingFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ProgressBar(inflater.context)
    }

    object LoadingFragmentFactory {
        fun create(): LoadingFragment = LoadingFragment()
    }
}
