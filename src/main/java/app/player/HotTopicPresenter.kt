/*
 * Loads a hot topic's header and its cards page by page, and pushes both to the view. Card pages
 * are fetched on an IO thread using a cursor. lastDynamicId is 0 for the first page and afterwards
 * holds the last card's dynamicId. The loading and hasMore flags stop overlapping requests and
 * requests after the last page. The header result is posted through the OrderedTaskRunner under
 * slot pageSize, while each card load marks slot pageNum complete. reset clears all paging state
 * for a fresh load.
 */
package app.player

import android.content.Context
import com.bilibili.bplus.following.help.PlayParamsHelper
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.FollowingInfo
import com.bilibili.bplus.followingcard.api.entity.cardBean.HotTopic
import com.bilibili.bplus.followingcard.helper.CardDeserializeHelper
import com.bilibili.bplus.followingcard.helper.OrderedTaskRunner
import com.bilibili.bplus.followingcard.net.FollowingNetApi
import java.util.concurrent.atomic.AtomicBoolean
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class HotTopicPresenter(view: HotTopicContract.View?) : BaseFeedPresenter<HotTopicContract.View>(view),
    HotTopicContract.Presenter {
  /**
   * 卡片列表请求在 pager 中的任务序号
   */
  private val pageNum = 0
  /**
   * Paging cursor; 0 means the next request is for the first page.
   */
  protected var lastDynamicId: Long
  private val pageSize = 2
  /**
   * Slot order given to the runner: the card slot (0) first, then the topic slot (2).
   */
  private val taskOrder = intArrayOf(pageNum, pageSize)
  val pager = OrderedTaskRunner(taskOrder)
  protected val loading = AtomicBoolean(false)
  protected val hasMore = AtomicBoolean(true)

  init {
    originTextRef = true
    lastDynamicId = 0
  }

  fun reset() {
    pager.reset()
    loading.set(false)
    hasMore.set(true)
    lastDynamicId = 0
  }

  fun loadHotTopics(context: Context) {
    // Drops the call while a request is in flight or after the server reported no more pages;
    // loading is cleared only in onAfter.
    if (loading.get() || !hasMore.get()) {
      return
    }
    loading.set(true)
    Observable.fromCallable {
      val quality = FollowingRouteHelper.getFlag(context)
      // Sends 1 for the first page (cursor 0) and 0 otherwise, along with the cursor itself.
      FollowingNetApi.getHotFollowingInfo(mView.topicId, PlayParamsHelper.buildPlayParams(quality), if (lastDynamicId == (0L)) 1 else 0, lastDynamicId)
    }.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : ApiSubscriber<FollowingInfo>(mView) {
          override fun onSuccess(data: FollowingInfo) {
            val followingCards = arrayListOf<FollowingCard<Any?>>()
            if (data.cards != null) {
              CardDeserializeHelper.parseCards(data.cards)
              followingCards.addAll(data.cards!!)
              followingCards.forEach {
                it.setAsTopicCard()
              }
            }
            // Zero cards on the first page shows the error view; an empty later page still goes to
            // showCards with isRefresh false.
            if (lastDynamicId == 0L && followingCards.size == 0) {
              // 空页面
              mView.showError()
            } else {
              mView.showCards(lastDynamicId == 0L, followingCards)
              // 记录页码信息
              val lastCard = data.cards?.lastOrNull()

              lastDynamicId = lastCard?.dynamicId ?: 0L
              // A hasMore of 0 blocks further loads until reset and appends the no-more card.
              if (data.hasMore == 0) {
                hasMore.set(false)
                mView.addNoMoreCard()
              }
            }
          }

          override fun onFailure(throwable: Throwable) {
            super.onFailure(throwable)
            // A failure on the first page shows the empty view; failures on later pages get only
            // the base handling.
            if (lastDynamicId == 0L) {
              mView.showEmpty()
            }
          }

          override fun onBefore() {
            super.onBefore()
            // Based on the cursor at subscribe time, the first page hides the loading indicator
            // and later pages show it.
            if (lastDynamicId == 0L) {
              hideLoading()
            } else {
              showLoading()
            }
          }

          override fun onAfter() {
            super.onAfter()
            loading.set(false)
            // Clears the in-flight flag and marks the card slot complete on the runner.
            pager.complete(pageNum, true)
          }
        })
  }

  fun requestHotTopic() {
    FollowingNetApi.loadHotTopicWithPic(HotTopicCallback())
  }


  inner class HotTopicCallback : ApiResponseCallback<HotTopic?>() {
    override fun onSuccess(newData: HotTopic?) {
      // Handling of the topic is deferred through the runner under the topic slot instead of
      // running at once.
      pager.postTask(pageSize, Runnable { handleTopic(newData) })
    }

    override fun onError(t: Throwable) {
      // On error the topic slot is marked complete without posting a task, so showHotTopic is not
      // called.
      pager.complete(pageSize, true)
    }

    override fun isCanceled(): Boolean {
      return mView == null || mView.isViewAttached
    }

    private fun handleTopic(newData: HotTopic?) {
      // Each list item is parsed before the view sees the topic; a null topic or list still
      // reaches showHotTopic.
      if (newData?.list != null) {
        for (item in newData.list!!) {
          item.parse()
        }
      }
      mView.showHotTopic(newData)
    }
  }
}
