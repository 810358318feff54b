package com.bilibili.search.api

/** How a season's episodes are laid out in its search card; value is the server's selection style. */
enum class EpisodeSelectStyle(val value: Int) {
    Grid(1),
    Horizontal(2),
    HorizontalLarge(3)
}
