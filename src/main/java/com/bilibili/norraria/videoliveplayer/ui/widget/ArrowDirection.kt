/*
 * Maps eight arrow placements to fixed int codes 0 to 7.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget

enum class ArrowDirection private constructor(val value: Int) {
    LEFT(0),
    RIGHT(1),
    TOP(2),
    BOTTOM(3),
    LEFT_CENTER(4),
    RIGHT_CENTER(5),
    TOP_CENTER(6),
    BOTTOM_CENTER(7);

    companion object {

        fun fromValue(value: Int): ArrowDirection {
            for (direction in ArrowDirection.values()) {
                if (value == direction.value) {
                    return direction
                }
            }
            // Any code that matches no constant falls back to LEFT; for example, 9 gives LEFT.
            return LEFT
        }
    }
}
