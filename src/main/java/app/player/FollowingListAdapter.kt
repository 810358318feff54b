package app.player

import com.bilibili.bplus.following.help.CardOrderHelper
import com.bilibili.bplus.followingcard.api.entity.FollowingCard

class FollowingListAdapter(cardContext: FollowingCardFragment?, list: List<FollowingCard<Any>?>?, isInitial: Boolean) : HotTopicAdapter(cardContext, list, isInitial) {
  private val showLoginPicture = isInitial

  init {
    // The filter is built from cardIds, so reloadCards may only place card types listed there.
    hotCardTypeFilter = CardOrderHelper(cardIds)
    // Here, not in onAttachContext: that runs in the base constructor, before showLoginPicture is set.
    if (showLoginPicture) {
      // The login picture holder exists only when showLoginPicture is set, and reloadCards
      // places a -11026 card only then.
      addDelegate(-11026, LoginPictureAdapter(cardContext))
    }
  }

  override fun onAttachContext(cardContext: FollowingCardFragment?) {
    initCardTypes(cardContext, 29)
    registerCardHolders(cardContext, 29)
    addDelegate(-11027, EmptyPageDelegate(cardContext, AppResources8.ViewIds.fl_container))
    addDelegate(-11025, ErrorPageDelegate(cardContext, AppResources8.ViewIds.fl_container))
    addDelegate(-11009, CommonFooterAdapter(cardContext))
  }

  fun reloadCards() {
    if (showLoginPicture) {
      hotCardTypeFilter.placeCard(FollowingCard<Any>(-11026), this)
    }
  }

  override fun getItemCount(): Int {
    // A null list counts as zero items.
    return mediaList?.size ?: 0
  }

  companion object {
    val cardIds = intArrayOf(-11026, -10089)
  }

}
