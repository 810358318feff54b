/*
 * Default CommentState that answers each display question for one comment by reading the
 * CommentItemViewModel's info, state and like values and its CommentContext, turning them into
 * styled text, resource ids, colors and flags. The constructor caches the Android context and
 * comment context once. Every getter reads the view model again when called, so answers follow its
 * current values. The subclasses in this package override single decisions such as display text,
 * deletability or expandability and inherit the rest.
 */
package app.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.message.MessageRenderers;

public class BaseCommentState implements CommentState {

  /**
   * Captured once in the constructor from the view model; subclasses read these directly.
   */
  protected final CommentContext commentContext;
  protected final CommentItemViewModel viewModel;
  protected final Context context;

  public BaseCommentState(CommentItemViewModel viewModel) {
    context = viewModel.getContext();
    commentContext = viewModel.getCommentContext();
    this.viewModel = viewModel;
  }

  @Override
  public boolean isHighlighted() {
    return CommentTagHelper.hasTag(viewModel);
  }

  @Override
  public CharSequence getHighlightText() {
    return CommentTagHelper.buildTagText(context, commentContext, viewModel);
  }

  @Override
  public CharSequence getUserName() {
    final CharSequence name;
    // Year VIPs get a bold name colored over its whole length, green when the little-VIP flag is
    // also set; others get the plain name.
    if (viewModel.info.isYearVip.get()) {
      final int color;
      if (viewModel.info.isLittleVip.get()) {
        color = context.getResources().getColor(AppResources2.ColorResources.br_green_light_2);
      } else {
        color = context.getResources().getColor(AppResources2.ColorResources.theme_color_secondary);
      }
      SpannableString spanableString = new SpannableString(viewModel.info.name.getValue());
      // Spans run from 0 to the full length; EXCLUSIVE_EXCLUSIVE keeps text inserted at either end
      // unstyled.
      spanableString.setSpan(new ForegroundColorSpan(color), 0, spanableString.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      spanableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanableString.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      name = spanableString;
    } else {
      name = viewModel.info.name.getValue();
    }
    return name;
  }

  @Override
  public boolean isNameClickable() {
    return true;
  }

  @Override
  public int getUserLevelIconRes() {
    return getUserLevelIcon(viewModel.info.level.get());
  }

  /**
   * Negative levels give 0, meaning no icon; 0 to 6 map to their own icons, and anything higher,
   * e.g. 9, falls back to the level-0 icon.
   */
  @DrawableRes
  private int getUserLevelIcon(int level) {
    int icon;
    if (level < 0) {
      return 0;
    }
    switch (level) {
      case 0:
        icon = AppResources2.DrawableResources.ic_user_level_0;
        break;
      case 1:
        icon = AppResources2.DrawableResources.ic_user_level_1;
        break;
      case 2:
        icon = AppResources2.DrawableResources.ic_user_level_2;
        break;
      case 3:
        icon = AppResources2.DrawableResources.ic_user_level_3;
        break;
      case 4:
        icon = AppResources2.DrawableResources.ic_user_level_4;
        break;
      case 5:
        icon = AppResources2.DrawableResources.ic_user_level_5;
        break;
      case 6:
        icon = AppResources2.DrawableResources.ic_user_level_6;
        break;
      default:
        icon = AppResources2.DrawableResources.ic_user_level_0;
        break;
    }
    return icon;
  }

  @Override
  public boolean canReply() {
    // Reply needs all three: the comment is top or selected, showFollow is set, and the self flag
    // is clear.
    return (viewModel.state.isTop.get() || viewModel.state.isSelected.get())
            && viewModel.state.showFollow.get()
            && !viewModel.info.isSelfFlag.get();
  }

  @Override
  public boolean isVip() {
    // Answered from the comment context's replyable flag, not from the view model.
    return this.commentContext.isReplyable();
  }

  @Override
  public CharSequence getReplyCountText() {
    int floor = viewModel.state.floor.get();
    // A floor of 0 or below gives empty text; floor 12 gives "#12".
    return floor <= 0 ? "" : "#" + floor;
  }

  @Override
  public boolean isCountVisible() {
    return true;
  }

  @Override
  public CharSequence getTimeText() {
    long timestamp = viewModel.state.pubTime.get();
    // Non-positive times show " - "; otherwise the value is divided by 1000 before formatting,
    // e.g. 1500000 becomes 1500.
    return timestamp <= 0 ? " - " : TimeFormatter3.formatRelativeTime(context, timestamp / 1000);
  }

  @Override
  public CharSequence getDisplayText() {
    return MessageRenderers.formatAll(context, viewModel.getCommentContext(), viewModel.state);
  }

  @Override
  public boolean isExpandable() {
    return true;
  }

  @Override
  public CharSequence getPrimaryTag() {
    return getPrimaryTagText();
  }

  private CharSequence getPrimaryTagText() {
    // Reply count formatted with an empty fallback; the secondary tag does the same with the like
    // count.
    return CountFormatter2.formatCount(viewModel.state.replyCount.get(), "");
  }

  @Override
  public CharSequence getSecondaryTag() {
    return getSecondaryTagText();
  }

  private CharSequence getSecondaryTagText() {
    return CountFormatter2.formatCount(viewModel.like.state.count.get(), "");
  }

  @Override
  public CharSequence getExtraText() {
    return null;
  }

  @Override
  public boolean hasFooter() {
    // The double negation reduces to: the context is top and has an attachment.
    return !(!this.viewModel.getCommentContext().isTop() || this.commentContext.getAttachment() == null);
  }

  @Override
  public boolean hasParticipants() {
    // Needs both a nonzero vote id and a non-empty vote title.
    return viewModel.state.voteId != 0
            && !TextUtils.isEmpty(viewModel.state.voteTitle.get());
  }

  @Override
  public CharSequence getParticipantsName() {
    return viewModel.state.voteTitle.get();
  }

  @Override
  public CharSequence getParticipantsSummary() {
    return context.getString(AppResources2.StringResources.comment2_number_of_participants,
            CountFormatter2.formatCount(viewModel.state.voteCount.get(), "0"));
  }

  @Override
  public boolean hasBeenEdited() {
    final CommentItemViewModel.CommentState state = viewModel.state;
    // True only when the like state is flagged and the comment's root and parent ids differ.
    return viewModel.like.state.flagged.get() && state.rootId != state.parentId;
  }

  @Override
  public boolean isDeletable() {
    final CommentItemViewModel.CommentState state = this.viewModel.state;
    boolean vip = this.commentContext.isVip();

    // Checks run in order: op-top comments never, then non-VIP contexts never, then only root
    // comments.
    if (state.isOpTop.get()) {
      return false;
    }

    if (!vip) {
      return false;
    }

    return state.isRoot.get();
  }

  @Override
  public boolean isShowFoldedEntry() {
    final CommentItemViewModel.CommentInfo info = this.viewModel.info;
    final CommentItemViewModel.CommentState state = this.viewModel.state;

    final boolean vip = this.commentContext.isVip();
    final boolean reply = this.commentContext.isReply();
    final boolean isOpTop = state.isOpTop.get();
    final boolean isSelfFlag = info.isSelfFlag.get();

    // Op-top hides the entry outright; otherwise any one of VIP context, self flag or reply
    // context shows it.
    if (isOpTop) {
      return false;
    } else if (vip || isSelfFlag || reply) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean isNotMasked() {
    // Both this and isNotRemoved are the inverse of the same self flag.
    return !this.viewModel.info.isSelfFlag.get();
  }

  @Override
  public boolean isNotRemoved() {
    return !this.viewModel.info.isSelfFlag.get();
  }

  @Override
  public boolean isPinned() {
    final CommentItemViewModel.CommentState state = this.viewModel.state;
    return commentContext.isDraft() && state.isUpperLiked.get();
  }

  @Override
  public boolean isTopLabel() {
    final CommentItemViewModel.CommentState state = this.viewModel.state;

    // A label needs text. It is a top label when its icon is empty or "top" in any case, and a
    // bottom label only for "bottom", so the two are never both true; an icon such as "side" gives
    // neither.
    if (TextUtils.isEmpty(state.labelText.get())) {
      return false;
    }

    return TextUtils.isEmpty(state.labelIcon.get())
      || "top".equalsIgnoreCase(state.labelIcon.get());
  }

  @Override
  public boolean isBottomLabel() {
    final CommentItemViewModel.CommentState state = viewModel.state;

    if (TextUtils.isEmpty(state.labelText.get())) {
      return false;
    }

    return "bottom".equalsIgnoreCase(state.labelIcon.get());
  }

  @Override
  public CharSequence getLabelText() {
    return this.viewModel.state.labelText.get();
  }

  @ColorInt
  @Override
  public int getLabelTextColor() {
    final CommentItemViewModel.CommentState state = this.viewModel.state;

    int color = Color.BLACK;
    try {
      // Any exception from parsing, such as a null or malformed color string, leaves the default
      // black.
      color = Color.parseColor(state.labelColor.get());
    } catch (Exception ignored) {
    }
    return color;
  }

  @Override
  public Drawable getLabelBackground() {
    final CommentItemViewModel.CommentState state = this.viewModel.state;

    // The rounded background is tinted only when the background color parses; otherwise it is
    // returned untinted.
    Drawable drawable = context.getResources().getDrawable(AppResources2.DrawableResources.shape_roundrect_comment_label_background);
    try {
      drawable =
              ThemeUtils.tintDrawable(drawable, Color.parseColor(state.labelBgColor.get()));
    } catch (Exception ignored) {
    }
    return drawable;
  }

  @Override
  public CharSequence getLocationText() {
    return this.viewModel.state.labelUrl.get();
  }

  @Override
  public boolean hasStatusText() {
    // Status text exists whenever the label path value is non-empty.
    return !TextUtils.isEmpty(this.viewModel.info.labelPath.getValue());
  }
}
