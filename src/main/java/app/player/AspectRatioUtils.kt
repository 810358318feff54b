package app.player

/**
 * The height of a 16:9 player that fills the screen's short side: 1080 x 1920 gives 607.
 */
object AspectRatioUtils {

    @JvmStatic
    fun computeScaledSize(width: Int, height: Int): Int {
        return Math.min(width, height) * 9 / 16
    }
}
