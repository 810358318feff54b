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
     * Null until onActivityCreated attaches the watcher.
     */
    var helper: SoftKeyboardWatcher? = null
        private set

    abstract val contentView: View?
    abstract val toolbar: Toolbar?
    abstract val title: String
    abstract val isNeedToolbar: Boolean
    abstract fun handleIntent(intent: Intent)

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        // Attached here, once the activity and contentView exist. This fragment receives the
        // keyboard state callbacks.
        helper = SoftKeyboardWatcher.attach(activity, contentView, this)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
