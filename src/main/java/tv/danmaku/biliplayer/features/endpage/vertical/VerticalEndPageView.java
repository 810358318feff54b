/*
 * Builds and drives the end-of-video panel for vertical fullscreen playback: an author header with
 * action buttons, a scrolling charge-rank strip and a two-column grid of related videos. The
 * layout is inflated once in the constructor; the host then pushes state through updateItem and
 * setItems, and attachTo places the panel in a container. Author info and charge ranks are only
 * stored by updateItem, so they appear on the next attachTo. Button clicks become integer menu
 * keys for the menu listener, and scroll stops or header toggles report one grid item to the video
 * scroll listener.
 */
package tv.danmaku.biliplayer.features.endpage.vertical;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import app.player.BlockedKeywordRecord;
import app.player.CallbackHolder;
import app.player.DensityUtils8;
import app.player.HorizontalEndpageView;
import app.R;

import com.bilibili.comm.charge.api.ChargeRankResult;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.ui.CircleImageView;
import com.bilibili.relation.widget.FollowButton;

import java.util.List;

import tv.danmaku.bili.widget.RecyclerView;
import tv.danmaku.biliplayer.api.model.InteractNode;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.features.endpage.AutoScrollFrameLayout;
import tv.danmaku.biliplayer.features.endpage.BiliVideoDetailEndpage;
import tv.danmaku.biliplayer.features.endpage.EndPageHelper;
import tv.danmaku.biliplayer.features.endpage.EndPageView;
import tv.danmaku.biliplayer.features.endpage.ScreenModeEndPageView;

public class VerticalEndPageView implements View.OnClickListener, ScreenModeEndPageView<BiliVideoDetailEndpage> {

  private HorizontalEndpageView.EndpageAdapter mAdapter;
  private RecyclerView mRNRecyclerView;
  /**
   * Holds a GridLayoutManager with two columns, typed as its LinearLayoutManager base so the
   * visible-position lookups can be used.
   */
  private LinearLayoutManager mGridLayoutManager;
  private ViewGroup mRootView;
  private TextView mCoinText;
  private CircleImageView mAvatarView;
  private TextView mNameText;
  private TextView mReplayHint;
  private TextView mFavoriteText;
  private TextView mRecommendText;
  private TextView mDislikeText;
  private AutoScrollFrameLayout mChargeRankLayout;
  private View mChargeLabel;
  private TextView mCountdownCancel;
  /**
   * Stored by setAuthorInfo and applied only when bindAuthor runs during attachTo, so changes made
   * while the panel is attached are not shown until it is attached again.
   */
  private String mAuthorAvatar;
  private String mAuthorName;
  private View mChargeButton;
  private EndPageView.VideoClickListener<BiliVideoDetailEndpage> mVideoClickListener;
  private EndPageView.MenuClickListener mMenuClickListener;
  private EndPageView.DismissListener mDismissListener;
  /**
   * Kept so showChargeLayout can check on attach whether any ranks arrived before the panel was
   * shown.
   */
  private ChargeRankResult mChargeRankResult;
  private EndPageVerticalScreenTopLayout mTopLayout;
  private FollowButton mFollowButton;
  private EndPageView.VideoScrollListener<BiliVideoDetailEndpage> mVideoScrollListener;

  public VerticalEndPageView(Context context) {
    initViews(context);
  }

  @Override
  public PlayerScreenMode getScreenMode() {
    return PlayerScreenMode.VERTICAL_FULLSCREEN;
  }

  @Override
  public void setOnMenuClickListener(EndPageView.MenuClickListener listener) {
    mMenuClickListener = listener;
  }

  @Override
  public void setOnVideoClickListener(EndPageView.VideoClickListener<BiliVideoDetailEndpage> listener) {
    mVideoClickListener = listener;
  }

  @Override
  public void setOnDismissListener(EndPageView.DismissListener listener) {
    mDismissListener = listener;
  }

  @Override
  public void setOnVideoScrollListener(EndPageView.VideoScrollListener<BiliVideoDetailEndpage> listener) {
    mVideoScrollListener = listener;
  }

  /**
   * Removes the root from any current parent first, because a View that still has a parent cannot
   * be added to another ViewGroup.
   */
  @Override
  public void attachTo(ViewGroup container) {
    // remove parent
    ViewParent viewParent = mRootView.getParent();
    if (viewParent instanceof ViewGroup) {
      ((ViewGroup) viewParent).removeView(mRootView);
    }
    // remove from container
    if (container.indexOfChild(mRootView) >= 0) {
      container.removeView(mRootView);
    }
    // add to container
    container.addView(mRootView);
    // Author and charge data are bound here rather than when they arrive, so updateItem keys 8 and
    // 9 must come before this call to take effect.
    bindAuthor();
    showChargeLayout();
    // Posted to run after the current message, so the grid has a chance to lay out its children
    // before visible positions are read; run at once, the lookups could find no view and report
    // nothing.
    container.post(this::notifyVideoScroll);
  }

  /**
   * Tells the dismiss listener first, then detaches the root whatever the flag is, so both true
   * and false remove the panel from the screen.
   */
  @Override
  public void setShown(boolean shown) {
    if (mDismissListener != null) {
      mDismissListener.onDismiss(this, shown);
    }
    // remove from parent
    ViewParent viewParent = mRootView.getParent();
    if (viewParent instanceof ViewGroup) {
      ((ViewGroup) viewParent).removeView(mRootView);
    }
  }

  /**
   * Maps each button to a menu key; -1 stands for no menu action, which is how the back button
   * only dismisses without notifying the menu listener.
   */
  @Override
  public void onClick(View v) {
    int resId = v.getId();
    int menuKey = -1;
    if (resId == R.id.back) {
      setShown(true);
    } else if (resId == R.id.avatar) {
      menuKey = 8;
    } else if (resId == R.id.replay) {
      // Replay also cancels the pending autoplay view state: the cancel button is hidden and the
      // autoplay hint text is cleared before the key is sent.
      mCountdownCancel.setVisibility(View.GONE);
      mReplayHint.setText(null);
      menuKey = 1;
    } else if (resId == R.id.charge) {
      menuKey = 3;
    } else if (resId == R.id.share) {
      menuKey = 4;
    } else if (resId == R.id.coin) {
      menuKey = 5;
    } else if (resId == R.id.favorite) {
      menuKey = 6;
    } else if (resId == R.id.recommend) {
      menuKey = 7;
    } else if (resId == R.id.dislike) {
      menuKey = 10;
    } else if (resId == R.id.related_countdown_cancel) {
      menuKey = 11;
    }

    if (menuKey >= 0) {
      if (mMenuClickListener != null) {
        mMenuClickListener.onClick(this, menuKey);
      }
    }
  }

  /**
   * Routes each key to one setter; keys not listed, and values of the wrong type for keys 8, 9 and
   * 11, are ignored, while the Boolean keys treat null or any non-Boolean as false.
   */
  @Override
  public void updateItem(int key, Object value) {
    if (key == 2) {
      setFollowState(value);
    } else if (key == 3) {
      setChargeVisible(Boolean.TRUE.equals(value));
    } else if (key == 6) {
      setFavorite(Boolean.TRUE.equals(value));
    } else if (key == 7) {
      setRecommended(Boolean.TRUE.equals(value));
    } else if (key == 8) {
      if (value instanceof BlockedKeywordRecord) {
        BlockedKeywordRecord result = (BlockedKeywordRecord) value;
        // The record's tag is stored as the avatar URL and its keyword as the display name.
        setAuthorInfo(result.tag, result.keyword);
      }
    } else if (key == 9) {
      if (value instanceof ChargeRankResult) {
        setChargeRank((ChargeRankResult) value);
      }
    } else if (key == 10) {
      setDisliked(Boolean.TRUE.equals(value));
    } else if (key == 5) {
      setCoinSelected(Boolean.TRUE.equals(value));
    } else if (key == 11) {
      updateCountdown(value);
    }

  }

  /**
   * A non-negative count shows the cancel button and autoplay hint once, then keeps forwarding the
   * count to the adapter; a negative count hides the button, clears the hint and still forwards
   * it.
   */
  private void updateCountdown(final Object v) {
    if (v instanceof Integer) {
      int time = (Integer) v;
      if (time >= 0) {
        if (mCountdownCancel.getVisibility() != View.VISIBLE) {
          // The cancel button gets its click listener here and not in initViews, so its clicks
          // only reach onClick after a countdown has started.
          mCountdownCancel.setOnClickListener(this);
          mCountdownCancel.setVisibility(View.VISIBLE);
          mReplayHint.setText(R.string.endpage_play_auto);
        }
        if (mAdapter != null) {
          mAdapter.updateProgress(time);
        }
      } else {
        mCountdownCancel.setVisibility(View.GONE);
        mReplayHint.setText(null);
        if (mAdapter != null) {
          mAdapter.updateProgress(time);
        }
      }
    }
  }

  @Override
  public void setItems(List<BiliVideoDetailEndpage> items) {
    setVideoList(items);
  }

  /**
   * Guarded by the null check, so the layout and its listeners are wired only once even if called
   * again.
   */
  private void initViews(Context context) {
    if(mRootView == null){
      mRootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bili_app_player_endpage_vertical_fullscreen, null, false);
      mRootView.findViewById(R.id.replay).setOnClickListener(this);
      mChargeButton = mRootView.findViewById(R.id.charge);
      mChargeButton.setOnClickListener(this);
      mRootView.findViewById(R.id.share).setOnClickListener(this);
      mFollowButton = mRootView.findViewById(R.id.follow);
      mCoinText = mRootView.findViewById(R.id.coin);
      mCoinText.setOnClickListener(this);
      mFavoriteText = mRootView.findViewById(R.id.favorite);
      mFavoriteText.setOnClickListener(this);
      mRecommendText = mRootView.findViewById(R.id.recommend);
      mRecommendText.setOnClickListener(this);
      mDislikeText = mRootView.findViewById(R.id.dislike);
      mDislikeText.setOnClickListener(this);
      mNameText = mRootView.findViewById(R.id.name);
      mReplayHint = mRootView.findViewById(R.id.recommend_txt);
      mTopLayout = mRootView.findViewById(R.id.author_layout);
      mChargeLabel = mRootView.findViewById(R.id.charge_txt);
      mChargeRankLayout = mRootView.findViewById(R.id.charge_layout);
      mCountdownCancel = mRootView.findViewById(R.id.related_countdown_cancel);
      mAvatarView = mRootView.findViewById(R.id.avatar);
      // Draws a white border one dp wide around the avatar, converted to pixels for the current
      // screen density.
      mAvatarView.setBorder(ContextCompat.getColor(context, R.color.white), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mAvatarView.getResources().getDisplayMetrics()));
      mAvatarView.setOnClickListener(this);
      mRootView.findViewById(R.id.back).setOnClickListener(this);

      mRNRecyclerView = mRootView.findViewById(R.id.recycler);

      // two columns
      mGridLayoutManager = new GridLayoutManager(context, 2);
      mRNRecyclerView.setLayoutManager(mGridLayoutManager);

      // six dp grid space
      int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, mAvatarView.getResources().getDisplayMetrics());
      // Gives each item 6 dp on the side facing the other column and nothing on the outer side, so
      // the columns sit 12 dp apart. Example: position 4 is even, so it is in the left column and
      // gets right = space; position 5 gets left = space.
      mRNRecyclerView.addItemDecoration(new android.support.v7.widget.RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(android.graphics.Rect outRect,
                      View view,
                      android.support.v7.widget.RecyclerView parent,
                      android.support.v7.widget.RecyclerView.State state) {
          super.getItemOffsets(outRect, view, parent, state);
          if (parent.getChildLayoutPosition(view) % 2 == 0) {
            outRect.right = space;
          } else {
            outRect.left = space;
          }
        }
      });

      // Clicks on a card are forwarded with this view as the source; a click before a listener is
      // set is dropped.
      mAdapter = new VideoListAdapter(context, (v) -> {
        if (mVideoClickListener != null) {
          mVideoClickListener.onClick(VerticalEndPageView.this, v);
        }
      });
      mRNRecyclerView.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int newState) {
          super.onScrollStateChanged(recyclerView, newState);
          // notify once scrolling has stopped
          if (newState == android.support.v7.widget.RecyclerView.SCROLL_STATE_IDLE) {
            notifyVideoScroll();
          }
        }
      });
      mRNRecyclerView.setAdapter(mAdapter);

      NestedEndPageView nestedEndPageView = mRootView.findViewById(R.id.nested_end_page);
      // The touch interceptor hides or shows the author header as the grid is dragged, see
      // EndPageTouchListener.
      nestedEndPageView.setTouchInterceptor(new EndPageTouchListener());
      // Marks the root clickable so taps on empty areas of the panel are consumed by it.
      mRootView.setClickable(true);
    }
  }

  /**
   * Reuses the horizontal end page adapter but inflates cards stretched to the grid cell width.
   */
  private static class VideoListAdapter extends HorizontalEndpageView.EndpageAdapter {

    public VideoListAdapter(Context context, HorizontalEndpageView.EndpageClickListener listener) {
      super(context, listener);
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
      return createHolder(parent, type);
    }

    @Override
    public HorizontalEndpageView.VideoViewHolder createHolder(ViewGroup parent, int type) {
      // Width is forced to MATCH_PARENT so each card fills its column; when the inflated view has
      // no params, new ones with wrapped height are created.
      View view = inflater.inflate(R.layout.bili_app_list_item_endpage_video, parent, false);
      ViewGroup.LayoutParams params = view.getLayoutParams();
      if (params != null) {
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
      } else {
        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      }
      view.setLayoutParams(params);
      return createHolderFromView(view, type, itemClickListener);
    }

  }

  private void setChargeRank(ChargeRankResult rankResult) {
    mChargeRankResult = rankResult;
    mChargeRankLayout.setRankResult(rankResult);
  }

  /**
   * The visibility set here also decides the name width in bindAuthor, 90 instead of 120 when the
   * charge button is visible.
   */
  private void setChargeVisible(boolean charge) {
    if (mChargeButton != null) {
      if (charge) {
        mChargeButton.setVisibility(View.VISIBLE);
      } else {
        mChargeButton.setVisibility(View.GONE);
      }
    }
  }

  private void setAuthorInfo(String face, String name) {
    mAuthorAvatar = face;
    mAuthorName = name;
  }

  private void setFavorite(boolean v) {
    if (mFavoriteText != null) {
      if (v) {
        mFavoriteText.setText(mFavoriteText.getResources().getString(R.string.collected));
      } else {
        mFavoriteText.setText(mFavoriteText.getResources().getString(R.string.collect));
      }
      mFavoriteText.setSelected(v);
    }
  }

  private void setRecommended(boolean v) {
    if (mRecommendText != null) {
      if (v) {
        mRecommendText.setText(R.string.endpage_recommended);
      } else {
        mRecommendText.setText(R.string.endpage_recommend);
      }
      mRecommendText.setSelected(v);
    }
  }

  private void setDisliked(boolean v) {
    if (mDislikeText != null) {
      if (v) {
        mDislikeText.setText(R.string.endpage_recommend_baded);
      } else {
        mDislikeText.setText(R.string.endpage_recommend_bad);
      }
      mDislikeText.setSelected(v);
    }
  }

  private void setCoinSelected(boolean selected) {
    if (mCoinText != null) {
      mCoinText.setSelected(selected);
    }
  }

  /**
   * A holder whose callback is ready hides the follow button with INVISIBLE, so it keeps its space
   * in the header; otherwise the button is shown and started with the holder's timeout, repeat
   * flag, type and callback.
   */
  private void setFollowState(Object state) {
    if (state instanceof CallbackHolder && mFollowButton != null) {
      if (((CallbackHolder) state).isCallbackReady()) {
        mFollowButton.setVisibility(View.INVISIBLE);
      } else {
        if (mFollowButton.getVisibility() != View.VISIBLE) {
          mFollowButton.setVisibility(View.VISIBLE);
        }
        mFollowButton.follow(((CallbackHolder) state).getTimeout(), ((CallbackHolder) state).isRepeating(),
          ((CallbackHolder) state).getType(), ((CallbackHolder) state).getCallback());
      }
    }
  }

  /**
   * A null list is ignored, but the countdown cancel button is hidden in either case; a non-null
   * list also shows the grid and resets the hint text.
   */
  private void setVideoList(List<BiliVideoDetailEndpage> videos) {
    mCountdownCancel.setVisibility(View.GONE);
    if (mAdapter != null && videos != null) {
      setListVisible(View.VISIBLE);
      mAdapter.setItems(videos, false);
    }
  }

  private void bindAuthor() {
    Context context = mNameText.getContext();
    ImageLoader.getInstance().loadImage(mAuthorAvatar, mAvatarView);
    mNameText.setText(mAuthorName);
    // The name's maximum width shrinks from 120 to 90 units when the charge button is visible,
    // converted through DensityUtils8.scaleByDensity.
    mNameText.setMaxWidth((int) DensityUtils8.scaleByDensity(context, mChargeButton.getVisibility() == View.VISIBLE ? 90 : 120));
  }

  /**
   * Besides visibility, this always resets the hint text to the recommended videos label,
   * replacing any autoplay hint.
   */
  private void setListVisible(int visibility) {
    if (mRNRecyclerView != null) {
      mRNRecyclerView.setVisibility(visibility);
    }
    if (mReplayHint != null) {
      mReplayHint.setVisibility(visibility);
      mReplayHint.setText(R.string.endpage_recommend_videos);
    }
  }

  @Override
  public void clear() {
    EndPageHelper.clearView(this);
  }

  @Override
  public void showNode(InteractNode node, int screenModeType) {
    EndPageHelper.bindNode(this, node, screenModeType);
  }

  /**
   * Shows and starts scrolling the rank strip only for a non-empty rank list; nothing here hides
   * it again for an empty result.
   */
  private void showChargeLayout() {
    if (mChargeRankResult != null && mChargeRankResult.rankList != null
      && mChargeRankResult.rankList.size() > 0) {
      mChargeLabel.setVisibility(View.VISIBLE);
      mChargeRankLayout.setVisibility(View.VISIBLE);
      mChargeRankLayout.startScroll();
    }
  }

  /**
   * Hides or shows the top author layout while the list is dragged vertically.
   */
  private class EndPageTouchListener implements NestedEndPageView.TouchInterceptor {
    /**
     * Downward drag, in pixels, needed at the top of the list before the header is shown again;
     * the hide case uses 20, so the two checks differ.
     */
    private final int scrollThreshold = 30;
    private int lastTouchY;

    @Override
    public boolean intercept(MotionEvent event) {
      int action = event.getActionMasked();
      // ACTION_DOWN is always claimed so the interceptor keeps receiving the move events of that
      // gesture.
      boolean handled = action == MotionEvent.ACTION_DOWN;
      switch (action) {
        case MotionEvent.ACTION_DOWN:
          lastTouchY = (int) event.getY();
          break;
        case MotionEvent.ACTION_MOVE:
          // Delta is measured from the previous event, not from the touch down, so each check sees
          // only the last step of the drag.
          int delta = (int) (event.getY() - lastTouchY);
          lastTouchY = (int) event.getY();
          int offset = mGridLayoutManager.findFirstCompletelyVisibleItemPosition();
          // Hides the header when the top item is fully visible and the finger moved up more than
          // 20 px, or when the list is past its top and moved up at all. Example: offset 0, delta
          // -25 hides; offset 0, delta -10 does not.
          if ((offset == 0 && delta < -20 || offset > 0 && delta < 0) && mTopLayout.isVisible()) {
            mTopLayout.hide();
            notifyVideoScroll();
            handled = true;
          } else if (offset == 0 && delta > scrollThreshold && !mTopLayout.isVisible()) {
            mTopLayout.show();
            notifyVideoScroll();
            handled = true;
          }
          break;
      }
      return handled;
    }
  }

  /**
   * Reports nothing until a scroll listener, layout manager and adapter all exist, and stays
   * silent if the position has no view or falls outside the adapter's list.
   */
  private void notifyVideoScroll() {
    // notify the item at the top of the visible list
    if (mVideoScrollListener != null && mGridLayoutManager != null && mAdapter != null) {
      // The lookup starts from the last visible position, though the variable is named as the
      // first.
      int firstVisiblePosition = mGridLayoutManager.findLastVisibleItemPosition();
      View view = mGridLayoutManager.findViewByPosition(firstVisiblePosition);
      if (view != null) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // An item showing less than half its measured height counts as not in view, and the
        // position moves back two places, one row in the two-column grid. Example: last visible 7
        // shows a third of its height, so item 5 is reported.
        boolean completelyIn = rect.height() >= view.getMeasuredHeight() / 2;
        if (!completelyIn) {
          firstVisiblePosition -= 2;
        }
        // notify first visible item
        List<BiliVideoDetailEndpage> list = mAdapter.getItems();
        // Stepping back two can give a negative position when the list has fewer than two items,
        // so this range check also guards that case.
        if (list != null && firstVisiblePosition >= 0 && firstVisiblePosition < list.size()) {
          mVideoScrollListener.onScrolled(firstVisiblePosition, list.get(firstVisiblePosition));
        }
      }
    }
  }

}
