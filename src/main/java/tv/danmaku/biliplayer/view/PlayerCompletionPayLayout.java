/*
 * Overlay view shown over the player at the end of playback, offering pay, VIP, price and back
 * actions. A static factory inflates a layout chosen by screen mode, binds the child views by id
 * and stores the mode. Callers then configure the overlay through chained setters and call show,
 * which sets the back button's visibility, attaches click listeners and makes the overlay visible.
 * Clicks are forwarded to one PayLayoutListener. Orientation changes re-check the back button and
 * hide the system UI in landscape.
 */
package tv.danmaku.biliplayer.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import player.AppResources;
import app.player.SystemUiHelper;

import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;

public class PlayerCompletionPayLayout extends RelativeLayout implements View.OnClickListener {
    private TextView priceView;
    private Button payMovieButton;
    private Button beVipButton;
    private Button vipBadgeButton;
    private Button leftVipBadgeButton;
    private ImageView backButton;
    private TextView tipsView;
    private PayLayoutListener listener;
    private ViewGroup contentLayout;
    private ViewGroup groupBuyLayout;
    /**
     * Set only by the factories that take a screen mode; after the two-argument create it stays
     * null, so isVerticalFullscreen returns false.
     */
    private PlayerScreenMode screenMode;

    public PlayerCompletionPayLayout(Context context) {
        super(context);
    }

    public PlayerCompletionPayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerCompletionPayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PlayerCompletionPayLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * @return true, consumes every touch so it does not reach the views beneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-reads the current orientation, so the back button appears on rotation to landscape
        // and hides on return to portrait unless the mode is vertical fullscreen.
        updateBackButton();
        // The cast is done only when the view's context is itself an Activity; any other context
        // skips hiding the system UI.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && getContext() instanceof Activity) {
            SystemUiHelper.hideSystemUi((Activity) getContext());
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, every click is ignored, including the badge reset that follows a
        // back click.
        if (null == listener) {
            return;
        }

        // The checks are independent, but v is a single view, so at most one branch runs per
        // click.
        if (v == payMovieButton) {
            listener.onPayClick();
        }

        if (v == beVipButton) {
            listener.onBeVipClick(v);
        }

        if (v == priceView) {
            listener.onPriceClick();
        }

        if (v == backButton) {
            listener.onBackClick();
            // After back, both badges are hidden; setVipBadge with GONE also hides the be-VIP
            // button, and the empty text makes setLeftVipBadge hide its badge regardless of
            // visibility.
            if(v == backButton){
                setLeftVipBadge(View.GONE,"");
                setVipBadge(View.GONE,"");
            }
        }
    }

    /**
     * Back is shown in landscape or vertical fullscreen; for example, portrait with a null or
     * other mode gives GONE. The lookup repeats here in case this runs before bindViews has found
     * the view.
     */
    private void updateBackButton() {
        if (backButton == null) {
            backButton = (ImageView) findViewById(AppResources.ids.back);
        }

        boolean backVisibility = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ||
                isVerticalFullscreen();
        if (backButton != null) {
            backButton.setVisibility(backVisibility ? VISIBLE : GONE);
        }
    }

    private boolean isVerticalFullscreen() {
        return PlayerScreenMode.VERTICAL_FULLSCREEN.equals(screenMode);
    }

    /**
     * Each lookup runs only while its field is null, so repeated calls keep the existing
     * references. A view absent from the inflated layout stays null, and each setter that touches
     * it checks for null and does nothing.
     */
    private void bindViews() {
        if (priceView == null) {
            priceView = (TextView) findViewById(AppResources.ids.price);
        }
        if (payMovieButton == null) {
            payMovieButton = (Button) findViewById(AppResources.ids.pay_movie);
        }
        if (beVipButton == null) {
            beVipButton = (Button) findViewById(AppResources.ids.be_vip);
        }
        if (vipBadgeButton == null) {
            vipBadgeButton = (Button) findViewById(AppResources.ids.vip_badge);
        }
        if (leftVipBadgeButton == null) {
            leftVipBadgeButton = (Button) findViewById(AppResources.ids.left_vip_badge);
        }

        if (backButton == null) {
            backButton = (ImageView) findViewById(AppResources.ids.back);
        }

        if (tipsView == null) {
            tipsView = (TextView) findViewById(AppResources.ids.tips);
        }

        if (contentLayout == null) {
            contentLayout = (ViewGroup) findViewById(AppResources.ids.content_layout);
        }

        if (groupBuyLayout == null) {
            groupBuyLayout = (ViewGroup) findViewById(AppResources.ids.group_buy);
        }
    }

    /**
     * Only these four views get this listener; the badge views receive no click handling. Called
     * on every show, and setting the same listener again replaces it with itself.
     */
    private void setClickListeners() {
        if (priceView != null) {
            priceView.setOnClickListener(this);
        }
        if (payMovieButton != null) {
            payMovieButton.setOnClickListener(this);
        }
        if (beVipButton != null) {
            beVipButton.setOnClickListener(this);
        }

        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
    }

    /**
     * position is a RelativeLayout rule verb such as ALIGN_PARENT_RIGHT; addRule adds it without
     * clearing rules set earlier, so repeated calls with different positions accumulate.
     */
    public PlayerCompletionPayLayout setBackIcon(int backIcon, int position) {
        if (backButton != null) {
            VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), backIcon, getContext().getTheme());
            backButton.setImageDrawable(drawable);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
            if(params != null) {
                params.addRule(position);
            }
        }
        return this;
    }

    public PlayerCompletionPayLayout setTipsText(int tipsResId) {
        // A resource id of 0 leaves the current text unchanged.
        if (tipsView != null && tipsResId != 0) {
            tipsView.setText(tipsResId);
        }
        return this;
    }

    public PlayerCompletionPayLayout setTipsText(String text) {
        if (tipsView != null) {
            tipsView.setText(text);
        }
        return this;
    }

    public PlayerCompletionPayLayout setTipsLineSpacing(int tipsLineSpacing) {
        // The value is extra spacing added to each line, with multiplier 1, so line height grows
        // by exactly that amount; values of 0 or less are ignored.
        if (tipsView != null && tipsLineSpacing > 0) {
            tipsView.setLineSpacing(tipsLineSpacing, 1f);
        }
        return this;
    }

    public PlayerCompletionPayLayout setPriceVisibility(int visibility) {
        if (priceView != null) {
            priceView.setVisibility(visibility);
        }
        return this;
    }

    public PlayerCompletionPayLayout setPayButtonBackground(int backgroundResId) {
        if (payMovieButton != null && backgroundResId != 0) {
            payMovieButton.setBackgroundResource(backgroundResId);
        }
        return this;
    }

    public PlayerCompletionPayLayout setPayButtonText(int textResId) {
        if (payMovieButton != null && textResId != 0) {
            payMovieButton.setText(textResId);
        }
        return this;
    }

    /**
     * @param width width in pixels
     * @param height height in pixels
     */
    public PlayerCompletionPayLayout setPayButtonSize(int width, int height) {
        // The values are written straight into the button's layout params; nothing changes if the
        // button has none.
        if (payMovieButton != null) {
            ViewGroup.LayoutParams params = payMovieButton.getLayoutParams();
            if (params == null) {
                return this;
            }
            params.height = height;
            params.width = width;
        }
        return this;
    }

    public PlayerCompletionPayLayout setLeftVipBadge(int visibility, String tips){
        if (leftVipBadgeButton != null) {
            leftVipBadgeButton.setText(tips);
            // Empty or null tips forces GONE whatever visibility is passed; for example, (VISIBLE,
            // "") gives GONE, while (VISIBLE, "x") gives VISIBLE.
            if(TextUtils.isEmpty(tips)){
                leftVipBadgeButton.setVisibility(View.GONE);
            }else {
                leftVipBadgeButton.setVisibility(visibility);
            }
        }
        return this;
    }

    public PlayerCompletionPayLayout setVipBadge(int visibility, String tips) {
        if (beVipButton != null) {
            // The be-VIP button takes the requested visibility as is, independent of tips.
            beVipButton.setVisibility(visibility);
        }
        if (vipBadgeButton != null) {
            vipBadgeButton.setText(tips);
            vipBadgeButton.setVisibility(visibility);
            // The badge stays visible only for VISIBLE with non-empty tips. (VISIBLE, "") leaves
            // the be-VIP button shown but the badge GONE, and (INVISIBLE, "x") makes the badge
            // GONE rather than INVISIBLE.
            if(visibility == View.VISIBLE && !TextUtils.isEmpty(tips)) {
                vipBadgeButton.setText(tips);
            }else{
                vipBadgeButton.setVisibility(View.GONE);
            }
        }
        return this;
    }

    public PlayerCompletionPayLayout setContentBottomMargin(int margin) {
        if (contentLayout != null) {
            ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
            // The margin applies only when the parent uses MarginLayoutParams; reassigning the
            // params makes the change take effect.
            if (params instanceof MarginLayoutParams) {
                MarginLayoutParams marginParams = (MarginLayoutParams) params;
                marginParams.bottomMargin = margin;
                contentLayout.setLayoutParams(marginParams);
            }
        }
        return this;
    }

    public void show() {
        updateBackButton();
        setClickListeners();
        setVisibility(VISIBLE);
    }

    public void show(boolean showBack) {
        // showBack only swaps in the close icon aligned to the right; whether back is visible
        // still depends on orientation and mode in updateBackButton.
        if(showBack) {
            setBackIcon(AppResources.drawables.ic_player_close, ALIGN_PARENT_RIGHT);
        }
        updateBackButton();
        setClickListeners();
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        // Reflects only this view's own visibility flag, not whether it is attached or whether its
        // parent is shown.
        return getVisibility() == VISIBLE;
    }

    public PlayerCompletionPayLayout setListener(PayLayoutListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Inflates without attaching, so the caller must add the returned view to parent. The cast
     * requires the layout's root element to be this class. Being clickable, together with
     * onTouchEvent, keeps taps from reaching the player underneath.
     */
    public static PlayerCompletionPayLayout create(@NonNull Context context, ViewGroup parent) {
        PlayerCompletionPayLayout payLayout = (PlayerCompletionPayLayout) LayoutInflater.from(context)
                .inflate(AppResources.layouts.bili_app_player_play_complete_pay_movie, parent, false);
        payLayout.setClickable(true);
        payLayout.bindViews();
        return payLayout;
    }

    public static PlayerCompletionPayLayout create(@NonNull Context context, ViewGroup parent, PlayerScreenMode screenMode) {
        PlayerCompletionPayLayout payLayout;
        // Vertical fullscreen uses its own layout; every other mode, including null, falls back to
        // the standard layout through create.
        if (PlayerScreenMode.VERTICAL_FULLSCREEN.equals(screenMode)) {
            payLayout = (PlayerCompletionPayLayout) LayoutInflater.from(context)
                    .inflate(AppResources.layouts.bili_app_player_play_complete_pay_movie_ver_full, parent, false);
            payLayout.setClickable(true);
            payLayout.bindViews();
        } else {
            payLayout = create(context, parent);
        }
        // Stored after binding because updateBackButton reads it only later, when show or a
        // configuration change runs.
        payLayout.screenMode = screenMode;
        return payLayout;
    }

    public static PlayerCompletionPayLayout createSleepMode(@NonNull Context context, ViewGroup parent, PlayerScreenMode screenMode) {
        PlayerCompletionPayLayout payLayout;
        // In vertical fullscreen, sleep mode reuses the same layout as create; only other modes
        // get the sleep-mode layout.
        if (PlayerScreenMode.VERTICAL_FULLSCREEN.equals(screenMode)) {
            payLayout = (PlayerCompletionPayLayout) LayoutInflater.from(context)
                    .inflate(AppResources.layouts.bili_app_player_play_complete_pay_movie_ver_full, parent, false);
            payLayout.setClickable(true);
            payLayout.bindViews();
        } else {
            payLayout = (PlayerCompletionPayLayout) LayoutInflater.from(context)
                    .inflate(AppResources.layouts.bili_app_player_play_complete_sleep_mode, parent, false);
            payLayout.setClickable(true);
            payLayout.bindViews();
        }
        payLayout.screenMode = screenMode;
        return payLayout;
    }

    /**
     * Callbacks are invoked only from onClick; onBeVipClick receives the clicked button, and after
     * onBackClick the layout hides both VIP badges itself.
     */
    public interface PayLayoutListener {
        void onPayClick();

        void onPriceClick();

        void onBeVipClick(View v);

        void onBackClick();

    }

    /**
     * A simple implementation for {@link PayLayoutListener}.
     * Do nothing in every method.
     */
    public static class EmptyListener implements PayLayoutListener {
        @Override
        public void onPayClick() {

        }

        @Override
        public void onPriceClick() {

        }

        @Override
        public void onBeVipClick(View v) {

        }

        @Override
        public void onBackClick() {

        }

    }
}
