/*
 * Holds string identifiers for page sources: public mutable ones for home and tab pages, and
 * private constants for tab kinds.
 */
package app.player

/**
 * 页面来源标识
 */
class HomeFlowConfig {

    companion object {

        /**
         * These are var, so any caller can overwrite them at runtime, and later readers see the
         * new value.
         */
        var bangumiHome: String = "bangumi-home"

        var bangumiTab: String = "bangumi-tab"

        /**
         * 即将更新
         */
        private const val upcomingTab: String = "upcoming"
        /**
         * 排行
         */
        private const val rankingTab: String = "ranking"
        /**
         * 运营
         */
        private const val operationTab: String = "operation"
        private const val sugTab: String = "sug"

        var cinemaTab: String = "cinema-tab"
        var cinemaHome: String = "cinema-home"
        var documentaryHome: String = "documentary-home"
        var tvHome: String = "tv-home"
        var movieHome: String = "movie-home"

        var gcHome: String = "gc-home"
    }
}
