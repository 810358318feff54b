/*
 * Loads the hot-topic response and the topic-news response in parallel on the io scheduler, zips
 * them into one TopicNewEntity, and on the main thread flattens it into an ordered list of typed
 * feed cards for the view. Each fetch falls back to a Null placeholder on failure, so the zip
 * still emits. A loading flag keeps overlapping loads from starting and is cleared in both the
 * success and error callbacks. The attention cache and the reused dynamic list are updated as side
 * effects of rendering.
 */
package app.player

import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.TopicNewEntity
import com.bilibili.bplus.followingcard.api.entity.cardBean.HotTopic
import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicNewTypeHeaderCard
import com.bilibili.bplus.followingcard.helper.AttentionCache
import com.bilibili.bplus.followingcard.helper.CardDeserializeHelper
import com.bilibili.bplus.followingcard.net.FollowingNetApi
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicBoolean
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func2
import rx.schedulers.Schedulers

class TopicListPresenter(mView: TopicContract.TopicListView) : BaseFeedPresenter<TopicContract.TopicListView>(mView),
        TopicContract.TopicPresenterContract {
    /**
     * Set while a load is running so a repeated loadTopicData call is ignored; both subscriber
     * callbacks clear it.
     */
    protected val loadingFlag = AtomicBoolean(false)

    /**
     * Reused across renders: cleared, then refilled with new dynamics first and history dynamics
     * after them.
     */
    private val dynamicList: ArrayList<TopicNewEntity.DynamicBean> = ArrayList()


    override fun loadTopicData() {
        if (!loadingFlag.get()) {
            loadingFlag.set(true)
            // Only a topic-news failure is passed to ErrorReporter before its placeholder replaces
            // it; a hot-topic failure is replaced silently.
            Observable.zip(Observable.fromCallable(HotTopicFetcher).onErrorResumeNext(Observable.just(HotTopic.Null())),
                    Observable.fromCallable(TopicNewFetcher).doOnError(ErrorReporter).onErrorResumeNext(Observable.just(TopicNewEntity.Null())),
                    TopicCombiner)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Action1 {
                        // The empty state is turned off before rendering, and the flag is released
                        // only after renderEntity returns.
                        mView.setEmptyState(false)
                        renderEntity(it)
                        loadingFlag.set(false)
                    }, Action1<Throwable> { ErrorPrinter.call(it); loadingFlag.set(false) })
        }
    }

    private object ErrorReporter : Action1<Throwable> {
        public override fun call(p0: Throwable?) {
            ErrorReporter2.report(p0)
        }
    }

    private object ErrorPrinter : Action1<Throwable?> {
        public override fun call(p0: Throwable?) {
            System.out.print(p0)
        }
    }

    private object HotTopicFetcher : Callable<HotTopic> {
        public override fun call(): HotTopic? = FollowingNetApi.getHotTopicWithPic2()
    }

    private object TopicNewFetcher : Callable<TopicNewEntity> {
        public override fun call(): TopicNewEntity? = FollowingNetApi.getTopicNewDetail2()
    }

    fun renderEntity(entity: TopicNewEntity) {
        if (!isViewReady()) {
            if (entity.isErrorObj) {
                mView.showEmpty()
            } else {
                AttentionCache.getInstance().updateFromAttention(entity.attentions)
                dynamicList.clear()
                if (entity.dynamicNews != null) {
                    for (dynamic in entity.dynamicNews) {
                        dynamic.isNew = true
                    }
                    dynamicList.addAll(entity.dynamicNews)
                }
                if (entity.dynamicHistory != null)
                    dynamicList.addAll(entity.dynamicHistory)
                // Counts only cards from dynamics marked new: a new dynamic with 3 cards plus a
                // history dynamic with 2 gives 3.
                var totalDiscoverCount = 0

                // the negative numbers below are card view types
                var cards = ArrayList<FollowingCard<*>>()

                if (entity.topicFollowList != null && entity.topicFollowList.isNotEmpty()) {
                    // View type -11023 carries the followed-topic list and is placed first when
                    // that list is non-empty.
                    cards.add(FollowingCard<Any>(-11023, entity.topicFollowList))
                }
                for (dynamic in dynamicList) {
                    // Dynamics without cards add nothing; each other one becomes a spacer with
                    // payload 10f, a header card, its own cards, then a footer card sharing the
                    // header's bean.
                    if (dynamic.cards != null) {
                        val cardBean = TopicNewTypeHeaderCard(
                                dynamic.topicName, dynamic.topicId, dynamic.updateNum,
                                if (dynamic.isActivity == 1) dynamic.topicLink else "")
                        cards.add(FollowingCard<Any>(-11024, 10f))
                        cards.add(FollowingCard<Any>(-11020, cardBean))
                        // Cards are parsed, flagged as topic-new cards and given a dividerFormatDp
                        // of 0.5 before being appended.
                        CardDeserializeHelper.parseCards(dynamic.cards)
                        for (card in dynamic.cards!!) {
                            card.setAsTopicNewCard()
                            card.dividerFormatDp = 0.5f
                        }
                        cards.addAll(dynamic.cards!!)
                        if (dynamic.isNew) {
                            totalDiscoverCount += dynamic.cards!!.size
                        }
                        cards.add(FollowingCard<Any>(-11021, cardBean))

                    }
                }

                if (entity.hotTopic != null) {
                    val hotTopic = entity.hotTopic
                    // The hot-topic block is added only when its list is non-empty: every entry is
                    // parsed, then a -11022 header and a -10089 card holding the whole hot topic,
                    // with its divider hidden.
                    if (!hotTopic.list.isNullOrEmpty()) {
                        for (card in hotTopic.list!!) {
                            card.parse()
                        }
                        cards.add(FollowingCard<Any>(-11022))
                        val card = FollowingCard<Any>(-10089, hotTopic)
                        card.hideDivider = true
                        cards.add(card)
                    }
                }
                // When no section produced a card the view shows its error state instead of an
                // empty list.
                if (cards.isEmpty()) {
                    mView.showError()
                } else {
                    mView.showTopics(cards, entity.topicFollowList, totalDiscoverCount)
                }
            }
        }
    }

    /**
     * Returns false only when a view is present and not attached; a null view or an attached one
     * gives true.
     */
    fun isViewReady(): Boolean {
        if (mView != null) {
            if (!mView.isViewAttached) {
                return false
            }
        }
        return true
    }

    /**
     * Marks the combined result as an error only when both responses are errors and attaches the
     * hot topic to it; for example, a failed hot topic with a good topic-news response gives
     * isErrorObj false.
     */
    private object TopicCombiner : Func2<HotTopic, TopicNewEntity, TopicNewEntity> {
        public override fun call(p0: HotTopic, p1: TopicNewEntity): TopicNewEntity {
            p1.isErrorObj = p0.isErrorObj && p1.isErrorObj
            p1.hotTopic = p0
            return p1
        }
    }
}
