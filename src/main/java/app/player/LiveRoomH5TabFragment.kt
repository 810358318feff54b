/*
 * Hosts a hybrid web tab. When an activity result for request code 273 comes back RESULT_OK, it
 * schedules EventNotifier. Its companion builds instances with url, title and instance id in the
 * arguments.
 */
package app.player

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.norraria.norraria.liveweb.ui.fragment.LiveHybridBaseFragment

import kotlin.jvm.JvmStatic

import tv.danmaku.android.log.BLog

class LiveRoomH5TabFragment : LiveHybridBaseFragment() {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        BLog.i("LiveRoomH5TabFragmentV3", "onActivityResult(); requestCode=$requestCode, resultCode=$resultCode")
        super.onActivityResult(requestCode, resultCode, data)
        // super runs first so the base class still sees every result. Only code 273 with RESULT_OK
        // schedules EventNotifier, with a delay argument of 600.
        if (requestCode == 273
                && resultCode == Activity.RESULT_OK) {
            HandlerFactory.postDelayed(0, EventNotifier, 600)
        }
    }

    companion object LiveRoomH5TabFactory{
        @JvmStatic
        fun newInstance(url:String, title: String, instanceId: Int): LiveRoomH5TabFragment {
            val fragment = LiveRoomH5TabFragment()
            Bundle().let {
                it.putString("url",url)
                it.putInt("arg_instance_id", instanceId)
                it.putString("arg_title", title)
                fragment.arguments = it
            }
            return fragment
        }
    }
}
