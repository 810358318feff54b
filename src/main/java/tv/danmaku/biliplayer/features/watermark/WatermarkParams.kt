package tv.danmaku.biliplayer.features.watermark

import android.os.Parcel
import android.os.Parcelable
import android.view.Gravity
import android.view.View

/**
 * Position and visibility of a watermark, passed between components as a Parcelable. Gravity flags
 * place it in the parent and the four margins offset it; the boolean getters decode gravity for
 * RelativeLayout rules. The parcel constructor and writeToParcel must read and write the same
 * fields in the same order, and subclasses append their own fields after these.
 */
open class WatermarkParams : Parcelable {

    /**
     * Defaults to bottom centre, so a fresh instance reports isBottom true and isTop false.
     */
    var gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
    var marginLeft: Int = 0
        /**
         * Left, right and top margins can only be set inside this class, through the parcel
         * constructor; marginBottom is publicly writable.
         */
        private set
    var marginRight: Int = 0
        private set
    var marginTop: Int = 0
        private set
    var marginBottom: Int = 0
    var visibility = View.VISIBLE

    constructor() {}
    /**
     * Read order must match writeToParcel exactly, since a Parcel carries no field names.
     */
    constructor(source: Parcel) {
        gravity = source.readInt()
        marginLeft = source.readInt()
        marginRight = source.readInt()
        marginTop = source.readInt()
        marginBottom = source.readInt()
        visibility = source.readInt()
    }

    /**
     * Zero because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(gravity)
        dest.writeInt(marginLeft)
        dest.writeInt(marginRight)
        dest.writeInt(marginTop)
        dest.writeInt(marginBottom)
        dest.writeInt(visibility)
    }

    /**
     * Each getter is true only when every bit of the flag is set in gravity, not just any overlap.
     */
    val isBottom: Boolean
        get() = gravity and Gravity.BOTTOM == Gravity.BOTTOM
    val isTop: Boolean
        get() = gravity and Gravity.TOP == Gravity.TOP
    /**
     * START and END also count, so relative gravity maps to the left and right rules.
     */
    val isLeft: Boolean
        get() = (gravity and Gravity.LEFT == Gravity.LEFT
                || gravity and Gravity.START == Gravity.START)
    val isRight: Boolean
        get() = (gravity and Gravity.RIGHT == Gravity.RIGHT
                || gravity and Gravity.END == Gravity.END)
    val isCenterHorizontal: Boolean
        get() = gravity and Gravity.CENTER_HORIZONTAL == Gravity.CENTER_HORIZONTAL
    val isCenterVertical: Boolean
        get() = gravity and Gravity.CENTER_VERTICAL == Gravity.CENTER_VERTICAL

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, where Android looks for it when unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<WatermarkParams> = object : Parcelable.Creator<WatermarkParams> {
            override fun createFromParcel(source: Parcel): WatermarkParams {
                return WatermarkParams(source)
            }

            override fun newArray(size: Int): Array<WatermarkParams?> {
                return arrayOfNulls(size)
            }
        }
    }
}
