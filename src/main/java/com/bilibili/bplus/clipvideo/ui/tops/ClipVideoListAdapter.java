/*
 * Feeds a RecyclerView with clip video cards plus an optional footer row, and tracks one selected
 * position that is passed into every card bind. The host sets the card mode and action listener
 * before rows are created, then supplies items with setItems. setSelectedPosition, clearSelection
 * and removeItem keep selectedPosition in step with the list and redraw only the affected rows.
 * Each card gets an action list built from the item's favorite state and whether its uploader is
 * the logged-in user.
 */
package com.bilibili.bplus.clipvideo.ui.tops;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.AccountLoginHelper;
import app.player.ActionItems;
import app.player.AppResources7;
import app.player.Pair2;

import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;
import com.bilibili.bplus.clipvideo.ui.widget.card.ClipVideoCardHolder;
import com.bilibili.bplus.clipvideo.ui.widget.card.ClipVideoCardHolder.CardActionListener;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

public class ClipVideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public static class FooterViewHolder extends RecyclerView.ViewHolder {

    public FooterViewHolder(View itemView) {
      super(itemView);
    }
  }

  /**
   * Formats millisecond durations as minutes:seconds; the GMT zone keeps the device's offset from
   * shifting the result.
   */
  SimpleDateFormat timeFormat;
  private Context context;
  private List<ClipVideoItem> items;
  /**
   * -1 means no row is selected.
   */
  private int selectedPosition = -1;
  /**
   * Added to the item count in getItemCount, so a footer row exists only while this is nonzero.
   */
  private int footerCount = 0;
  private CardActionListener cardListener;
  /**
   * Stays 0 when no user is logged in or the account info is null.
   */
  private long currentMid;
  private LayoutInflater inflater;
  /**
   * Set by clearSelection and reset by the next card bind, so only that one bind sees a refresh
   * request.
   */
  private boolean needsRefresh;
  private int cardMode;

  public ClipVideoListAdapter(Context context) {
    this.context = context;
    timeFormat = new SimpleDateFormat("mm:ss");
    timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    inflater = LayoutInflater.from(context);
    if (AccountLoginHelper.isLoggedIn(this.context)) {
      AccountInfo accountInfo = BiliAccount.getInstance(this.context).getAccountInfo2();
      if (accountInfo != null) {
        currentMid = accountInfo.getMid();
      }
    }
  }

  public void setCardMode(int mode) {
    cardMode = mode;
  }

  public void setCardListener(CardActionListener listener) {
    cardListener = listener;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder = null;
    // Any view type other than 0 or 1 yields a null holder.
    if (viewType == 0) {
      viewHolder = ClipVideoCardHolder.create(context, parent, cardMode);
    } else if (viewType == 1) {
      viewHolder =
          new FooterViewHolder(
              inflater.inflate(AppResources7.LayoutIds.layout_attention_footer, parent, false));
    }
    return viewHolder;
  }

  // Type 1 is the footer row right after the last item, type 0 a video card.
  @Override
  public int getItemViewType(int position) {
    // The size test is implied by the equality: with 5 items, position 5 gives the footer type and
    // 0 to 4 give cards.
    return (items != null && items.size() <= position && position == items.size()) ? 1 : 0;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof ClipVideoCardHolder) {
      ClipVideoItem item = items.get(position);
      if (item != null) {
        ((ClipVideoCardHolder) holder).bindUser(item.mClipUser, position);
        ((ClipVideoCardHolder) holder).bindVideo(item, position, needsRefresh, selectedPosition, false);
        ((ClipVideoCardHolder) holder).updateVideoLayoutVisibility(item.mClipVideo, position, selectedPosition);
        ((ClipVideoCardHolder) holder).setCallback(cardListener, buildTags(position));
        if (needsRefresh) {
          needsRefresh = false;
        }
        // Makes sure the video area ends up visible after binding, even if an earlier call in this
        // bind hid it.
        if (!((ClipVideoCardHolder) holder).videoLayout.isShown()) {
          ((ClipVideoCardHolder) holder).videoLayout.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  /**
   * Builds the row's menu actions: favorite or unfavorite first, then delete for the user's own
   * video or report for anyone else's; the list is empty when the item, its video or its user is
   * null.
   */
  private List<Pair2<Integer, String>> buildTags(int position) {
    List<Pair2<Integer, String>> tags = new ArrayList<>();
    ClipVideoItem item = items.get(position);
    if (item != null
        && item.mClipVideo != null
        && item.mClipUser != null) {
      boolean isFav = false;
      // A logged-out user always gets the favorite action, whatever the stored flag says.
      if (AccountLoginHelper.isLoggedIn(context)) {
        isFav = item.mClipVideo.isFav;
      }
      boolean isSelf = item.mClipUser.mUid == currentMid;
      if (isFav) {
        tags.addAll(new ArrayList<Pair2<Integer, String>>(
            Arrays.asList(ActionItems.unfavoriteLabel, isSelf ? ActionItems.deleteLabel
                : ActionItems.reportLabel)));
      } else {
        tags.addAll(new ArrayList<Pair2<Integer, String>>(
            Arrays.asList(ActionItems.favoriteLabel, isSelf ? ActionItems.deleteLabel
                : ActionItems.reportLabel)));
      }
    }
    return tags;
  }

  @Override
  public int getItemCount() {
    return items == null ? 0 : items.size() + footerCount;
  }

  public void setItems(List<ClipVideoItem> items) {
    this.items = items;
    notifyDataSetChanged();
  }

  /**
   * Moves the selection and redraws the old and new rows, but only rows whose video type is 0.
   */
  public void setSelectedPosition(int position) {
    if (items == null || items.isEmpty()) {
      return;
    }
    // Nothing happens when the old selection lies past the end or the position is unchanged.
    if (selectedPosition >= getItemCount() || selectedPosition == position) {
      return;
    }
    if (selectedPosition >= 0) {
      ClipVideoItem item = items.get(selectedPosition);
      if (item != null && item.mClipVideo.mType == 0) {
        notifyItemChanged(selectedPosition);
      }
    }
    selectedPosition = position;
    ClipVideoItem item = items.get(position);
    if (item != null && item.mClipVideo.mType == 0) {
      notifyItemChanged(position);
    }
  }

  public ClipVideoItem getItem(int position) {
    if (items != null) {
      if (position >= 0 && position < items.size()) {
        return items.get(position);
      }
    }
    return null;
  }

  /**
   * Keeps the selection on the same item: with selection 4, removing row 2 moves it to 3, removing
   * row 4 clears it to -1, removing row 6 leaves it at 4.
   */
  public void removeItem(int position) {
    if (items != null && position >= 0 && position <= items.size() - 1) {
      items.remove(position);
      if (selectedPosition == position) {
        selectedPosition = -1;
      } else if (selectedPosition > position) {
        selectedPosition--;
      }
      notifyItemRemoved(position);
    }
  }

  /**
   * Clears the selection and redraws one row: the old selection when it differs from position,
   * otherwise position; selection 3 with position 5 redraws row 3.
   */
  public void clearSelection(int position) {
    if (position >= 0 && selectedPosition != -1) {
      int st = position;
      if (selectedPosition >= 0 && selectedPosition != position) {
        st = selectedPosition;
      }
      selectedPosition = -1;
      needsRefresh = true;
      notifyItemChanged(st);
    }
  }
}
