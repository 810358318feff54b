/*
 * Binds a list of clips to RecyclerView cards, adds an optional footer row after the last clip,
 * and tracks which card has focus. Rows below clips.size() use view type 0 (cards), and any later
 * row uses type 1 (footer). updateFocus and resetFocus change focusPosition and needsRebind and
 * then request rebinds of the affected rows. onBindViewHolder passes both values to each card, so
 * the card can compare its own position with the focused one. Each card's menu gets a favorite or
 * unfavorite entry, plus delete for the logged-in owner or report for anyone else.
 */
package app.player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;
import com.bilibili.bplus.clipvideo.ui.widget.card.ClipVideoCardHolder;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClipFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private Context context;
  private LayoutInflater inflater;
  private ClipVideoCardHolder.CardActionListener cardListener;
  private List<ClipVideoItem> clips;

  private int cardType;
  /**
   * Set by resetFocus; passed to the next bound card, then cleared.
   */
  private boolean needsRebind;
  /**
   * Holds 0 or 1; setFooterVisible does not notify, so the change only shows after the next data
   * or item notification.
   */
  private int footerCount = 0;
  /**
   * A value of -1 means no card has focus.
   */
  private int focusPosition = -1;
  /**
   * Read once in the constructor and left at 0 when logged out or when account info is null;
   * buildTags compares it with each clip's uploader uid.
   */
  private long userMid;

  public ClipFeedAdapter(Context context) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    if(AccountLoginHelper.isLoggedIn(this.context)){
      AccountInfo accountInfo = BiliAccount.getInstance(this.context).getAccountInfo2();
      if(accountInfo != null){
        this.userMid = accountInfo.getMid();
      }
    }
  }

  public void setCardListener(ClipVideoCardHolder.CardActionListener cardListener) {
    this.cardListener = cardListener;
  }

  public void setCardType(int type) {
    this.cardType = type;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == 0) {
      return ClipVideoCardHolder.create(context, parent, cardType);
    }
    return new FooterViewHolder(
        inflater.inflate(AppResources7.LayoutIds.layout_attention_footer, parent, false));

  }

  @Override
  public int getItemViewType(int position) {
    // Example: with 3 clips and the footer on, positions 0 to 2 are cards and position 3 is the
    // footer; with a null or empty list, every position maps to the footer type.
    if (clips != null
        && !clips.isEmpty()
        && position < clips.size())
      return 0;

    return 1;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof ClipVideoCardHolder) {
      ClipVideoItem clip = clips.get(position);
      if (clip != null) {
        ((ClipVideoCardHolder) holder).bindUser(clip.mClipUser, position);
        ((ClipVideoCardHolder) holder).bindVideo(clip,
                position, needsRebind, focusPosition, true);
        ((ClipVideoCardHolder) holder).updateVideoLayoutVisibility(clip.mClipVideo, position, focusPosition);
        ((ClipVideoCardHolder) holder).setCallback(cardListener, buildTags(position));
        // Only the first card bound after resetFocus receives needsRebind as true.
        if (needsRebind)
          needsRebind = false;

        // Makes the video area visible after binding, whatever updateVideoLayoutVisibility decided
        // for it.
        if(!((ClipVideoCardHolder) holder).videoLayout.isShown()){
          ((ClipVideoCardHolder) holder).videoLayout.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  private List<Pair2<Integer, String>> buildTags(int position) {

    List<Pair2<Integer, String>> tags = new ArrayList<>();

    ClipVideoItem videoItem = clips.get(position);

    // Missing video or user data gives an empty action list.
    if (videoItem == null || videoItem.mClipVideo == null || videoItem.mClipUser == null) {
      return tags;
    }

    // Logged-out users always get the favorite entry, whatever isFav holds.
    boolean isCollected = false;
    if (AccountLoginHelper.isLoggedIn(context)) {
      isCollected = videoItem.mClipVideo.isFav;
    }
    boolean isOwner = false;
    if(videoItem.mClipUser.mUid == userMid){
      isOwner = true;
    }

    // Either branch yields exactly two entries: the favorite toggle first, then delete for the
    // owner or report for others.
    if (isCollected) {
      tags.addAll(new ArrayList<Pair2<Integer, String>>(
          Arrays.asList(ActionItems.unfavoriteLabel, isOwner ? ActionItems.deleteLabel : ActionItems.reportLabel)));
    } else {
      tags.addAll(new ArrayList<Pair2<Integer, String>>(
          Arrays.asList(ActionItems.favoriteLabel, isOwner ? ActionItems.deleteLabel : ActionItems.reportLabel)));
    }

    return tags;
  }

  @Override
  public int getItemCount() {
    if (clips == null)
      return 0;
    return clips.size() + footerCount;
  }

  public void setFooterVisible(boolean footerVisible) {
    this.footerCount = footerVisible ? 1 : 0;
  }

  public void setClips(List<ClipVideoItem> clips) {
    this.clips = clips;
    notifyDataSetChanged();
  }

  public void updateFocus(int position) {
    if (clips == null || clips.isEmpty())
      return;
    // A stored focus that is not below the item count blocks the change entirely, for example
    // focus 5 after the list dropped to 4 clips with no footer.
    if (focusPosition >= getItemCount())
      return;
    if (focusPosition == position)
      return;
    // The footer has no clip, so the old focus row is refreshed only if it lies inside the clip
    // list and its clip has mType 0.
    if (focusPosition >= 0 && focusPosition < clips.size()) {//过滤footerType==1的positon
      ClipVideoItem clip = clips.get(focusPosition);
      if (clip != null && clip.mClipVideo != null && clip.mClipVideo.mType == 0) {
        notifyItemChanged(focusPosition);
      }
    }
    focusPosition = position;
    // The new position has to be inside clips; a footer position here makes get throw.
    ClipVideoItem clip = clips.get(focusPosition);
    //只刷新type=0的item
    if (clip != null && clip.mClipVideo != null && clip.mClipVideo.mType == 0) {
      notifyItemChanged(focusPosition);
    }
  }

  public void resetFocus(int pos) {
    if (pos < 0)
      return;
    if (focusPosition == -1)
      return;

    // Refreshes the old focused row when it differs from pos, otherwise refreshes pos itself. For
    // example, focus 4 with pos 2 refreshes row 4, and focus 2 with pos 2 refreshes row 2.
    int lastPosition = focusPosition >= 0 && focusPosition != pos
            ? focusPosition : pos;

    focusPosition = -1;
    needsRebind = true;
    notifyItemChanged(lastPosition);

  }

  public ClipVideoItem getClip(int pos) {
    return clips != null
            && pos >= 0
            && pos < clips.size()
            ? clips.get(pos) : null;
  }

  /**
   * Removes the item from the same list object given to setClips, so the caller's list shrinks as
   * well.
   */
  public void removeClip(int position) {
    if (clips != null
            && position >= 0
            && position <= clips.size() - 1) {
      clips.remove(position);
      notifyItemRemoved(position);
    }
  }

  public static class FooterViewHolder extends RecyclerView.ViewHolder {

    public FooterViewHolder(View itemView) {
      super(itemView);
    }
  }
}
