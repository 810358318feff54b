/*
 * A placeholder page shown instead of a comment list. Each factory method stores its choice in the
 * argument bundle, and onViewCreated reads it back. A bundle holding info_str_id shows that string
 * resource. The default bundle has no such key, so the icon and text are hidden. With no arguments
 * at all, the layout stays as inflated. Acting as its own FragmentFactory, it hands the pager this
 * same instance.
 */
package com.bilibili.bangumi.ui.page.detail

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.player.ItemPagerAdapter2
import app.player.ResourceIds2
import com.bilibili.lib.ui.BaseFragment

class InvalidCommentFragment : BaseFragment(), ItemPagerAdapter2.FragmentFactory {
    private lateinit var infoText: TextView
    private lateinit var mForbidIV: ImageView

    /**
     * Returns this instance rather than a new one, so each factory yields a single fragment.
     */
    override fun createFragment(): Fragment {
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(ResourceIds2.Layout.bangumi_fragment_invalid_comment, container, false)
        infoText = root.findViewById(ResourceIds2.Id.info)
        mForbidIV = root.findViewById(ResourceIds2.Id.forbid_icon)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is set up from the arguments, which the Fragment keeps when it is recreated.
        arguments?.let {
            if (it.containsKey("info_str_id")) {
                infoText.text = infoText.context.getText(it.getInt("info_str_id"))
            } else {
                // INVISIBLE keeps the layout space of both views, so the page size does not
                // change.
                mForbidIV.visibility = View.INVISIBLE
                infoText.visibility = View.INVISIBLE
            }
        }
    }

    companion object {
        @JvmStatic
        fun newAreaInvalid(): InvalidCommentFragment {
            val fragment = InvalidCommentFragment()
            val arg = Bundle()
            arg.putInt("info_str_id", ResourceIds2.Strings.bangumi_detail_tab_comment_invalid_area)
            fragment.arguments = arg
            return fragment
        }

        @JvmStatic
        fun newEmptyInvalid(): InvalidCommentFragment {
            val fragment = InvalidCommentFragment()
            val arg = Bundle()
            arg.putInt("info_str_id", ResourceIds2.Strings.bangumi_detail_tab_comment_invalid_empty)
            fragment.arguments = arg
            return fragment
        }

        @JvmStatic
        fun newDefault(): InvalidCommentFragment {
            val fragment = InvalidCommentFragment()
            val arg = Bundle()
            // No info_str_id is put here, which is what makes onViewCreated hide the icon and
            // text.
            arg.putBoolean("is_default", true)
            fragment.arguments = arg
            return fragment
        }
    }
}
