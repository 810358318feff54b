/*
 * Builds a game-detail bottom bar from a GameDetailInfo. bindGameDetail works out an ordered list
 * of action codes: every entry except the last turns into a small share, comment or book button,
 * and the last entry sets how the main button looks. The list is kept in actionTypes, so binding
 * the same list again only redraws when a book action is in it or the suspend text changed. When
 * the main action is download (3), bindDownloadInfo takes over the main button and redraws it for
 * each download status on a shared progress drawable. While lightEnabled is set, draw() paints a
 * moving light over the main button, driven by an endlessly repeating ValueAnimator, and every
 * click reports the clicked view's Integer tag to the OnActionListener.
 */
package com.bilibili.biligame.ui.gamedetail.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.AppResources6;
import app.player.GameStatusUtils;
import app.player.ListUtils;
import tv.danmaku.android.util.StringParseUtils;
import app.player.SafeClickListener;

import com.bilibili.biligame.api.BiligameHotGame;
import com.bilibili.biligame.api.bean.gamedetail.GameDetailInfo;
import com.bilibili.biligame.helper.GameSwitchManager;
import com.bilibili.game.service.bean.DownloadInfo;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BottomToolbar extends ConstraintLayout {

    /**
     * Receives the action code stored in the clicked view's tag, using the codes listed at
     * actionTypes.
     */
    public interface OnActionListener {
        void onActionClick(int type);
    }

    private OnActionListener actionListener;

    private TextView mainButton;
    private TextView shareButton;
    private TextView commentButton;
    private TextView bookButton;
    private TextView discountRateText;
    private TextView discountPriceText;
    private TextView priceText;
    private View payDivider;
    private View strikeoutView;


    /**
     * Text from the detail info, set only for suspended games; the disabled (6) main button shows
     * it, or a default string when it is null or empty.
     */
    private String buttonContent;

    private GameDetailInfo gameDetail;

    /**
     * Last non-null download state given to bindDownloadInfo; bindButtons passes it back in when
     * it rebuilds a download main button.
     */
    private DownloadInfo downloadInfo;

    private @ColorInt int whiteColor;
    private @ColorInt int blueColor;
    /**
     * Fill colour of the clipped layer that shows download progress.
     */
    private @ColorInt int progressColor;

    /**
     * Background for download states that show no progress bar.
     */
    private Drawable normalDrawable;
    /**
     * Built lazily by getProgressDrawable and shared by every progress state; only its clip level
     * changes between calls.
     */
    private LayerDrawable progressDrawable;

    // 0 share, 1 comment, 2 book, 3 download, 4 pay, 5 open, 6 disabled; the last one is the main button
    List<Integer> actionTypes;

    public boolean lightEnabled;
    Drawable lightDrawable;
    ValueAnimator lightAnimator;
    /**
     * Reused on every draw so no Rect is allocated per frame.
     */
    Rect clipRect = new Rect();
    /**
     * Sized to the light drawable's intrinsic size in initViews, then moved to the current light
     * position on every draw.
     */
    Rect lightBounds = new Rect();
    /**
     * Current animated value, running from 0 to twice (toolbar width + light width); reset to 0
     * when the animation stops.
     */
    private int lightOffset = 0;
    /**
     * Vertical position of the light, centred in onSizeChanged.
     */
    private int lightTop = 0;

    /**
     * One shared listener for all four buttons. Clicks before the first bindGameDetail (gameDetail
     * null) are ignored, and so are clicks on views whose tag is not an Integer, such as views
     * cleared by resetChildViews.
     */
    private View.OnClickListener actionClickListener = new SafeClickListener() {
        @Override
        public void onThrottledClick(View v) {
            super.onThrottledClick(v);
            if (actionListener != null && gameDetail != null) {
                Object tag = v.getTag();
                if (tag != null && (tag instanceof Integer)) {
                    actionListener.onActionClick((Integer) tag);
                }
            }
        }
    };


    public BottomToolbar(Context context) {
        super(context);
        initViews();
    }

    public BottomToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BottomToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Called from every constructor. It finds the children, attaches the shared click listener,
     * and caches the colours and drawables used later. If the light drawable is missing,
     * lightBounds stays empty and draw() skips the light.
     */
    private void initViews() {
        inflate(getContext(), AppResources6.LayoutIds. biligame_detail_bottom_toolbar, this);
        mainButton = findViewById(AppResources6.IdRes2. tv_action_main);
        shareButton = findViewById(AppResources6.IdRes2. tv_action_share);
        commentButton = findViewById(AppResources6.IdRes2. tv_action_comment);
        bookButton = findViewById(AppResources6.IdRes2. tv_action_book);
        discountPriceText = findViewById(AppResources6.IdRes2. tv_discount_price);
        discountRateText = findViewById(AppResources6.IdRes2. tv_discount_rate);
        priceText = findViewById(AppResources6.IdRes2. tv_price);
        payDivider = findViewById(AppResources6.IdRes2. view_pay_divider);
        strikeoutView = findViewById(AppResources6.IdRes2. view_strikeout);

        mainButton.setOnClickListener(actionClickListener);
        shareButton.setOnClickListener(actionClickListener);
        commentButton.setOnClickListener(actionClickListener);
        bookButton.setOnClickListener(actionClickListener);

        normalDrawable = ContextCompat.getDrawable(getContext(), AppResources6.DrawableRes2. biligame_btn_blue_34);
        whiteColor = ContextCompat.getColor(getContext(), AppResources6.ColorRes2. white);
        blueColor = ContextCompat.getColor(getContext(), AppResources6.ColorRes2. biligame_blue_23AD);
        progressColor = ContextCompat.getColor(getContext(), AppResources6.ColorRes2. biligame_blue_50BBE5_30);

        lightDrawable = ContextCompat.getDrawable(getContext(), AppResources6.DrawableRes2. biligame_button_light);
        if (lightDrawable != null) {
            lightBounds.set(0, 0, lightDrawable.getIntrinsicWidth(), lightDrawable.getIntrinsicHeight());
        }
    }

    /**
     * A null info is ignored and the previous state is kept. isLogin decides whether a purchased
     * game still shows the buy state and whether the booked state is shown.
     */
    public void bindGameDetail(GameDetailInfo gameDetailInfo, boolean hideComment, boolean isLogin) {
        if (gameDetailInfo == null) {
            return;
        }
        gameDetail = gameDetailInfo;

        // Share (0) always comes first, so the list is never empty. If nothing else is added,
        // share becomes the main button.
        List<Integer> types = new ArrayList<>();
        types.add(0);
        String suspendText = null;

        // The source 3 branch never adds a separate main state; whichever code is added last
        // becomes the main button. For example, with comments shown, an active status gives [0, 1,
        // 2] (book is the main button) and status 4 gives [0, 2, 1] (comment is the main button).
        if (gameDetailInfo.source == 3) {
            if (!gameDetailInfo.onLine
                    || gameDetailInfo.androidGameStatus == 3
                    || gameDetailInfo.androidGameStatus == 0) {
                if (!hideComment) {
                    types.add(1);
                }
            } else if (GameStatusUtils.isActiveStatus((BiligameHotGame) gameDetailInfo)) {
                if (!hideComment) {
                    types.add(1);
                }
                types.add(2);
            } else if (gameDetailInfo.androidGameStatus == 4) {
                types.add(2);
                if (!hideComment) {
                    types.add(1);
                }
            }

        } else {
            // For other sources, comment and optional book are small buttons, and a computed main
            // state is always appended last.
            if (!hideComment) {
                types.add(1);
            }

            if (gameDetailInfo.onLine && gameDetailInfo.androidGameStatus == 4) {
                types.add(2);
            }

            int mainState;
            if (!gameDetailInfo.onLine) {
                mainState = 6;
            } else {
                if (gameDetailInfo.source == 2) {
                    mainState = 5;
                } else if (GameStatusUtils.isActiveStatus((BiligameHotGame) gameDetailInfo)) {
                    mainState = 2;
                } else if (GameStatusUtils.isDownloadableSource(gameDetailInfo)) {
                    // The buy state applies to paid games (purchaseType 1) that are not purchased,
                    // or to any paid game when the user is logged out. A switch can replace pay
                    // (4) with disabled (6), just as another switch replaces download (3).
                    boolean showBuy = gameDetailInfo.purchaseType == 1
                            && (!gameDetailInfo.purchased || !isLogin);
                    if (showBuy) {
                        if (GameSwitchManager.isPayDownEnabled()) {
                            mainState = 6;
                        } else {
                            mainState = 4;
                        }
                    } else {
                        if (GameSwitchManager.isDownBanEnabled()) {
                            mainState = 6;
                        } else {
                            mainState = 3;
                        }
                    }
                } else {
                    mainState = 6;
                }
            }

            types.add(mainState);
            // Only suspended games carry custom text, and the disabled (6) main button displays
            // it.
            if (GameStatusUtils.isSuspendedStatus(gameDetailInfo)) {
                suspendText = gameDetailInfo.buttonContent;
            }
        }

        // List.equals compares entries in order, so any change in the codes triggers a full
        // rebind. With an unchanged list, the bar is still rebound when book is present, because
        // the book display depends on booked and isLogin, which the list does not capture, or when
        // the suspend text differs. Otherwise no views are touched.
        if (!types.equals(actionTypes)) {
            actionTypes = types;
            buttonContent = suspendText;
            resetChildViews();
            bindButtons(isLogin);
        } else if (types.contains(2) || !TextUtils.equals(buttonContent, suspendText)) {
            buttonContent = suspendText;
            resetChildViews();
            bindButtons(isLogin);
        }
    }

    public CharSequence getMainButtonText() {
        return mainButton != null ? mainButton.getText() : "";
    }

    /**
     * Needs resetChildViews to run first, so every child starts hidden and untagged. The iterator
     * reads hasNext ahead, so each entry knows whether it is the last one (the main button). Null
     * entries are skipped.
     */
    private void bindButtons(boolean isLogin) {
        // 初始按照类型状态显示
        Iterator<Integer> iterator = actionTypes.iterator();
        boolean hasNext = iterator.hasNext();
        while (hasNext) {
            Integer actionType = iterator.next();
            hasNext = iterator.hasNext();

            if (actionType == null) {
                continue;
            }

            if (hasNext) {
                // 中间的按钮
                if (actionType == 0) {
                    shareButton.setTag(0);
                    shareButton.setVisibility(View.VISIBLE);
                }
                if (actionType == 1) {
                    commentButton.setTag(1);
                    commentButton.setVisibility(View.VISIBLE);
                }
                if (actionType == 2) {
                    bookButton.setTag(2);
                    bookButton.setVisibility(View.VISIBLE);
                    // A logged-out user always sees the unbooked label, whatever the booked flag
                    // says.
                    if (!isLogin || !gameDetail.booked) {
                        bookButton.setText(AppResources6.StringIds.biligame_book);
                        bookButton.setCompoundDrawablesWithIntrinsicBounds(0, AppResources6.DrawableRes2.biligame_detail_icon_book , 0, 0);
                    } else {
                        bookButton.setText(AppResources6.StringIds.biligame_book_already);
                        bookButton.setCompoundDrawablesWithIntrinsicBounds(0, AppResources6.DrawableRes2.biligame_detail_icon_booked, 0, 0);
                    }

                }
            } else {
                // 最后的按钮
                mainButton.setVisibility(View.VISIBLE);
                // The tag is set before the branches, so clicks report the main action.
                // bindDownloadInfo checks for tag 3 before it acts.
                mainButton.setTag(actionType);
                boolean canLight = false;
                if (actionType == 0) {
                    mainButton.setBackgroundResource(AppResources6.DrawableRes2. biligame_btn_blue_34);
                    mainButton.setText(AppResources6.StringIds. biligame_book_share);
                    mainButton.setTextColor(Color.WHITE);
                } else if (actionType == 1) {
                    mainButton.setBackgroundResource(AppResources6.DrawableRes2. biligame_btn_blue_34);
                    mainButton.setText(AppResources6.StringIds. biligame_post_comment);
                    mainButton.setTextColor(Color.WHITE);
                } else if (actionType == 2) {
                    if (isLogin && gameDetail.booked) {
                        mainButton.setTextColor(ContextCompat.getColor(getContext(), AppResources6.ColorRes2. biligame_black_99));
                        mainButton.setBackgroundResource(AppResources6.DrawableRes2. biligame_btn_gray);
                        mainButton.setText(AppResources6.StringIds. biligame_book_already);
                    } else {
                        mainButton.setTextColor(Color.WHITE);
                        mainButton.setBackgroundResource(AppResources6.DrawableRes2. biligame_btn_blue_34);
                        mainButton.setText(AppResources6.StringIds. biligame_book);
                        canLight = true;
                    }
                } else if (actionType == 3) {
                    // Returns before setLightEnable at the end. The light state is then changed
                    // only by bindDownloadInfo, and only when it receives non-null info.
                    bindDownloadInfo(downloadInfo);
                    return;
                } else if (actionType == 4) {
                    mainButton.setBackgroundResource(AppResources6.DrawableRes2. biligame_btn_blue_34);
                    // Text is cleared because the price views are laid over the button. Discount 0
                    // shows just the discounted price. Any other value also shows the rate, the
                    // original price with a strike line, and the divider.
                    mainButton.setText("");
                    if (gameDetail.discount == 0) {
                        discountPriceText.setVisibility(View.VISIBLE);
                        discountPriceText.setText(getContext().getString(AppResources6.StringIds. biligame_pay_price_format,
                                NumberFormat.getInstance().format(gameDetail.discountPrice)));
                    } else {
                        discountRateText.setVisibility(View.VISIBLE);
                        priceText.setVisibility(View.VISIBLE);
                        payDivider.setVisibility(View.VISIBLE);
                        strikeoutView.setVisibility(View.VISIBLE);

                        discountPriceText.setVisibility(View.VISIBLE);
                        String priceString = getContext().getString(AppResources6.StringIds. biligame_pay_price_format,
                                NumberFormat.getInstance().format(gameDetail.price));
                        ViewGroup.LayoutParams layoutParams = strikeoutView.getLayoutParams();
                        if (layoutParams != null) {
                            // Sizes the strike line to the measured width of the original-price
                            // string, so it spans exactly that text.
                            layoutParams.width = (int) priceText.getPaint().measureText(priceString);
                            strikeoutView.setLayoutParams(layoutParams);
                        }
                        priceText.setText(priceString);

                        discountPriceText.setText(getContext().getString(AppResources6.StringIds. biligame_pay_price_format,
                                NumberFormat.getInstance().format(gameDetail.discountPrice)));

                        // For example, discount 20 is shown as "-20%".
                        discountRateText.setText("-" + gameDetail.discount + "%");
                    }
                } else if (actionType == 5) {
                    mainButton.setBackgroundResource(AppResources6.DrawableRes2. biligame_btn_blue_34);
                    mainButton.setText(AppResources6.StringIds. biligame_open_text);
                    mainButton.setTextColor(Color.WHITE);
                } else if (actionType == 6) {
                    mainButton.setTextColor(ContextCompat.getColor(getContext(), AppResources6.ColorRes2. biligame_black_99));
                    mainButton.setBackgroundResource(AppResources6.DrawableRes2. biligame_btn_gray);
                    if (TextUtils.isEmpty(buttonContent)) {
                        mainButton.setText(AppResources6.StringIds. biligame_left_comment);
                    } else {
                        mainButton.setText(buttonContent);
                    }
                }
                // Only the unbooked book state turns the light on; every other main state here
                // turns it off.
                setLightEnable(canLight);
            }
        }
    }

    /**
     * Acts only after a detail is bound and only while the main button is tagged 3; otherwise the
     * info is ignored and not stored. Null info shows the default download label with the package
     * size and leaves the stored state and the light unchanged. The button is re-enabled on each
     * call because states 5 and 8 disable it.
     */
    public void bindDownloadInfo(DownloadInfo info) {
        boolean canLight = false;
        Object tag = mainButton.getTag();
        if (gameDetail != null && tag != null && tag.equals(3)) {
            if (info == null) {
                ViewCompat.setBackground(mainButton, normalDrawable);
                mainButton.setText(AppResources6.StringIds. game_status_text_normal);
                if (gameDetail.androidPkgSize > 0) {
                    mainButton.append(" " + ListUtils.getInstance().formatSizeShort(gameDetail.androidPkgSize));
                }
                mainButton.setTextColor(whiteColor);
            } else {
                downloadInfo = info;
                mainButton.setEnabled(true);
                // A status with no case here leaves the text and background as they were, but the
                // light is still turned off by the setLightEnable call below.
                switch (downloadInfo.status) {
                    case 1:
                        canLight = true;
                        ViewCompat.setBackground(mainButton, normalDrawable);
                        mainButton.setText(AppResources6.StringIds. game_status_text_normal);
                        if (gameDetail.androidPkgSize > 0) {
                            mainButton.append(" " + ListUtils.getInstance().formatSizeShort(gameDetail.androidPkgSize));
                        }
                        mainButton.setTextColor(whiteColor);
                        break;
                    case 2:
                        canLight = false;
                        mainButton.setTextColor(blueColor);
                        mainButton.setText(AppResources6.StringIds. game_status_text_waitting);
                        ViewCompat.setBackground(mainButton, getProgressDrawable(0));
                        break;
                    case 3:
                    case 4:
                        canLight = false;
                        mainButton.setTextColor(blueColor);
                        // For example, percent 45 shows "45%" and sets the clip level to 4500 in
                        // getProgressDrawable.
                        mainButton.setText(String.format("%s%%", info.percent));
                        ViewCompat.setBackground(mainButton, getProgressDrawable(info.percent));
                        break;
                    case 5:
                        canLight = false;
                        mainButton.setEnabled(false);
                        mainButton.setText(AppResources6.StringIds. game_status_text_pausing);
                        mainButton.setTextColor(blueColor);
                        ViewCompat.setBackground(mainButton, getProgressDrawable(info.percent));
                        break;
                    case 6:
                        canLight = false;
                        mainButton.setText(AppResources6.StringIds. game_status_text_pause);
                        mainButton.setTextColor(blueColor);
                        ViewCompat.setBackground(mainButton, getProgressDrawable(info.percent));
                        break;
                    case 7:
                        canLight = false;
                        mainButton.setText(AppResources6.StringIds. game_status_text_downbloaded);
                        mainButton.setTextColor(whiteColor);
                        ViewCompat.setBackground(mainButton, normalDrawable);
                        break;
                    case 8:
                        canLight = false;
                        mainButton.setText(AppResources6.StringIds. game_status_text_installing);
                        mainButton.setTextColor(whiteColor);
                        mainButton.setEnabled(false);
                        ViewCompat.setBackground(mainButton, normalDrawable);
                        break;
                    case 9: {
                        // Compares the detail's package version, parsed as an int, with the stored
                        // file version. A higher detail version shows the update label with the
                        // light on; otherwise the installed label is shown on an empty progress
                        // background.
                        boolean needUpdate = StringParseUtils.parseInt(gameDetail.getPkgVer()) > info.fileVersion;
                        if (needUpdate) {
                            canLight = true;
                            mainButton.setText(AppResources6.StringIds. game_status_text_update);
                            mainButton.setTextColor(whiteColor);
                            ViewCompat.setBackground(mainButton, normalDrawable);
                        } else {
                            canLight = false;
                            mainButton.setText(AppResources6.StringIds. game_status_text_installed);
                            mainButton.setTextColor(blueColor);
                            ViewCompat.setBackground(mainButton, getProgressDrawable(0));
                        }
                        break;
                    }
                    case 10:
                        canLight = false;
                        mainButton.setText(AppResources6.StringIds. game_status_text_error);
                        mainButton.setTextColor(blueColor);
                        ViewCompat.setBackground(mainButton, getProgressDrawable(info.percent));
                        break;
                    case 11:
                        canLight = false;
                        mainButton.setTextColor(whiteColor);
                        mainButton.setText(AppResources6.StringIds. game_status_text_checking);
                        ViewCompat.setBackground(mainButton, getProgressDrawable(info.percent));
                        break;
                }
                setLightEnable(canLight);
            }
        }
    }

    /**
     * The light travel range depends on the width, so the animator is rebuilt for the new width.
     * lightTop centres the light vertically: for example, a height of 48 and a light height of 20
     * give 14.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (lightEnabled) {
            stopLightAnimation();
            startLightAnimation(w);
            lightAnimator.start();

            lightTop = (h - lightBounds.height()) / 2;
        }
    }

    /**
     * Rebuilds the animator for the current width; does nothing while the light is off.
     */
    public void restartLightAnimation() {
        if (lightEnabled) {
            stopLightAnimation();
            startLightAnimation(getWidth());
            lightAnimator.start();
        }
    }

    /**
     * Drops the animator so that the next enable or restart creates a new one. The offset is reset
     * so a stale light position is not drawn.
     */
    public void stopLightAnimation() {
        if (lightAnimator != null) {
            if (lightAnimator.isRunning()) {
                lightAnimator.cancel();
            }
            lightOffset = 0;
            lightAnimator = null;
        }
    }

    /**
     * Acts only when the flag changes. Enabling creates and starts an animator only if none
     * exists.
     */
    private void setLightEnable(boolean enable) {
        if (enable != lightEnabled) {
            lightEnabled = enable;
            if (lightEnabled) {
                if (lightAnimator == null) {
                    startLightAnimation(getWidth());
                    lightAnimator.start();
                }
            } else {
                stopLightAnimation();
            }
        }
    }

    /**
     * The animator only creates and configures; callers must call start(). The offset runs from 0
     * to 2 × (width + light width) every 2000 ms and restarts forever. The light crosses the
     * button only in the early part of the range and is clipped out for the rest, which leaves a
     * pause. For example, width 1000 and light 100 give a range of 0..2200.
     */
    private void startLightAnimation(int width) {
        int total = width + lightBounds.width();
        lightAnimator = ValueAnimator.ofInt(0, total * 2);
        lightAnimator.addUpdateListener(animation -> {
            Integer offset = (Integer) animation.getAnimatedValue();
            if (offset != null) {
                lightOffset = offset;
                invalidate();
            }
        });
        lightAnimator.setDuration(2000);
        lightAnimator.setRepeatMode(ValueAnimator.RESTART);
        lightAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * Paints over the children, clipped to the main button's horizontal span and the toolbar's
     * full height, only while the button is shown and has a size.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (lightEnabled && mainButton != null && mainButton.isShown() && lightDrawable != null) {
            int left = mainButton.getLeft();
            int right = mainButton.getRight();
            int bottom = getHeight();

            int width = right - left;
            int height = bottom;
            if (width > 0 && height > 0) {
                canvas.save();
                clipRect.set(left, 0, right, height);
                canvas.clipRect(clipRect);

                // The left edge sits at left + offset − light width, so at offset 0 the light sits
                // just outside the button's left edge.
                lightBounds.offsetTo(left + lightOffset - lightBounds.width(), lightTop);
                lightDrawable.setBounds(lightBounds);
                lightDrawable.draw(canvas);
                canvas.restore();
            }
        }
    }

    /**
     * Hides every child, including the price views, and clears their tags, so a stale tag cannot
     * send an old action code.
     */
    private void resetChildViews() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child != null) {
                child.setTag(null);
                child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The radius is 33dp, converted to pixels. A ClipDrawable level runs from 0 to 10000, so
     * multiplying a 0–100 percent by 100 maps it onto that range. The same instance is returned on
     * every call.
     */
    private Drawable getProgressDrawable(int progress) {
        if (progressDrawable == null) {
            float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33f, getResources().getDisplayMetrics());
            progressDrawable = createProgressDrawable(radius);
        }
        Drawable clipDrawable = progressDrawable.findDrawableByLayerId(android.R.id.progress);
        if (clipDrawable != null && clipDrawable instanceof ClipDrawable) {
            clipDrawable.setLevel(progress * 100);
        }
        return progressDrawable;
    }

    /**
     * The background layer is the mutated white button drawable, or a white rounded rectangle if
     * that resource is missing. The progress layer is a rounded rectangle in progressColor,
     * clipped horizontally from the start edge. The layer ids let getProgressDrawable find the
     * progress layer.
     */
    private LayerDrawable createProgressDrawable(float radius) {
        Drawable original = ContextCompat.getDrawable(getContext(), AppResources6.DrawableRes2. biligame_btn_white_34);
        if (original == null) {
            GradientDrawable backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setCornerRadius(radius);
            backgroundDrawable.setColor(whiteColor);
            original = backgroundDrawable;
        }

        Drawable progress = original.mutate();
        GradientDrawable progressDrawable = new GradientDrawable();
        progressDrawable.mutate();
        progressDrawable.setCornerRadius(radius);
        progressDrawable.setColor(progressColor);
        progressDrawable.setShape(GradientDrawable.RECTANGLE);

        Drawable clipProgress = new ClipDrawable(progressDrawable, Gravity.START | Gravity.CENTER_VERTICAL, ClipDrawable.HORIZONTAL);
        Drawable[] drawables = new Drawable[]{progress, clipProgress};
        LayerDrawable drawable = new LayerDrawable(drawables);
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }

    public void setOnActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
