/*
 * Shows a floating seek preview over the player: a thumbnail frame with title and subtitle text,
 * plus an optional bubble holding an EnergeticPoint description, a time label and a play button.
 * attachToParent must run first. It inflates the layout into a FrameLayout parent, anchors it
 * bottom-center above the controller panel, leaves it invisible and caches the child views.
 * Callers then fill text and thumbnail, pick the visible parts with setDisplayMode, and call
 * updatePosition so the thumbnail and bubble follow the progress position across the given width.
 * The play button seeks the adapter to the bound point and hides the toast.
 */
package tv.danmaku.biliplayer.features.seek;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.AppResources14;
import app.player.DensityUtils8;

import com.bilibili.base.BiliContext;

import tv.danmaku.biliplayer.view.BubbleContainer;

public class SeekThumbnailToast {
    private FrameLayout.LayoutParams layoutParams;
    private PlayerThumbnailAdapter adapter;
    /**
     * Set to 4dp in attachToParent. showThumbContainer counts it on both sides when deciding
     * whether the subtitle fits beside the title.
     */
    private int edgeMarginPx = 0;

    private View rootView;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView thumbView;
    private ProgressBar progressBar;
    private LinearLayout energeticContainer;
    private RelativeLayout thumbContainer;
    private TextView energeticDescView;
    private TextView timeView;
    private View playButton;
    private BubbleContainer bubbleContainer;

    public SeekThumbnailToast(PlayerThumbnailAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * On early return nothing is inflated and every view field stays null. hide, setDisplayMode,
     * updatePosition and the thumbnail methods check for that; the text setters do not.
     */
    public void attachToParent(Activity context, ViewGroup parent) {
        if (context == null || !(parent instanceof FrameLayout)) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(getLayoutId(), (ViewGroup) parent, false);
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The panel height plus the toast margin lifts the toast above the bottom controller
        // instead of overlapping it.
        layoutParams.bottomMargin = rootView.getResources()
                .getDimensionPixelSize(AppResources14.dimen.player_bottom_controller_pannel_layout_height)
                + rootView.getResources().getDimensionPixelSize(AppResources14.dimen.player_bottom_controller_toast_message_bottom_margin);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        parent.addView(rootView, layoutParams);

        if (rootView != null) {
            // The toast starts hidden; setDisplayMode is what makes it visible.
            rootView.setVisibility(View.INVISIBLE);
            titleView = (TextView) rootView.findViewById(AppResources14.id.message);
            subtitleView = (TextView) rootView.findViewById(AppResources14.id.message2);
            thumbView = (ImageView) findViewInRoot(AppResources14.id.thumb);
            progressBar = (ProgressBar) findViewInRoot(AppResources14.id.progress);
            energeticContainer = (LinearLayout) findViewInRoot(AppResources14.id.ll_high_energetic_container);
            thumbContainer = (RelativeLayout) findViewInRoot(AppResources14.id.rl_thumb_container);
            energeticDescView = (TextView) findViewInRoot(AppResources14.id.tv_energetic_desc);
            timeView = (TextView) findViewInRoot(AppResources14.id.tv_time);
            bubbleContainer = (BubbleContainer) findViewInRoot(AppResources14.id.bubble_container);
            playButton = findViewInRoot(AppResources14.id.iv_play);
            // The point is read from the tag that bindEnergeticPoint stored, and point.from is
            // multiplied by 1000 before seeking, so from = 12 seeks to 12000. Before any point is
            // bound, the tag is null and the click does nothing.
            playButton.setOnClickListener(v -> {
                ThumbnailInfo.EnergeticPoint point = (ThumbnailInfo.EnergeticPoint) energeticContainer.getTag();
                if (point != null) {
                    adapter.seek(point.from * 1000);
                    adapter.postEvent("BasePlayerEventFullInfoEyesV2", "000226", "player.full-screen.player-contro.playback-progress", "click", "", "");
                    hide();
                }
            });
            // Setting a listener, even an empty one, makes the container clickable, so taps on it
            // are consumed rather than passed to the views beneath.
            energeticContainer.setOnClickListener(v -> {});
            edgeMarginPx = (int) DensityUtils8.scaleByDensity(BiliContext.getApplication(), 4.0f);
        }
    }

    /**
     * A null point is ignored, so the previous tag and description stay in place.
     */
    public void bindEnergeticPoint(ThumbnailInfo.EnergeticPoint point) {
        if (point == null) {
            return;
        }
        energeticContainer.setTag(point);
        energeticDescView.setText(point.content);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // The same text feeds both the title in the thumbnail frame and the time label shown in
        // the bubble in mode 4.
        timeView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    /**
     * Before attach this does nothing. A mode outside 1 to 4 only makes the root visible and
     * leaves part visibility unchanged.
     */
    public void setDisplayMode(int mode) {
        if (rootView == null) {
            return;
        }

        rootView.setVisibility(View.VISIBLE);
        // 1: thumbnail only, 2: bubble only, 3: thumbnail and bubble, 4: bubble with time and play button
        if (mode == 1) {
            hideBubble();
            showThumbContainer();
        } else if (mode == 2) {
            hideThumbContainer();
            showBubble();
            timeView.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            // An empty description would leave an empty bubble, so mode 2 hides the whole toast
            // right after making it visible.
            if (TextUtils.isEmpty(energeticDescView.getText())) {
                hide();
            }
            bubbleContainer.setArrowShown(false);
        } else if (mode == 3) {
            showThumbContainer();
            showBubble();
            timeView.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            // Unlike mode 2, an empty description here drops only the bubble and keeps the
            // thumbnail.
            if (TextUtils.isEmpty(energeticDescView.getText())) {
                hideBubble();
            }
            bubbleContainer.setArrowShown(false);
        } else if (mode == 4) {
            hideThumbContainer();
            showBubble();
            timeView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            bubbleContainer.setArrowShown(true);
        }
    }

    /**
     * The subtitle is hidden when the title width, plus the width of the sample "+100s", plus
     * edgeMarginPx on each side, exceeds the thumbnail's layout width. For example, 80 + 40 + 2*8
     * = 136 > 128 hides it. After clearThumbnail sets that width to 0, the subtitle is always
     * hidden.
     */
    private void showThumbContainer() {
        thumbContainer.setVisibility(View.VISIBLE);
        subtitleView.setVisibility(View.VISIBLE);
        float textWidth = titleView.getPaint().measureText(String.valueOf(titleView.getText()));
        float subtitleWidth = subtitleView.getPaint().measureText("+100s");
        if (textWidth + subtitleWidth + edgeMarginPx * 2 > thumbView.getLayoutParams().width) {
            subtitleView.setVisibility(View.GONE);
        }
    }

    private void hideThumbContainer() {
        thumbContainer.setVisibility(View.GONE);
    }

    private void showBubble() {
        bubbleContainer.setVisibility(View.VISIBLE);
    }

    private void hideBubble() {
        bubbleContainer.setVisibility(View.GONE);
    }

    /**
     * The titleView check doubles as an attach check. INVISIBLE rather than GONE keeps the root's
     * layout space.
     */
    public void hide() {
        if (rootView == null || titleView == null) {
            return;
        }
        rootView.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns null before attachToParent has inflated the root.
     */
    protected View findViewInRoot(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    /**
     * Subclasses may return another layout. attachToParent casts and uses the same ids from it.
     */
    protected int getLayoutId() {
        return AppResources14.layout.bili_app_player_toast_thumb;
    }

    /**
     * Does nothing unless the root is visible and 0 <= current <= duration with duration > 0.
     * percent is current/duration, and positions are left margins measured inside a width of
     * viewWidth with the given paddings.
     */
    public void updatePosition(int current, int duration, int viewWidth, int paddingLeft, int paddingRight) {
        if (layoutParams == null || rootView == null || rootView.getVisibility() != View.VISIBLE
                || current < 0 || duration <= 0 || current > duration || viewWidth < 0) {
            return;
        }
        // on bottom
        if (layoutParams.bottomMargin <= 0) {
            // A bottom margin of zero or less, for example from setBottomMargin(0), is replaced by
            // the panel height.
            layoutParams.bottomMargin = rootView.getResources()
                    .getDimensionPixelSize(AppResources14.dimen.player_bottom_controller_pannel_layout_height);
        }
        // CENTER_HORIZONTAL is dropped, so the horizontal placement comes only from the child left
        // margins set below.
        layoutParams.gravity = Gravity.BOTTOM;

        float percent = (float) current / duration;
        ViewGroup.LayoutParams thumbLayoutParams = thumbContainer.getLayoutParams();
        ViewGroup.LayoutParams bubbleLayoutParams = bubbleContainer.getLayoutParams();
        // Margins and widths are reset to their natural wrap-content state before measuring, so
        // the result does not depend on the previous call's clamping.
        if (thumbLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) thumbLayoutParams).leftMargin = 0;
        }
        if (bubbleLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) bubbleLayoutParams).leftMargin = 0;
        }
        LinearLayout.LayoutParams energeticLayoutParams = (LinearLayout.LayoutParams) energeticDescView.getLayoutParams();
        energeticLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        energeticLayoutParams.weight = 0f;
        bubbleContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

        int widthSpec = View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST);
        rootView.measure(widthSpec, heightSpec);
        // Nothing was measured, so there is nothing to place.
        if (rootView.getMeasuredWidth() <= 0) {
            return;
        }

        int rootWidth = bubbleContainer.getMeasuredWidth();
        // A bubble wider than the padded track is clamped to it, and the description switches to
        // width 0 with weight 1 so it takes the remaining room in the row. With viewWidth 1000,
        // paddings 50/50 and a measured 950, rootWidth becomes 900.
        if (rootWidth > viewWidth - paddingLeft - paddingRight) {
            rootWidth = viewWidth - paddingLeft - paddingRight;
            ViewGroup.LayoutParams bubbleLp = bubbleContainer.getLayoutParams();
            bubbleLp.width = rootWidth;
            energeticLayoutParams.width = 0;
            energeticLayoutParams.weight = 1f;
        }
        int targetWidth = thumbContainer.getMeasuredWidth();
        int mainWidth = viewWidth - targetWidth - (paddingLeft + paddingRight);
        // mainWidth is the free track space beside the thumbnail. With viewWidth 1000, thumb 200
        // and paddings 50/50, mainWidth is 700, and percent 0.5 gives 350 + 50 = 400. When the
        // thumbnail is wider than the track, mainWidth is negative and 1 - percent is used
        // instead.
        int thumbStartedX = (int) ((mainWidth < 0 ? (1 - percent) : percent) * mainWidth) + paddingLeft;

        // From here, mainWidth holds the thumbnail's left margin. A negative start pins it to 0. A
        // start within the free space is used as is: for 400, |400 - 50| = 350 <= 700. Otherwise
        // the free-space width itself is kept.
        if (thumbStartedX < 0) {
            mainWidth = 0;
        } else if (Math.abs(thumbStartedX - paddingLeft) <= Math.abs(mainWidth)) {
            mainWidth = thumbStartedX;
        }

        if (thumbContainer.getVisibility() == View.VISIBLE && bubbleContainer.getVisibility() == View.VISIBLE) {
            if (thumbLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) thumbLayoutParams).leftMargin = mainWidth;
            }
            // The bubble is centered on the thumbnail. A thumb at 400 with width 200 has its
            // middle at 500, so a 300-wide bubble starts at 350, then is clamped to paddingLeft.
            int thumbMiddleX = mainWidth + targetWidth / 2;
            int startX = thumbMiddleX - rootWidth / 2;
            int bubbleStartedX = startX < paddingLeft ? paddingLeft : startX;
            // The right-side clamp runs after the left one, so a bubble that fits is never pushed
            // past viewWidth - paddingRight.
            if ((viewWidth - bubbleStartedX - paddingRight) < rootWidth) {
                bubbleStartedX = viewWidth - rootWidth - paddingRight;
            }
            if (bubbleLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) bubbleLayoutParams).leftMargin = bubbleStartedX;
            }
        } else if (bubbleContainer.getVisibility() == View.GONE && thumbContainer.getVisibility() == View.VISIBLE) {
            // With only the thumbnail shown, its margin is the only position set.
            if (thumbLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) thumbLayoutParams).leftMargin = mainWidth;
            }
        } else if (bubbleContainer.getVisibility() == View.VISIBLE && thumbContainer.getVisibility() == View.GONE) {
            // progressX is the padded track position: 1000 wide, paddings 50/50 and percent 0.1
            // give 90 + 50 = 140. With a 300 bubble, 140 - 50 = 90 <= 150, so it starts at
            // paddingLeft, 50.
            int progressX = (int) ((viewWidth - (paddingLeft + paddingRight)) * percent) + paddingLeft;
            int startX;
            if ((progressX - paddingLeft) <= rootWidth / 2) {
                startX = paddingLeft;
            } else if ((viewWidth - paddingRight - progressX) <= rootWidth / 2) {
                startX = viewWidth - paddingRight - rootWidth;
            } else {
                startX = progressX - rootWidth / 2;
            }
            // This keeps the left edge from going below paddingLeft when the right-edge rule
            // yields a smaller start.
            int offsetX = startX >= paddingLeft ? startX : paddingLeft;
            if (bubbleLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) bubbleLayoutParams).leftMargin = offsetX;
            }
            if (bubbleContainer.isArrowShown()) {
                // The arrow anchor is relative to the bubble's left edge, so in the example above
                // it points at 140 - 50 = 90.
                bubbleContainer.setAnchorX(progressX - offsetX);
            }
        }
    }

    /**
     * A value of zero or less set here is replaced with the panel height on the next
     * updatePosition.
     */
    public void setBottomMargin(int bottomMargin) {
        if (layoutParams != null) {
            layoutParams.bottomMargin = bottomMargin;
        }
    }

    /**
     * Null or recycled bitmaps are ignored. The longer side is scaled to 144dp and the aspect
     * ratio kept: at density 2 the target is 288, so a 160x90 bitmap becomes 288 x (288 * 0.5625)
     * = 288x162. The loading spinner is hidden once an image is set.
     */
    public void setThumbnail(Bitmap bitmap) {
        if (thumbView != null && progressBar != null && bitmap != null && !bitmap.isRecycled()) {
            int targetSize = (int) DensityUtils8.scaleByDensity(BiliContext.getApplication(), 144.0f);
            int targetHeight;
            int targetWidth;
            if (bitmap.getWidth() > bitmap.getHeight()) {
                targetWidth = targetSize;
                targetHeight = (int) (targetSize * ((bitmap.getHeight() * 1.0f) / bitmap.getWidth()));
            } else {
                targetHeight = targetSize;
                targetWidth = (int) (targetSize * ((bitmap.getWidth() * 1.0f) / bitmap.getHeight()));
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(targetWidth, targetHeight);
            thumbView.setLayoutParams(params);
            thumbView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The view shrinks to 0x0 and its image is cleared. The progress bar is left as is; call
     * showProgress to show it while the next bitmap loads.
     */
    public void clearThumbnail() {
        if (thumbView != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
            thumbView.setLayoutParams(params);
            thumbView.setImageResource(0);
        }
    }

    /**
     * The bar stays visible until a later setThumbnail hides it.
     */
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
