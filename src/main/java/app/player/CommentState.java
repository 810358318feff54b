/*
 * Contract for rendering one comment: each method answers a single display question, such as text,
 * color, icon resource or visibility flag. The implementations in this package compute the answers
 * from a CommentItemViewModel.
 */
package app.player;

import android.graphics.drawable.Drawable;

/**
 * 评论状态描述接口
 */
public interface CommentState {

  boolean isNotRemoved();

  /**
   * 文案
   */
  CharSequence getLabelText();

  /**
   * 文字颜色
   */
  int getLabelTextColor();

  /**
   * 背景drawable
   */
  Drawable getLabelBackground();

  CharSequence getLocationText();

  boolean hasStatusText();

  boolean isDeletable();

  /**
   * 评论显示文字
   */
  CharSequence getDisplayText();

  /**
   * 是否已被编辑
   */
  boolean hasBeenEdited();

  boolean isPinned();

  /**
   * In every implementation here, isTopLabel and isBottomLabel are never both true.
   */
  boolean isTopLabel();

  boolean isBottomLabel();

  boolean isHighlighted();

  /**
   * 显示折叠的回复
   */
  boolean isShowFoldedEntry();

  boolean isNotMasked();

  CharSequence getHighlightText();

  /**
   * 用户名
   */
  CharSequence getUserName();

  boolean isNameClickable();

  boolean isVip();

  /**
   * BaseCommentState returns 0 here when there is no icon to show.
   */
  int getUserLevelIconRes();

  /**
   * 楼层号标签
   */
  CharSequence getReplyCountText();

  /**
   * 是否可以回复
   */
  boolean canReply();

  boolean isCountVisible();

  CharSequence getTimeText();

  CharSequence getPrimaryTag();

  CharSequence getSecondaryTag();

  boolean isExpandable();

  CharSequence getExtraText();

  boolean hasFooter();

  boolean hasParticipants();

  CharSequence getParticipantsName();

  CharSequence getParticipantsSummary();
}
