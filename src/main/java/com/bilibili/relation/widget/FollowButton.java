/*
 * Horizontal follow button that builds its icon and label in code and restyles them for the
 * followed and unfollowed states. Styled attributes read once at construction set text size, style
 * and two backgrounds, and style-based defaults fill any that are missing. updateState is the one
 * place that applies color, icon, text and background from a follow flag. tint, setTextColor and
 * follow all end in it. follow switches the look at once, then hands the view, the new flag and
 * the callback to FollowHelper.
 */
package com.bilibili.relation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Dimension;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.FollowHelper;
import tv.danmaku.bili.R;
import app.player.ThemeUtils;

import com.bilibili.magicasakura.widgets.TintLinearLayout;

/**
 * 关注按钮
 */
public class FollowButton extends TintLinearLayout {

  /**
   * Color resource ids, not color values; resolveColor turns them into colors through ThemeUtils
   * on every update, so a theme change is picked up when updateState runs again.
   */
  @ColorRes private int normalTextColor;
  @ColorRes private int followTextColor;
  @Dimension private int textSize;
  @DrawableRes private int unfollowBg;
  @DrawableRes private int followBg;
  private ImageView icon;
  private TextView text;
  /**
   * When true, the followed state shows a drawer icon instead of no icon; the flag is also passed
   * to FollowHelper.bind.
   */
  private boolean group;
  /**
   * Chooses the default text color, text size and backgrounds: 1 and 2 have their own branches,
   * and any other value takes the fallback branch.
   */
  private int style;

  /**
   * Last state applied by updateState; tint and setTextColor repaint from it.
   */
  private boolean followed;

  public FollowButton(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FollowButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(attrs);
  }

  private void initAttributes(@Nullable AttributeSet attrs) {
    TypedArray array =
        getContext().obtainStyledAttributes(attrs, R.styleable.FollowButton);
    if (array != null) {
      group = array.getBoolean(R.styleable.FollowButton_fbGroup, false);
      textSize = array.getDimensionPixelSize(R.styleable.FollowButton_fbTextSize, 0);
      style = array.getInt(R.styleable.FollowButton_fbStyle, 0);
      unfollowBg = array.getResourceId(R.styleable.FollowButton_fbFollowFalseBg, 0);
      followBg = array.getResourceId(R.styleable.FollowButton_fbFollowTrueBg, 0);

      // The values are already copied into fields, so the array can be recycled before the
      // defaults are worked out.
      array.recycle();

      // Style 0 gets the white button text color; every other style uses the secondary theme
      // color.
      if (style == 0) {
        normalTextColor = R.color.daynight_color_text_button_white;
      } else {
        normalTextColor = R.color.theme_color_secondary;
      }
      followTextColor = R.color.daynight_color_text_supplementary_dark;

      // Zero means the attribute was not set, or was set to zero. The default is 14sp for style 2
      // and 13sp otherwise, converted to pixels: at a scaled density of 3.0, 13sp becomes 39px.
      if (textSize == 0) {
        textSize =
            (int)
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    style == 2 ? 14 : 13,
                    getResources().getDisplayMetrics());
      }
      // Style 1 gets a pink border, style 2 a transparent background, and all other styles a pink
      // fill.
      if (unfollowBg == 0) {
        if (style == 1) {
          unfollowBg = R.drawable.shape_rect_r4_pink_border;
        } else if (style == 2) {
          unfollowBg = android.R.color.transparent;
        } else {
          unfollowBg = R.drawable.shape_rect_r4_pink_fill;
        }
      }
      // Only style 2 is transparent when followed; every other style falls back to the gray fill.
      if (followBg == 0) {
        if (style == 2) {
          followBg = android.R.color.transparent;
        } else {
          followBg = R.drawable.shape_rect_r4_gray_fill;
        }
      }
    }

    DisplayMetrics display = getResources().getDisplayMetrics();
    // Converted from dp, so at density 3.0 the icon is 48x48px and the gap is 6px.
    int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, display);
    int iconLeftMargin =
        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, display);

    LayoutParams iconLp = new LayoutParams(iconSize, iconSize);
    // The margin sits on the icon's right side, so it is the gap between the icon and the label.
    iconLp.rightMargin = iconLeftMargin;
    icon = new AppCompatImageView(getContext());
    icon.setLayoutParams(iconLp);

    LayoutParams textLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    text = new AppCompatTextView(getContext());
    text.setLayoutParams(textLp);
    // textSize already holds pixels from getDimensionPixelSize or applyDimension, so it is set as
    // PX to avoid a second scaling.
    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    addView(icon);
    addView(text);
    setOrientation(LinearLayout.HORIZONTAL);
    setGravity(Gravity.CENTER);
  }

  public void follow(long mid, final boolean newFollowed, int from,
      @Nullable FollowHelper.RelationActionAdapter callback) {
    // With a null callback nothing happens at all, not even the visual change.
    if (callback != null) {
      updateState(newFollowed);

      FollowHelper helper = new FollowHelper();
      helper.bind(this, newFollowed, mid, group, from, callback);
    }
  }

  public void updateState(boolean newFollowed) {
    this.followed = newFollowed;
    int color = resolveColor(newFollowed);
    Drawable iconDrawable = resolveIcon(newFollowed);
    if (iconDrawable == null) {
      icon.setVisibility(GONE);
    } else {
      // The drawable is copied through its constant state, then wrapped and mutated, so the tint
      // below changes only this instance and not other drawables loaded from the same resource.
      Drawable.ConstantState state = iconDrawable.getConstantState();
      if (state != null) {
        iconDrawable = state.newDrawable();
      }
      iconDrawable = DrawableCompat.wrap(iconDrawable).mutate();
      DrawableCompat.setTint(iconDrawable, color);
      icon.setImageDrawable(iconDrawable);
      icon.setVisibility(VISIBLE);
    }
    text.setTextColor(color);
    text.setText(resolveText(newFollowed));
    // For style 2 the background is the framework's transparent color resource, which
    // setBackgroundResource also accepts.
    setBackgroundResource(resolveBackground(newFollowed));
  }

  @ColorInt
  private int resolveColor(boolean newFollowed) {
    return ThemeUtils.getColorById(getContext(), newFollowed ? followTextColor : normalTextColor);
  }

  @StringRes
  private int resolveText(boolean newFollowed) {
    return newFollowed ? R.string.attention_followed : R.string.attention_action;
  }

  @Nullable
  private Drawable resolveIcon(boolean newFollowed) {
    // An unfollowed button always shows the add icon. A followed button shows the drawer icon only
    // when group is set; otherwise it gets null, which hides the icon.
    if (newFollowed) {
      if (group) {
        return VectorDrawableCompat.create(getResources(), R.drawable.ic_vector_general_drawer, null);
      } else {
        return null;
      }
    } else {
      return VectorDrawableCompat.create(getResources(), R.drawable.ic_vector_general_add, null);
    }
  }

  @DrawableRes
  private int resolveBackground(boolean newFollowed) {
    return newFollowed ? followBg : unfollowBg;
  }

  @Override
  public void tint() {
    super.tint();
    // icon and text are created only at the end of initAttributes, so a tint call before that
    // point skips the repaint instead of touching null views.
    if (icon != null && text != null) {
      updateState(followed);
    }
  }

  public void setTextColor(@ColorRes int colorId) {
    // An id of zero keeps the current normal color but still repaints, so the call can also serve
    // as a plain refresh.
    if (colorId != 0) {
      this.normalTextColor = colorId;
    }
    updateState(this.followed);
  }
}
