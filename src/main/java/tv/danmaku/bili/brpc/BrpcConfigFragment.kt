/*
 * Builds a debug settings screen of switches, buttons and text fields. onCreateView inflates the
 * layout and binds every control into the lateinit fields, then onViewCreated logs an error and
 * turns all of them off, so the screen shows but cannot be used. setSwitchesEnabled covers the
 * three top switches and hands the rest to setTestControlsEnabled. Both setters touch the lateinit
 * fields, so they must run only after onCreateView.
 */
package tv.danmaku.bili.brpc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import com.bilibili.base.BiliContext
import com.bilibili.base.PreferenceStore
import com.bilibili.lib.ui.BaseFragment
import tv.danmaku.android.log.BLog
import tv.danmaku.bili.AppResources

class BrpcConfigFragment : BaseFragment() {

    private val logTag = "brpc.config"

    /**
     * The !! throws a NullPointerException when the fragment is constructed before BiliContext has
     * an application.
     */
    private val application = BiliContext.getApplication()!!
    private val configStore = PreferenceStore(application)

    private lateinit var toolEnable: Switch
    private lateinit var brpcEnable: Switch
    private lateinit var brpcDowngrade: Switch
    private lateinit var testSuggest: Button
    private lateinit var testSuggestKeyword: EditText
    private lateinit var testRegion: Button
    private lateinit var testSuggestNonExist: Button
    private lateinit var testMalformed: Button
    private lateinit var testCount: EditText
    private lateinit var testSync: Switch

    private var maxSuggestKeywordLength = 20

    private var defaultEnabled = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        val v = inflater.inflate(AppResources.LayoutRes2.bili_app_fragment_brpc_config, container, false)
        // Each cast throws a ClassCastException if the layout puts a different widget type under
        // that id.
        toolEnable = v.findViewById(AppResources.AppId.tool_enable) as Switch
        brpcEnable = v.findViewById(AppResources.AppId.brpc_enable) as Switch
        brpcDowngrade = v.findViewById(AppResources.AppId.brpc_downgrade) as Switch
        testSuggest = v.findViewById(AppResources.AppId.test_suggest) as Button
        testSuggestKeyword = v.findViewById(AppResources.AppId.test_suggest_keyword) as EditText
        testRegion = v.findViewById(AppResources.AppId.test_region) as Button
        testSuggestNonExist = v.findViewById(AppResources.AppId.test_suggest_nonexist) as Button
        testMalformed = v.findViewById(AppResources.AppId.test_suggest_malformed) as Button
        testCount = v.findViewById(AppResources.AppId.test_count) as EditText
        testSync = v.findViewById(AppResources.AppId.brpc_test_sync) as Switch
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is logged at error level on every view creation, and the call after it disables
        // every control.
        BLog.e(logTag, "Brpc debug tool is for debug build only.")
        setSwitchesEnabled(false)
    }

    /**
     * Drives all ten controls: the three top switches here and the seven test controls through
     * setTestControlsEnabled.
     */
    fun setSwitchesEnabled(enabled: Boolean) {
        toolEnable.isEnabled = enabled
        brpcEnable.isEnabled = enabled
        brpcDowngrade.isEnabled = enabled
        setTestControlsEnabled(enabled)
    }

    /**
     * Only the test controls change; the three top switches keep their current state.
     */
    fun setTestControlsEnabled(enabled: Boolean) {
        testSuggest.isEnabled = enabled
        testSuggestKeyword.isEnabled = enabled
        testRegion.isEnabled = enabled
        testSuggestNonExist.isEnabled = enabled
        testMalformed.isEnabled = enabled
        testCount.isEnabled = enabled
        testSync.isEnabled = enabled
    }
}
