/*
 * Hosts the audio player screen in a fragment and passes its lifecycle, key, back and focus events
 * to a chain of adapters whose root is an AudioScreenController. setPlayer must run before the
 * view is created. onViewCreated then builds the chain once and binds it to this fragment, the
 * player and the controller view. Later callbacks only reach the root adapter, and do nothing
 * while no chain exists.
 */
package app.player

import android.content.res.Configuration
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bilibili.lib.ui.BaseFragment
import com.bilibili.multitypeplayer.player.audio.AudioPlayer
import com.bilibili.multitypeplayer.player.audio.features.controller.AudioControllerSwitcher
import com.bilibili.multitypeplayer.player.audio.features.gesture.SeekGestureController
import com.bilibili.multitypeplayer.player.audio.features.options.OptionsPopupFeature

class AudioPlayerFragment: BaseFragment() {

    private var audioView: ControllerViewFinder? = null
    private var rootAdapter: AudioScreenController? = null
    private var player: AudioPlayer? = null
    private var controller: AudioControllerSwitcher? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here so the finder exists before onCreateView asks it to inflate the root view;
        // if it were null, onCreateView would return null.
        audioView = ControllerViewFinder(context, R.layout.music_player_view_new, R.id.controller_group)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return audioView?.inflateRootView(container)
    }

    @RequiresApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val finder = audioView
        val p = player
        // Nothing is wired unless setPlayer ran before this point: without a player, no controller
        // or chain is set up and the screen is not kept on.
        if (finder != null && p != null) {
            controller = AudioControllerSwitcher(this, finder, p)

            // The chain is built only once per fragment instance; when the view is recreated, the
            // existing root is bound again instead of building a new one.
            if (rootAdapter == null) {
                val chain = AudioAdapterChain.getBuilder()
                        .appendAdapter(AudioScreenController())
                        .appendAdapter(AudioEmptyPresenter())
                        .appendAdapter(AudioTipsFragment())
                        .appendAdapter(AudioLikeController())
                        .appendAdapter(AudioControllerPadding())
                        .appendAdapter(AudioQualityFeature())
                        .appendAdapter(OrientationController())
                        .appendAdapter(NotSupportedFeature())
                        .appendAdapter(SeekGestureController())
                        .appendAdapter(PlayerToastFeature())
                        .appendAdapter(AudioCoverPresenter())
                        .appendAdapter(FreeStreamToastFeature())
                        .appendAdapter(OptionsPopupFeature())
                        .appendAdapter(SleepModeController2())
                        .build()
                // AudioScreenController was appended first, so build returns it as the root and
                // this cast holds.
                rootAdapter = chain as AudioScreenController
            }
            // Binding comes before onViewCreated so the player and controller view are already set
            // when the root receives onViewCreated.
            rootAdapter?.bindFragment(this, p, finder)
            rootAdapter?.onViewCreated(view, savedInstanceState)
            rootAdapter?.setController(controller)
            view.keepScreenOn = true
        }
    }

    override fun onStart() {
        super.onStart()
        rootAdapter?.onActivityStart()
    }

    override fun onResume() {
        super.onResume()
        rootAdapter?.onActivityPause()
    }

    override fun onPause() {
        super.onPause()
        rootAdapter?.onActivityResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        rootAdapter?.onActivitySaveInstanceState(outState)
    }

    override fun onStop() {
        super.onStop()
        rootAdapter?.beforeActivityFinish()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The chain hears about activity creation before the superclass call, unlike onStart,
        // where super runs first.
        rootAdapter?.onActivityCreate(savedInstanceState)
        super.onActivityCreated(savedInstanceState)
    }

    fun setPanelVisible(visible: Boolean) {
        // Panel visibility reaches the adapters as a window-focus change.
        rootAdapter?.onWindowFocusChanged(visible)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        rootAdapter?.onConfigurationChanged(newConfig)
        super.onConfigurationChanged(newConfig)
    }

    fun setPlayer(player: AudioPlayer) {
        this.player = player
    }

    fun handleKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return rootAdapter?.onKeyUp(keyCode, event) ?: false
    }

    fun handleKeyUp(keyCode: Int, event: KeyEvent): Boolean? {
        return rootAdapter?.onKeyDown(keyCode, event) ?: false
    }

    override fun onDestroyView() {
        // The player is released before the adapters are told the view is gone; the chain itself
        // is kept for the next onViewCreated.
        player?.release()
        rootAdapter?.onViewDestroyed()
        super.onDestroyView()
    }

    override fun onDestroy() {
        rootAdapter?.onActivityDestroy()
        super.onDestroy()
    }

    fun handleBackPressed() : Boolean{
        // Returns false when no chain has been built, leaving the back press to the caller.
        return rootAdapter?.onBackPressed() ?: false
    }


}
