/*
 * Row holder for one cinema index entry: the constructor looks up its views once, and bind fills
 * them from a result entry and stores the entry and position as keyed view tags. bind first resets
 * what a recycled row may carry, hiding the info text and clearing the cover overlay, then shows
 * the info text with a mask overlay, the series badge and the corner badge only when the entry has
 * the matching text. When a title icon is present it goes into its own badge view and
 * buildTitleWithIcon indents the title text to leave room for it.
 */
package app.player;

import android.app.Application;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.bangumi.data.page.index.BangumiCategoryResult;
import com.bilibili.bangumi.ui.widget.BadgeTextView;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.image.ScalableImageView;

public class CinemaIndexViewHolder extends CallbackViewHolder {

  ScalableImageView cover;

  TextView title;

  TextView subTitle;

  TextView info;

  BadgeTextView badge;

  TextView tvSeriesBadge;

  public CinemaIndexViewHolder(View view, ItemAdapter2 adapter) {
    super(view, adapter);
    cover = (ScalableImageView) BangumiHelper.findView(view, R.id.cover);
    title = (TextView) BangumiHelper.findView(view, R.id.title);
    subTitle = (TextView) BangumiHelper.findView(view, R.id.sub_title);
    info = (TextView) BangumiHelper.findView(view, R.id.info);
    badge = (BadgeTextView) BangumiHelper.findView(view, R.id.badge);
    tvSeriesBadge = (TextView) BangumiHelper.findView(view, R.id.tv_series_badge);
  }

  public CinemaIndexViewHolder(ViewGroup parent, ItemAdapter2 adapter) {
    // Inflates the layout without attaching it to the parent, since the RecyclerView attaches rows
    // itself, and hands the view to the other constructor.
    this(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.bangumi_item_cinema_index, parent, false), adapter);
  }

  public void bind(int position, BangumiCategoryResult.ResultBean data) {
    bind(position, data, false);
  }

  public void bind(int position, BangumiCategoryResult.ResultBean data, boolean hideSubTitle) {
    // A null entry leaves the row as it was, including any content from an earlier bind.
    if (data == null) {
      return;
    }
    BangumiHelper.loadPoster(itemView.getContext(), cover, data.cover);
    // Hidden and overlay cleared before anything else so a recycled row never keeps the previous
    // entry's info or mask; both return only when order is non-empty.
    info.setVisibility(View.GONE);
    if (cover.getHierarchy() != null) {
      cover.getHierarchy().setOverlayImage(null);
    }
    subTitle.setText(data.indexShow);
    subTitle.setVisibility(hideSubTitle ? View.GONE : View.VISIBLE);
    int infoColor = ColorResolver.getColor(itemView.getContext(), R.color.white);
    // Info text is white by default and uses the dark orange color only when orderType equals
    // "score".
    if ("score".equals(data.orderType)) {
      infoColor = ColorResolver.getColor(itemView.getContext(), R.color.sponsor_orange_dark);
    }
    if (!TextUtils.isEmpty(data.titleIcon)) {
      tvSeriesBadge.setVisibility(View.VISIBLE);
      // When no application context is available, buildTitleWithIcon returns null and the title
      // text is set to null.
      title.setText(buildTitleWithIcon(data.titleIcon, data.title));
      tvSeriesBadge.setText(data.titleIcon);
    } else {
      title.setText(data.title);
      tvSeriesBadge.setVisibility(View.GONE);
    }
    if (!TextUtils.isEmpty(data.order)) {
      info.setText(data.order);
      info.setTextColor(infoColor);
      info.setVisibility(View.VISIBLE);
      if (itemView.getContext() != null &&
          cover.getHierarchy() != null) {
        // The mask overlay appears only together with the info text.
        cover.getHierarchy().setOverlayImage(itemView.getContext().getResources().getDrawable(R.drawable.bangumi_common_ic_mask));
      }
    }
    if (TextUtils.isEmpty(data.badge)) {
      badge.setVisibility(View.GONE);
    } else {
      badge.setVisibility(View.VISIBLE);
      badge.setText(data.badge);
      badge.setBadgeType(data.badgeType);
    }
    // Keyed tags let click handling read both the entry and its position from the view without
    // overwriting each other.
    itemView.setTag(R.id.tag_item, data);
    itemView.setTag(R.id.tag_position, position);
  }

  // Indents the title so it starts after the series badge.
  private SpannableString buildTitleWithIcon(String icon, String title) {
    Application applicationContext = BiliContext.getApplication();
    if (applicationContext == null) {
      return null;
    }
    SpannableString str = new SpannableString(title);
    // Estimates the badge width as one text-size unit per icon character plus 8 dp; for example a
    // 2-character icon with a 12 px text size and 8 dp equal to 16 px gives 40 px, then capped at
    // the badge maximum width.
    int iconWidth = (int) (icon.length() *
        applicationContext.getResources().getDimension(R.dimen.bangumi_small_text_size) +
        BangumiHelper.dpToPx(applicationContext, 8.0F));
    int maxWidth = (int) applicationContext.getResources().getDimension(R.dimen.bangumi_badge_max_width);
    int width = Math.min(maxWidth, iconWidth);
    LeadingMarginSpan.Standard leadingMarginSpan =
        new LeadingMarginSpan.Standard(width + 8, 0);
    str.setSpan(leadingMarginSpan, 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

    return str;
  }
}
