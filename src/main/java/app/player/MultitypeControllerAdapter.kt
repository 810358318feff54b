/*
 * Routes play-state changes: when a pause arrives and the base canPlay is false, it dispatches
 * event 1043; otherwise the base handler runs. Its own canPlay always returns true.
 */
package app.player

class MultitypeControllerAdapter : NormalVideoPlayHandler() {

    override fun onPlayStateChanged(playWhenReady: Boolean) {
        if (!playWhenReady && !super.canPlay()) {
            mPlayerController.dispatchPlayerEvent(1043)
        } else {
            super.onPlayStateChanged(playWhenReady)
        }
    }

    override fun canPlay(): Boolean {
        return true
    }
}
