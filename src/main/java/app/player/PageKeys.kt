/*
 * Holds named page key strings, most shaped as prefix.page-name.0.0. Public keys can be read from
 * anywhere, but their setters are private, and no code in this object assigns them, so they keep
 * their initial values. The private keys can be reached only from inside this object.
 */
package app.player

/**
 * 页面关键字类
 * 管理页面的关键字标识
 */
object PageKeys {

    // 主页面相关
    private val myCache = "main.my-cache.0.0"
    private val myHistory = "main.my-history.0.0"

    // 推荐页面相关
    var bangumiRecommend = "pgc.bangumi-recommend.0.0"
        private set
    var cinemaRecommend = "pgc.cinema-recommend.0.0"
        private set

    var bangumiHome = "pgc.bangumi-home.0.0"
        private set

    // 点评相关页面
    private val shortReviewList = "pgc.shortreview-list.0.0"
    var rankingPgc = "pgc.ranking-pgc.0.0"
        private set
    private val longReviewList = "pgc.longreview-list.0.0"
    private val longReviewDetail = "pgc.longreview-detail.0.0"
    private val shortReviewPublish = "pgc.shortreview-publish.0.0"
    private val longReviewPublish = "pgc.longreview-publish.0.0"
    private val openReview = "pgc.openreview.0.0"

    // 点评
    private val reviewHome = "pgc.review-home.0.0"
    private val reviewRank = "pgc.review-rank.0.0"
    /**
     * This key breaks the usual shape: its third segment is picks, not 0.
     */
    private val reviewHomePicks = "pgc.review-home.picks.0"
    private val myFavorite = "main.my-favorite.0.0"
    var myFavoriteCinema = "main.my-favorite-cinema.0.0"
        private set

    var worksDetail = "pgc.works-detail.0.0"
        private set
    var pgcVideoDetail = "pgc.pgc-video-detail.0.0"
        private set
    var cinemaTab = "pgc.cinema-tab.0.0"
        private set
    var cinemaHome = "pgc.cinema-home.0.0"
        private set
    var documentaryHome = "pgc.documentary-home.0.0"
        private set
    var tvHome = "pgc.tv-home.0.0"
        private set

    // 追番相关
    var myBangumiIndex = "pgc.my-bangumi.0.0"
        /**
         * myBangumiIndex holds the same string as myBangumi, so a key compared against either one
         * matches both.
         */
        private set

    // H5 Activity
    var h5Activity = "activity.h5.0.0"
        private set

    // 番剧页相关
    var bangumiIndex = "pgc.bangumi-index.0.0"
        private set
    var bangumiSearch = "pgc.bangumi-search.0.0"
        private set
    var cinemaSearch = "pgc.cinema-search.0.0"
        private set

    // 用户中心
    var memberIndex = "main.member-index.0.0"
        private set

    // 追番页面
    var myBangumi = "pgc.my-bangumi.0.0"
        private set

    // 电影相关
    var movieHome = "pgc.movie-home.0.0"
        private set
    private val movieIndex = "pgc.movie-index.0.0"

    // 电视剧相关
    private val tvIndex = "pgc.tv-index.0.0"

    // 纪录片相关
    private val documentaryIndex = "pgc.documentary-index.0.0"

    // GC首页
    var gcHome = "pgc.gc-home.0.0"
        private set

    // 时间线
    var bangumiTimeline = "pgc.bangumi-timeline.0.0"
        private set

    var bangumiTab = "pgc.bangumi-tab.0.0"
        private set

    // 默认值
    var defaultValue = "default-value"
        /**
         * This is the only key that does not follow the dotted prefix.page.0.0 shape.
         */
        private set
}
