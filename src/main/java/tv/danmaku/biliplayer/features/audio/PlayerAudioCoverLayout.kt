/*
 * Shows a round audio cover over the player. show() inflates a ConstraintLayout holding a round
 * cover view and a back button, inserts it into the parent just below the controller view, and
 * loads the cover image after a short delay. The coverShown flag gates every rotation and arc
 * animation call, so they do nothing until a cover has been added. hide() runs stop() and
 * release() before removing the view and clearing the flag. setScale records a size and, while the
 * cover is shown, resizes the round view and its margins.
 */
package tv.danmaku.biliplayer.features.audio

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.AppResources.Ids
import app.player.AppResources.Layouts
import app.player.DensityUtils

class PlayerAudioCoverLayout {
    fun isCoverShown(): Boolean {
        return coverShown
    }

    private lateinit var coverRoot: ConstraintLayout
    private lateinit var roundView: AudioRoundView
    private lateinit var button: TextView
    private lateinit var exitListener: View.OnClickListener
    private var coverShown = false
    private var scale = PlayerAudioCoverLayout.Scale.SMALL

    private fun initCover(context: Context) {
        // Inflated without a parent; the root gets its layout params from the parent when show()
        // adds it.
        coverRoot = LayoutInflater.from(context).inflate(Layouts.bili_player_layout_audio_cover, null) as ConstraintLayout
        roundView = coverRoot.findViewById<View>(Ids.round) as AudioRoundView
        // Applies the current scale, so a scale set before show() takes effect here.
        updateRoundSize()
        button = coverRoot.findViewById<View>(Ids.back) as TextView
        // The listener is read at click time, so setExitListener must have been called before the
        // first click.
        button.setOnClickListener { exitListener.onClick(it) }
    }

    fun setExitListener(listener: View.OnClickListener) {
        this.exitListener = listener
    }

    // Keeps the round view square, sized by the current scale
    private fun updateRoundSize() {
        if (::roundView.isInitialized) {
            // Converts the scale's size (SMALL is 100) through DensityUtils.scaleByDensity and
            // truncates it to Int.
            roundView.layoutParams.width = getScaledSize(roundView.context, scale)
            roundView.layoutParams.height = roundView.layoutParams.width
        }
    }

    // Inserts the cover just below the controller view, once
    fun show(parent: ViewGroup, url: String) {
        val container = parent.findViewById<View>(Ids.controller_view)
        val audioCover = parent.findViewById<View>(Ids.audio_cover)
        if (container != null) {
            // An existing view with the audio_cover id means a cover is already attached, so
            // repeated calls add nothing; hide() finds the cover by the same id.
            if (audioCover == null) {
                initCover(parent.context)
                roundView.setCover(url, null)
                val index = parent.indexOfChild(container)
                // Adding at the controller's index puts the cover before it in child order, so it
                // is drawn beneath the controller.
                parent.addView(coverRoot, index)
                // Image loading waits 200 ms after the view is added.
                roundView.postDelayed({
                    roundView.loadCover()
                }, 200)
                coverShown = true
            }
        }
    }

    fun hide(parent: ViewGroup) {
        val audioCover = parent.findViewById<View>(Ids.audio_cover)
        if (audioCover != null) {
            // These run while coverShown is still true; once it is cleared they would do nothing.
            stop()
            release()
            parent.removeView(audioCover)
            coverShown = false
        }
    }

    fun pause() {
        if (coverShown) {
            roundView.startRotation()
        }
    }

    fun resume() {
        if (coverShown) {
            roundView.resumeRotation()
        }
    }

    fun start() {
        if (coverShown) {
            roundView.pauseRotation()
        }
    }

    fun stop() {
        if (coverShown) {
            roundView.cancelRotation()
        }
    }

    fun reset() {
        if (coverShown) {
            roundView.startArcAnimation()
        }
    }

    fun release() {
        if (coverShown) {
            roundView.stopArcAnimation()
        }
    }

    fun setScale(newScale: PlayerAudioCoverLayout.Scale) {
        this.scale = newScale
        // Acts only when all three views exist and the cover is shown; otherwise the scale is just
        // stored for the next show().
        if (!(!::coverRoot.isInitialized || !::roundView.isInitialized || !::button.isInitialized) && coverShown) {
            val thumbParams = roundView.layoutParams as ConstraintLayout.LayoutParams
            val buttonParams = button.layoutParams as ConstraintLayout.LayoutParams
            if (scale == PlayerAudioCoverLayout.Scale.SMALL) {
                // SMALL gives both views a top margin of 30 scaled by density; the other sizes use
                // no margin.
                val margin = DensityUtils.scaleByDensity(roundView.context, 30f).toInt()
                buttonParams.topMargin = margin
                thumbParams.topMargin = buttonParams.topMargin
            } else {
                thumbParams.topMargin = 0
                buttonParams.topMargin = 0
            }
            thumbParams.width = getScaledSize(roundView.context, newScale)
            thumbParams.height = thumbParams.width
            roundView.stopArcAnimation()
            // Requests a new layout so the changed params take effect.
            roundView.requestLayout()
        }
    }

    private fun getScaledSize(context: Context, scale: PlayerAudioCoverLayout.Scale): Int {
        return DensityUtils.scaleByDensity(context, scale.size.toFloat()).toInt()
    }

    /**
     * Each size goes through scaleByDensity in getScaledSize.
     */
    enum class Scale(val size: Int) {
        LARGE(170), MIDDLE(140), SMALL(100)
    }
}
