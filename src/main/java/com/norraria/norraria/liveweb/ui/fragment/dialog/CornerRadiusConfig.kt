/*
 * Maps one mode number to the corners that get cornerRadius: 1 the bottom pair, 2 the left pair, 3
 * the top pair, 4 the right pair, 5 all four, and any other value none.
 */
package com.norraria.norraria.liveweb.ui.fragment.dialog

/**
 * 圆角控制类
 * @param cornerRadius 圆角半径
 * @param modeType 指定应用圆角的边，取值 1~5，5 表示四个角都有圆角
 */
class CornerRadiusConfig(
    private val cornerRadius: Int,
    private val modeType: Int
) {
    /** 是否设置了圆角 */
    fun hasRadius() = cornerRadius > 0
    fun topLeft(): Int = when (modeType) {
        2,
        3,
        5
            -> cornerRadius

        else -> 0
    }

    fun topRight(): Int = when (modeType) {
        3,
        4,
        5
            -> cornerRadius

        else -> 0
    }

    fun bottomRight(): Int = when (modeType) {
        1,
        4,
        5
            -> cornerRadius

        else -> 0
    }

    fun bottomLeft(): Int = when (modeType) {
        1,
        2,
        5
            -> cornerRadius

        else -> 0
    }

    /**
     * Each corner gives an equal x and y radius, so there are eight values ordered top-left,
     * top-right, bottom-right, bottom-left; mode 3 with radius 12 yields 12,12,12,12,0,0,0,0.
     */
    fun getCornerRadii(): FloatArray = floatArrayOf(
        topLeft().toFloat(), topLeft().toFloat(),
        topRight().toFloat(), topRight().toFloat(),
        bottomRight().toFloat(), bottomRight().toFloat(),
        bottomLeft().toFloat(), bottomLeft().toFloat()
    )
}
