/*
 * Renders the search entry row and opens the vertical search page with a shared-element
 * transition. Taps on the row or on the search bar feed one Observable, throttled to the first tap
 * per 700 ms. Each tap that gets through calls showSearchTransition, which acts only while the
 * static firstShow flag is true and then clears it. The flag is shared by every instance, and
 * nothing in this class sets it back to true. The position passed at construction controls the
 * divider.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.trace.util.FollowingTracePageTab;
import com.bilibili.bplus.followingcard.trace.util.FollowingTraceStatus;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * Describe:
 * 搜索入口
 */
public class SearchTitleCardBinder extends BaseCardDelegate<Void> {

  //用于展示转场动画
  public static boolean firstShow = true;

  /**
   * Index supplied by the creator; only position 0 shows the divider.
   */
  private final int position;

  public SearchTitleCardBinder(@NonNull Context host, int position) {
    super(host);
    this.position = position;
  }

  @NonNull
  @Override
  protected CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<Void>> data) {
    CardViewHolder holder = CardViewHolder.create(context, parent, FollowingCardR.FollowingLayout.item_following_card_search_title);
    // In RxJava 1, OnSubscribe extends Action1, so passing it to subscribe below makes it the
    // onNext action. The emitted null arrives as its unused parameter, and each emission that gets
    // through calls showSearchTransition.
    Observable
            .OnSubscribe subscribe = (Observable.OnSubscribe<Void>) subscriber -> showSearchTransition(holder);
    // This callback runs when subscribe is called, installing both click listeners then; each
    // click emits one null.
    Observable.create(subscriber -> {
      holder.itemView.setOnClickListener(view -> {
        subscriber.onNext(null);
      });
      holder.setOnClick(FollowingCardR.FollowingId.search_bar, view -> {
        subscriber.onNext(null);
      });
    })
            .throttleFirst(700, TimeUnit.MILLISECONDS)
            .subscribe(subscribe);
    return holder;
  }

  /**
   * 仅在 firstShow 为 true 时打开搜索，搜索栏与转场布局作为两个共享元素
   *
   * @param holder
   */
  private void showSearchTransition(CardViewHolder holder) {
    // The flag is cleared before search opens, so later taps do nothing until something outside
    // this class resets it.
    if (firstShow) {
      firstShow = false;

      // Each pair holds a view and its transition name string, taken from resources.
      Pair2<View, String> barShareElement = new Pair2<>(holder.findView(FollowingCardR.FollowingId.search_bar),
              context.getString(FollowingCardR.string.search_bar));

      Pair2<View, String> layoutShareElement = new Pair2<>(holder.findView(FollowingCardR.FollowingId.transition_layout),
              context.getString(FollowingCardR.string.search_layout));

      // The bar comes first in the array and the transition layout second.
      CardRouter.openVerticalSearch(context, new Pair2[]{barShareElement, layoutShareElement});
      // The search_click event is reported only when search is actually opened.
      FollowingTraceReporter
              .reportDynamicEvent(
                      FollowDynamicEvent.Builder
                              .eventId("search_click")
                              .pageTab(FollowingTracePageTab.INSTANCE.getPageTab())
                              .status(FollowingTraceStatus.INSTANCE.getTraceLoginStatus())
                              .build());
    }
  }

  @Override
  protected void onBindViewHolder(FollowingCard<Void> item, @NonNull CardViewHolder viewHolder, @NonNull List<Object> payloads) {
    // The divider is visible only for position 0 and hidden for every other position.
    viewHolder.setVisible(FollowingCardR.FollowingId.divider, position == 0);
  }
}
