/*
 * Shows a neuron redirect configuration: its uuid in a text view and its proxies as a vertical
 * list. `onCreateView` reads the config from the arguments and looks up both views.
 * `onViewCreated` then fills them, so the config and view fields must be set before binding runs.
 * When no config was passed, the inflated layout is left unfilled.
 */
package tv.danmaku.bili.report.platform.neuron.redirect

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bilibili.lib.neuron.model.config.RedirectConfig
import com.bilibili.lib.ui.BaseFragment
import tv.danmaku.bili.AppResources
import tv.danmaku.bili.widget.RecyclerView

class RedirectConfigFragment : BaseFragment() {
    private var config: RedirectConfig? = null
    private var uuidText: TextView? = null
    private var proxyList: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The config comes only from the fragment arguments under this key, and is null when there
        // are no arguments or the key is absent.
        config = arguments?.getParcelable("tv.danmaku.bili.report.platform.neuron.redirect.BUNDLE_KEY_REDIRECT_CONFIG")
        val v = inflater.inflate(AppResources.LayoutRes2.bili_app_fragment_neuron_redirect, container, false)
        uuidText = v.findViewById(AppResources.AppId.tv_uuid)
        proxyList = v.findViewById(AppResources.AppId.rv_proxy)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The whole binding is skipped when config is null, so the uuid text and the list keep
        // their layout defaults.
        config?.let {
            uuidText?.text = it.uuid
            proxyList?.layoutManager = LinearLayoutManager(context)
            // The adapter is given the config's proxy list as is; it holds the list but does not
            // copy it.
            val proxyAdapter = RedirectProxyAdapter(it.proxy!!)
            proxyList?.adapter = proxyAdapter
        }
    }
}
