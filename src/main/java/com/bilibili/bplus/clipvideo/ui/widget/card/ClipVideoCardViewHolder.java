/*
 * Builds and fills a waterfall-grid card for one clip video: create inflates the layout and
 * records the container width, and bind sizes the cover to the clip's aspect ratio, loads the
 * cover and avatar images, writes the user name and turns the tags plus description into
 * clickable, ellipsized text. Clicks on the card, the avatar and each tag go to the
 * ClipCardActionListener given to setListener; with no listener set, clicks do nothing.
 * computeAspectRatio clamps the cover's height-to-width ratio so extreme videos keep a bounded
 * card height.
 */
package com.bilibili.bplus.clipvideo.ui.widget.card;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.AppResources7;
import app.player.DensityUtils2;
import app.player.EmoticonSpanHelper;
import app.player.HashtagSpan;
import app.player.ImageLoaderFacade;

import com.bilibili.bilibililive.uibase.widget.FrescoCircleImageView;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipUser;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideo;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;
import com.bilibili.lib.image.ScalableImageView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("NullableProblems")
public class ClipVideoCardViewHolder extends RecyclerView.ViewHolder {

  /**
   * Static, so every holder shares it: each call to create overwrites it, and bindTags in all
   * holders ellipsizes against the most recent value.
   */
  private static int containerWidth;
  /**
   * Compiled on first use in bindTags and reused for later binds of this holder.
   */
  private Pattern tagPattern;

  private ClipCardActionListener listener;
  private Context context;
  private CardView cardContainer;
  private ScalableImageView coverImage;
  private TextView introductionView;
  private FrescoCircleImageView avatarView;
  private TextView userNameView;

  public ClipVideoCardViewHolder(Context context, View view) {
    super(view);
    this.context = context;
    cardContainer = (CardView) view.findViewById(AppResources7.ViewIds.itemContainer);
    coverImage = (ScalableImageView) view.findViewById(AppResources7.ViewIds.cover);
    introductionView = (TextView) view.findViewById(AppResources7.ViewIds.introduction);
    avatarView = (FrescoCircleImageView) view.findViewById(AppResources7.ViewIds.avatar);
    userNameView = (TextView) view.findViewById(AppResources7.ViewIds.user_name);
  }

  /**
   * measuredWidth is the container width in pixels; it only decides how much tag and description
   * text fits before ellipsizing.
   */
  public static ClipVideoCardViewHolder create(Context context, ViewGroup parent,
      int measuredWidth) {
    containerWidth = measuredWidth;
    View view = LayoutInflater.from(context)
        .inflate(AppResources7.LayoutIds.item_clip_video_water_fall_card, parent, false);
    return new ClipVideoCardViewHolder(context, view);
  }

  public void setListener(ClipCardActionListener listener) {
    this.listener = listener;
  }

  /**
   * Requires item with its video, cover and user set, since each is read directly.
   */
  public void bind(ClipVideoCardViewHolder holder, @Nullable final ClipVideoItem item, final int position) {
    final ClipVideo mClipVideo = item.mClipVideo;

    // Default height/width ratio when the clip reports no size; with params.width of 360 the cover
    // becomes 640 pixels high.
    float ratio = 16 / 9f;
    ScalableImageView cover = holder.coverImage;
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cover.getLayoutParams();
    // Both dimensions must be positive to replace the default; the real size is also passed to the
    // cover as its thumbnail size.
    if (mClipVideo.mWidth > 0 && mClipVideo.mHeight > 0) {
      ratio = computeAspectRatio(mClipVideo.mHeight, mClipVideo.mWidth);
      cover.setThumbWidth(mClipVideo.mWidth);
      cover.setThumbHeight(mClipVideo.mHeight);
    }
    // Height comes from the width already in the layout params, e.g. width 300 and a clamped ratio
    // of 2.5 give height 750.
    params.height = (int) (params.width * ratio);
    cover.setLayoutParams(params);
    cover.setHeightRatio(ratio);
    ImageLoaderFacade.display(context,
        cover,
        mClipVideo.mCover.mDefault,
        AppResources7.DrawableIds.bili_default_image_tv);

    ImageLoaderFacade.display(context,
        avatarView,
        item.mClipUser.mHeadUrl,
        AppResources7.DrawableIds.ic_noface);

    // Fills the introduction view with tags and description, or hides it when both are empty.
    bindTags(item.mClipVideo, introductionView, item.mClipVideo.mTagLists);

    userNameView.setText(item.mClipUser.mName);

    // position is captured at bind time, so the callback reports the position from this holder's
    // last bind.
    cardContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ClipVideoCardViewHolder.this.listener != null) {
          ClipVideoCardViewHolder.this.listener.onItemClick(item, position);
        }
      }
    });

    avatarView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ClipVideoCardViewHolder.this.listener != null) {
          ClipVideoCardViewHolder.this.listener.onUserClick(item.mClipUser, position);
        }
      }
    });
  }

  /**
   * 图片比例太大，限制一下
   *
   * @return height / width
   */
  public static float computeAspectRatio(final int height, final int width) {
    // The ratio is height/width clamped to 0.5625..2.5: height 1920 and width 1080 give 1.78
    // unchanged, 3000 by 1000 gives 3.0 cut to 2.5, and 100 by 400 gives 0.25 raised to 0.5625. A
    // zero width returns 0 instead of dividing.
    float ratio;
    if (width == 0) {
      ratio = 0f;
    } else {
      ratio = height * 1.0f / width;
      if (ratio > 2.5f) {
        ratio = 2.5f;
      } else if (ratio < 0.5625f) {
        ratio = 0.5625f;
      }
    }
    return ratio;
  }

  /**
   * With tags a and b the text starts as "#a##b#", each tag gets a click span, then two spaces and
   * the emoticon-formatted description follow; without tags the plain description is shown, or the
   * view is hidden when it is empty too.
   */
  private void bindTags(final ClipVideo video, TextView view, List<String> tags) {
    if (tags != null && !tags.isEmpty()) {
      view.setVisibility(View.VISIBLE);
      final SpannableStringBuilder builder = new SpannableStringBuilder("");
      for (final String tag : tags) {
        builder.append(String.format("#%s#", tag));
      }
      if (tagPattern == null) {
        // The lazy pattern takes each #...# pair in order: in "#a##b#" it matches "#a#" at 0 to 3
        // and then "#b#" at 3 to 6, because one tag's closing # is used up before the next search.
        tagPattern = Pattern.compile("#([^#]+?)#");
      }
      Matcher matcher = tagPattern.matcher(builder);
      while (matcher.find()) {
        // group() is the whole match, so onTagClick receives the tag with its # marks, e.g. "#a#".
        final String tag = matcher.group();
        int start = matcher.start();
        int end = start + tag.length();
        builder.setSpan(new HashtagSpan() {
          @Override
          public void onClick(View widget) {
            if (ClipVideoCardViewHolder.this.listener != null) {
              ClipVideoCardViewHolder.this.listener.onTagClick(video, tag);
            }
          }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      // The description is appended after the spans are set, so a # inside it never becomes a tag
      // span.
      if (!TextUtils.isEmpty(video.mDesc)) {
        builder.append("  ").append(EmoticonSpanHelper.getInstance(context).formatEmojiText(video.mDesc, view));
      }
      // The touch listener gets the full builder, whose spans cover the text before ellipsizing.
      view.setOnTouchListener(new LinkTouchListener(builder));
      // Available width is the container width minus 24 dp on each side; a 1080 px container at
      // density 3 leaves 1080 - 144 = 936 px.
      CharSequence text = TextUtils.ellipsize(builder,
          view.getPaint(),
          containerWidth - DensityUtils2.dpToPx(context, 24.0f) * 2,
          TextUtils.TruncateAt.END);
      view.setText(text);
    } else {
      if (!TextUtils.isEmpty(video.mDesc)) {
        view.setText(video.mDesc);
        view.setVisibility(View.VISIBLE);
        // Clears a touch listener left from an earlier tag bind, as this recycled view now shows
        // plain text.
        view.setOnTouchListener(null);
      } else {
        view.setVisibility(View.GONE);
      }
    }
  }

  public interface ClipCardActionListener {

    void onUserClick(ClipUser user, int position);

    void onTagClick(ClipVideo video, String tag);

    void onItemClick(ClipVideoItem responses, int position);
  }

}
