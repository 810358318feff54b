/*
 * Shows incoming gift messages in a live-room overlay, either as queued combo-bar entries or as
 * one line of text in a TextSwitcher. attach must run first: it finds both views in the parent,
 * creates the LiveComboController and, after layout, installs a slide-out transition whose
 * direction follows the landscape flag. setupSwitcher supplies the TextViews the switcher displays
 * and clears the text three seconds after each entry animation. showGift routes each message by
 * its rank, and show and hide toggle the combo bar and decide whether new gifts are accepted.
 */
package app.player;

import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.bilibili.norraria.combo.ComboModel;
import com.bilibili.norraria.combo.LiveComboController;
import com.bilibili.norraria.combo.LiveComboLayout;
import com.bilibili.norraria.live.beans.NorraRiaGiftConfig;
import com.bilibili.norraria.live.beans.NorraRiaGiftConfigV4;
import com.bilibili.norraria.live.interaction.GuardUtilsKt;

import tv.danmaku.android.log.BLog;

public class GiftComboPresenter {

    /**
     * Static main-thread handler shared by all instances; hideTextRunnable is posted on it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private LiveComboLayout comboLayout;
    private TextSwitcher textSwitcher;
    private boolean landscape;
    private LiveComboController comboController;
    private ViewGroup container;
    /**
     * While false, showGift drops messages instead of queueing them.
     */
    private boolean visible = true;

    /**
     * Posted 3 s after each entry animation ends and cancelled when the next one starts, so the
     * text stays up while messages keep arriving.
     */
    private Runnable hideTextRunnable = new Runnable() {
        @Override
        public void run() {
            if (textSwitcher != null) {
                textSwitcher.setText(null);
            }
        }
    };

    public GiftComboPresenter(boolean initLandScreen) {
        this.landscape = initLandScreen;
    }

    /**
     * Must be called before showGift, which uses the controller created here.
     */
    public void attach(ViewGroup parent) {
        container = parent;
        comboLayout = (LiveComboLayout) parent.findViewById(R.id.gift_combo_bar_layout);
        textSwitcher = (TextSwitcher) container.findViewById(R.id.switcher);
        setupCombo();
    }

    private void setupCombo() {
        comboController = new LiveComboController(comboLayout);
        onStateChanged(landscape);
        // deferred until the container has been laid out, its width is used there
        container.post(() -> setupLayoutTransition());
    }

    /**
     * Each built view uses the configured label text size in pixels and a LinkMovementMethod, so
     * clickable spans in the text respond to taps.
     */
    public void setupSwitcher() {
        textSwitcher.setFactory(() -> {
            TextView textView = new TextView(comboLayout.getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, GuardUtilsKt.getConfig().getLabelsTextSize());
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(layoutParams);
            return textView;
        });

        textSwitcher.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mainHandler.removeCallbacks(hideTextRunnable);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mainHandler.postDelayed(hideTextRunnable, 3000L);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The parameter shadows the field, and the landscape field keeps its constructor value for
     * setupLayoutTransition.
     */
    public void onStateChanged(boolean landscape) {
    }

    /**
     * Ignores null messages and does nothing while hidden. Rank 0 goes to the combo bar, and any
     * other rank goes to the text switcher.
     */
    public void showGift(GiftChatMessage message) {
        if (message == null || !visible) {
            return;
        }
        if (!isComboGift(message)) {
            ComboModel model = new ComboModel();
            model.comboKey = message.getUserId();
            model.userName = message.getUserName();
            model.senderId = (int) message.getIconId();
            model.giftName = message.getGiftName();
            model.frameId = message.getPosition();
            model.tagUrl = message.getFooter();
            model.priority = message.getSortOrder();
            model.timestamp = message.getStartTime();
            model.actionText = message.getMessage();
            // Prefers the webp URL for the icon and falls back to the basic image when that URL is
            // null or empty.
            String custom = GuardUtilsKt.getGuardStyle().getWebpUrl(message.getIconId());
            if (!TextUtils.isEmpty(custom)) {
                model.giftIconUrl = custom;
            } else {
                model.giftIconUrl = GuardUtilsKt.getGuardStyle().getBasicImageUrl(message.getIconId());
            }
            model.comboCount = message.getLimit();
            model.isPriority = false;
            NorraRiaGiftConfig config = GuardUtilsKt.getGuardStyle().getGiftConfig(message.getIconId());
            applyComboColors(config, model);
            // Without a config entry the type defaults to 1 and the stay time to 3000 ms. A config
            // stay time is in seconds, so 5 gives 5000 ms, and 0 or less falls back to 3000.
            model.comboType = (config == null) ? 1 : config.mType;
            model.showDuration = (config == null || config.mStayTime <= 0 ) ? 3000 : config.mStayTime * 1000L;
            comboController.enqueue(model);
        } else {
            // Posted to the main thread, while the combo branch above runs on the caller's thread.
            mainHandler.post(() -> textSwitcher.setText(message.buildFullText()));
        }
    }

    /**
     * Copies the resource's start and end colours only when the looked-up resource's id matches
     * the config's; otherwise the model keeps its defaults.
     */
    private void applyComboColors(NorraRiaGiftConfig config, ComboModel model) {
        if (config != null) {
            NorraRiaGiftConfigV4.NorraRiaComboResource resource = GuardUtilsKt
                    .getGuardStyle().getComboResource(config.mComboResourcesId);
            if (resource != null && config.mComboResourcesId == resource.comboResourcesId) {
                model.extraUrl = resource.startColor;
                model.extraText = resource.endColor;
            }
        }
    }

    /**
     * No-op before attach or when already visible.
     */
    public void show() {
        if (comboLayout == null || visible) {
                return;
        }
        visible = true;
        comboLayout.setVisibility(View.VISIBLE);
    }

    public void hide () {
        if (comboLayout == null || !visible) {
                return;
        }
        visible = false;
        comboLayout.setVisibility(View.GONE);
    }

    private boolean isComboGift(GiftChatMessage message) {
        return message != null && message.getRank() != 0;
    }

    /**
     * Builds a disappearing animation that fades alpha from 1 to 0 while sliding by the container
     * width. The animators have no target here; LayoutTransition applies them to each child being
     * removed.
     */
    private void setupLayoutTransition() {
        BLog.d("LivePropStreamAttachNew", "isScreenModeLand " + landscape);
        LayoutTransition layoutTransition = new LayoutTransition();;

        AnimatorSet animatorSetOut = new AnimatorSet();
        ObjectAnimator objectAnimatorAlphaOut = ObjectAnimator.ofFloat(null, "alpha", 1f, 0f);
        // With a container 400 px wide, landscape slides from 0 to -400 and portrait from 0 to
        // 400. The width is read when this method runs.
        ObjectAnimator objectAnimatorTranslationOut = landscape ?
                ObjectAnimator.ofFloat(null, "translationX", 0, -container.getWidth()) :
                ObjectAnimator.ofFloat(null, "translationX", 0, container.getWidth());
        animatorSetOut.playTogether(objectAnimatorAlphaOut, objectAnimatorTranslationOut);
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, animatorSetOut);

        comboLayout.setLayoutTransition(layoutTransition);
    }
}
