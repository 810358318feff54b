/*
 * Holds a fixed list of cover sizes, filled once on first access. The entries fall into three
 * groups, and each group shares one width-to-height ratio: 16:9, 13:10 and about 2.7:1.
 */
package app.player

import android.graphics.Point

import kotlin.jvm.JvmField

object CoverSizes {
    @JvmField val sizes: MutableList<Point> = arrayListOf()
    init {
        sizes.add(Point(160, 90))
        sizes.add(Point(320, 180))
        sizes.add(Point(480, 270))
        sizes.add(Point(640, 360))

        sizes.add(Point(130, 100))
        sizes.add(Point(260, 200))
        sizes.add(Point(390, 300))

        sizes.add(Point(270, 100))
        sizes.add(Point(540, 200))
        sizes.add(Point(720, 267))
        sizes.add(Point(1080, 400))
    }


}
