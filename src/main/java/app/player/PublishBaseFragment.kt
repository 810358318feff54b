/*
 * Subclasses supply the content root, toolbar, title and intent handling. Once the activity
 * exists, the base attaches a soft keyboard watcher to the content root, with the fragment as the
 * listener for keyboard state.
 */
package app.player

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.View
import com.bilibili.bplus.following.publish.view.SoftKeyboardWatcher

abstract class PublishBaseFragment : Fragment(),
    SoftKeyboardWatcher.OnKeyboardStateListener {
    /**
     * Null until onActivityCreated has run.
     */
    var keyboardWatcher: SoftKeyboardWatcher? = null
        private set

    abstract fun getContentRoot(): View?
    abstract fun getToolbar(): Toolbar?
    abstract fun getTitle(): String
    abstract fun needsToolbar(): Boolean
    abstract fun handleIntent(intent: Intent)

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        // Attached here, once the activity and the content root exist. This fragment receives the
        // keyboard state callbacks.
        keyboardWatcher = SoftKeyboardWatcher.attach(activity, getContentRoot(), this)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
