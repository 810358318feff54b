/*
 * Runs a full-width dialog in which the user picks one or two coins and tosses the chosen one
 * upward to pay, then reports the count to a listener. onCreate inflates the layout, binds views,
 * reads the balance from the logged-in account and sets the starting selection. After that, taps,
 * arrow clicks and swipes switch between the two coin layouts through select methods that animate
 * the layouts and set the shared mode field. The animating flag, raised by the animation
 * listeners, blocks new input while a switch or toss runs. A toss chains a press, a box bounce, an
 * optional lightning flash and a rise-and-fade of the coin, whose end dismisses the dialog and
 * calls the listener with mode.
 */
package app.player;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;

public class CoinPayDialog extends Dialog {

    ImageView coinOne;
    ImageView coinTwo;
    ImageView payCoinsImage;
    TextView balanceText;
    TextView promptText;

    ImageView closeButton;

    ImageView leftArrow;
    ImageView rightArrow;

    View layoutOne;
    View layoutTwo;

    View boxOne;
    View boxTwo;

    View lightning;
    View maskOne;
    View maskTwo;

    /**
     * Window width in pixels, read in onCreate; the slide and center targets are computed from it.
     */
    int screenWidth;
    /**
     * 46dp converted to pixels: the gap kept between a side-parked coin layout and the screen
     * edge, for example 92px at a density of 2.
     */
    float edgeMargin;

    /**
     * Selected coin count, 1 or 2; canPay, the toss animations and the value passed to the result
     * listener all read it.
     */
    int mode;
    /**
     * True while a switch or toss animation runs; the click, swipe and pay paths check it before
     * starting another.
     */
    boolean animating = false;
    boolean initiallyTwo = false;
    /**
     * Balance read in loadBalance; compared against 1 and 2 to decide masks, prompts and whether a
     * toss may start.
     */
    float coins;
    /**
     * When this and initiallyTwo are both false, the two-coin layout and arrows are hidden and
     * horizontal swipes do not switch the selection.
     */
    boolean twoCoinMode;

    PayResultListener resultListener;
    GestureDetector gestureDetector;

    /**
     * Receives the mode value at the end of the toss, so 1 or 2; a cancel through the close button
     * never calls it.
     */
    public interface PayResultListener {
        void onResult(int coinNumber);
    }

    public CoinPayDialog(Context context, boolean twoCoinMode, boolean initiallyTwo, int themeResId) {
        super(context, themeResId);
        // Built here so touches forwarded by onTouchEvent reach CoinGestureListener.
        gestureDetector = new GestureDetector(context, new CoinGestureListener());
        this.twoCoinMode = twoCoinMode;
        this.initiallyTwo = initiallyTwo;
    }

    public CoinPayDialog(Context context, boolean twoCoinMode, boolean initiallyTwo) {
        this(context, twoCoinMode, initiallyTwo, R.style.AppTheme_Dialog_NoBackground);
    }

    /**
     * Builds and immediately shows the dialog without forcing the two-coin start, so two coins are
     * preselected only when showTwoCoins is set and the balance is at least 2.
     */
    public static CoinPayDialog create(Context context, boolean showTwoCoins) {
        return show(context, showTwoCoins, false);
    }

    public static CoinPayDialog show(Context context, boolean twoCoinMode, boolean initiallyTwo) {
        CoinPayDialog dialog = new CoinPayDialog(context, twoCoinMode, initiallyTwo);
        dialog.show();
        return dialog;
    }

    public void setResultListener(PayResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(R.layout.music_temp_bili_app_layout_pay_coins, null);
        setContentView(contentView);

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        edgeMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, getContext().getResources().getDisplayMetrics());

        // The window is made as wide as the display, matching the screenWidth used for the layout
        // x targets.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = screenWidth;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        // Order matters: loadBalance writes into balanceText, so views must be bound first, and
        // initState reads coins, so the balance must be loaded first.
        bindViews();
        loadBalance();
        initState();
    }

    private void loadBalance() {
        BiliAccount account = BiliAccount.getInstance(getContext());
        AccountInfo accountInfo = account.getAccountInfo2();
        // With no account info this throws from onCreate, and so from show(), so showing the
        // dialog requires a logged-in account.
        if (accountInfo == null) {
            throw new IllegalStateException("account not login!");
        }

        this.coins = accountInfo.getCoins();
        String balance =  getContext().getResources().getString(R.string.pay_coins_balance, accountInfo.getCoins());
        balanceText.setText(balance);
    }

    /**
     * Compares the balance with the selected count: a balance of 1.5 passes with mode 1 but fails
     * with mode 2.
     */
    private boolean canPay() {
        if (mode == 1) {
            return coins >= 1;
        } else {
            return coins >= 2;
        }
    }

    private void bindViews() {
        coinOne = (ImageView) findViewById(R.id.coin_one);
        coinTwo = (ImageView) findViewById(R.id.coin_two);
        payCoinsImage = (ImageView) findViewById(R.id.pay_coins);
        balanceText = (TextView) findViewById(R.id.balance);
        promptText = (TextView) findViewById(R.id.prompt);
        closeButton = (ImageView) findViewById(R.id.close);

        leftArrow = (ImageView) findViewById(R.id.left);
        rightArrow = (ImageView) findViewById(R.id.right);
        layoutOne = findViewById(R.id.layout_one);
        layoutTwo = findViewById(R.id.layout_two);

        boxOne = findViewById(R.id.box_one);
        boxTwo = findViewById(R.id.box_two);

        lightning = findViewById(R.id.lightning);
        maskOne = findViewById(R.id.mask_one);
        maskTwo = findViewById(R.id.mask_two);

        // All five views share one listener, which branches on the view id.
        closeButton.setOnClickListener(clickListener);
        leftArrow.setOnClickListener(clickListener);
        rightArrow.setOnClickListener(clickListener);
        layoutOne.setOnClickListener(clickListener);
        layoutTwo.setOnClickListener(clickListener);
    }

    private void initState() {
        if (twoCoinMode) {
            mode = 2;
        } else {
            mode = 1;
        }

        // Posted so the layouts are measured before the select methods read their x and width; a
        // duration of 1 ms places them almost at once.
        payCoinsImage.post(new Runnable() {
            @Override
            public void run() {
                // initiallyTwo forces the two-coin selection at start. Otherwise two coins are
                // preselected only in twoCoinMode with a balance of at least 2.
                if (initiallyTwo) {
                    selectTwo(1);
                } else if (twoCoinMode && coins >= 2) {
                    selectTwo(1);
                } else {
                    selectOne(1);
                }
            }
        });

        // 设置单coin还是双coin 布局
        if (!twoCoinMode && !initiallyTwo) {
            layoutTwo.setVisibility(View.GONE);
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
        }

        // Masks mark choices the balance cannot cover: a balance of 1 shows only maskTwo, while 0
        // shows both masks plus the not-enough image and prompt.
        if (coins < 2) {
            maskTwo.setVisibility(View.VISIBLE);

            if (coins < 1) {
                payCoinsImage.setImageResource(R.drawable.ic_22_not_enough_pay);
                promptText.setText(R.string.pay_coins_not_enough);
                maskOne.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Plays the press stage on the pay image and, 100 ms later, starts the coin exit and the box
     * bounce, plus the lightning when two coins are selected.
     */
    private void playCoinToss() {
        int topMargin = ((ViewGroup.MarginLayoutParams)payCoinsImage.getLayoutParams()).topMargin;
        // The drop is 1.5 times the image's top margin, for example 60px for a 40px margin.
        float distance = (float)topMargin * 1.5f;

        // down
        TranslateAnimation up = new TranslateAnimation(0, 0, 0, distance);
        // A positive y offset moves the image down; fill-after keeps it at the lowered spot once
        // this 100 ms part ends.
        up.setFillAfter(true);
        up.setInterpolator(new DecelerateInterpolator());
        up.setDuration(100L);

        // back up
        TranslateAnimation down = new TranslateAnimation(0, 0, 0, -distance);
        down.setInterpolator(new AccelerateInterpolator());
        // Begins when the first part ends and applies the opposite offset, taking the image back
        // up.
        down.setStartOffset(100);

        // false lets each child keep its own interpolator instead of sharing one.
        AnimationSet upDown = new AnimationSet(false);
        upDown.addAnimation(up);
        upDown.addAnimation(down);
        upDown.setFillAfter(true);
        // Its start callback raises animating and hides the unselected layout and the controls.
        upDown.setAnimationListener(animationListener);

        payCoinsImage.startAnimation(upDown);

        // coin out & dismiss, box bounce, lightning for two coins
        payCoinsImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 100 ms delay equals the duration of the first press part.
                animateOutAndDismiss();
                bounceBox();
                if (!isOneSelected()) {
                    flashLightning();
                }
            }
        }, 100L);
    }

    /**
     * Lifts the selected box by 10dp and drops it back to its layout top; the set's 100 ms
     * duration applies to each step, so the bounce takes about 200 ms.
     */
    private void bounceBox() {
        float bouncePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
        View box;
        float start;
        float end;
        if (mode == 1) {
            start = boxOne.getTop();
            end = boxOne.getTop() - bouncePx;
            box = boxOne;
        } else {
            start = boxTwo.getTop();
            end = boxTwo.getTop() - bouncePx;
            box = boxTwo;
        }

        ObjectAnimator bounceUp = ObjectAnimator.ofFloat(box, "y" , start, end);
        ObjectAnimator bounceDown = ObjectAnimator.ofFloat(box, "y" , end, start);

        AnimatorSet bounceAnimator = new AnimatorSet();
        bounceAnimator.setDuration(100);
        // Runs the lift first, then the drop.
        bounceAnimator.play(bounceDown).after(bounceUp);
        bounceAnimator.start();
    }

    /**
     * Parks the one-coin layout on the left and centers the two-coin one. Of these two animations
     * only slideOneLeft carries animatorListener, so the arrows and images update once. mode is
     * set after the start, and the end callback reads it later, so it sees 2.
     */
    private void selectTwo(int duration) {
        slideOneLeft(duration);
        centerTwo(duration);
        mode = 2;
    }

    /**
     * Mirror of selectTwo: only slideTwoRight carries animatorListener, and its end callback sees
     * mode 1.
     */
    private void selectOne(int duration) {
        centerOne(duration);
        slideTwoRight(duration);
        mode = 1;
    }

    /**
     * Raises the selected coin by its box's height over 300 ms, then fades it over 200 ms starting
     * at 300 ms, so the exit takes 500 ms in all.
     */
    private void animateOutAndDismiss() {
        ImageView view;
        View box;
        if (mode == 1) {
            view = coinOne;
            box = boxOne;
        } else {
            view = coinTwo;
            box = boxTwo;
        }

        // translate
        TranslateAnimation translate = new TranslateAnimation(0, 0, 0, -box.getHeight());
        translate.setInterpolator(new AccelerateInterpolator());
        translate.setDuration(300);

        //alpha
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setStartOffset(300);
        alpha.setDuration(200);

        // combine
        AnimationSet coinOut = new AnimationSet(false);
        coinOut.addAnimation(translate);
        coinOut.addAnimation(alpha);
        coinOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the flag and dismisses before notifying, then passes mode as the coin
                // count; with no listener set, the toss only closes the dialog.
                animating = false;
                dismiss();
                if (resultListener != null) {
                    resultListener.onResult(mode);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Fill-after keeps the faded coin invisible instead of letting it snap back before the
        // dialog closes.
        coinOut.setFillAfter(true);
        view.startAnimation(coinOut);
    }

    /**
     * Moves the one-coin layout so its x equals edgeMargin, shrinking it to 70% at the same time.
     */
    private void slideOneLeft(int duration) {
        float fromX = layoutOne.getX();
        float toX = edgeMargin;

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(layoutOne, "scaleX" , 1, 0.7f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(layoutOne, "scaleY" , 1, 0.7f);
        ObjectAnimator translationX = ObjectAnimator.ofFloat(layoutOne, "x" , fromX, toX);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(duration);
        animatorSet.addListener(animatorListener);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(scaleX, scaleY, translationX);
        animatorSet.start();
    }

    private void slideTwoRight(int duration) {
        float start = layoutTwo.getX();
        // Right-parked x: a 1080px screen, a 300px layout and a 92px margin give 1080 - 300 - 92 =
        // 688.
        float end = screenWidth - layoutTwo.getWidth() - edgeMargin;

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(layoutTwo, "scaleX" , 1, 0.7f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(layoutTwo, "scaleY" , 1, 0.7f);
        ObjectAnimator translationX = ObjectAnimator.ofFloat(layoutTwo, "x" , start, end);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(animatorListener);
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(scaleX, scaleY, translationX);
        animatorSet.start();
    }

    private void centerOne(int duration) {
        float start = layoutOne.getX();
        // Integer halves: a screenWidth of 1080 and a width of 301 give 540 - 150 = 390.
        float end = (screenWidth / 2) - (layoutOne.getWidth() / 2);

        // The scale always starts from 0.7, the size at which a parked layout is left.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(layoutOne, "scaleX" , 0.7f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(layoutOne, "scaleY" , 0.7f, 1f);
        ObjectAnimator translationX = ObjectAnimator.ofFloat(layoutOne, "x" , start, end);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(scaleX, scaleY, translationX);
        animatorSet.start();
    }

    private void centerTwo(int duration) {
        float start = layoutTwo.getX();
        float end = (screenWidth / 2) - (layoutTwo.getWidth() / 2);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(layoutTwo, "scaleX" , 0.7f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(layoutTwo, "scaleY" , 0.7f, 1f);
        ObjectAnimator translationX = ObjectAnimator.ofFloat(layoutTwo, "x" , start, end);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(scaleX, scaleY, translationX);
        animatorSet.start();
    }

    /**
     * Grows the pay image to 110% and back. The X and Y animators run in pairs and the shrink pair
     * follows the grow pair, each step lasting 100 ms.
     */
    private void pulsePayImage() {
        ObjectAnimator scaleXOut = ObjectAnimator.ofFloat(payCoinsImage, "scaleX" , 1, 1.1f);
        ObjectAnimator scaleYOut = ObjectAnimator.ofFloat(payCoinsImage, "scaleY" , 1, 1.1f);

        ObjectAnimator scaleXIn = ObjectAnimator.ofFloat(payCoinsImage, "scaleX" , 1.1f, 1f);
        ObjectAnimator scaleYIn = ObjectAnimator.ofFloat(payCoinsImage, "scaleY" , 1.1f, 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(100);

        animatorSet.play(scaleXOut).with(scaleYOut);
        animatorSet.play(scaleXIn).with(scaleYIn);
        animatorSet.play(scaleXIn).after(scaleXOut);
        animatorSet.start();
    }

    /**
     * Single gate for every pay trigger (tap on the image, upward swipe, tap on the selected
     * layout): it refuses while animating or when the balance cannot cover the selection.
     */
    private void onPayClick() {
        if (!animating && canPay()) {
            playCoinToss();
        }
    }

    private boolean isOneSelected() {
        return mode == 1;
    }

    /**
     * Receives touches that no child view consumed and feeds them to the gesture detector, which
     * handles taps and swipes on the dialog surface.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Strict bounds check, so a touch exactly on an edge does not count; a null event yields
     * false.
     */
    private boolean isTouchOnPayImage(MotionEvent event) {
        return  event != null &&
                event.getX() > payCoinsImage.getX() &&
                event.getY() > payCoinsImage.getY() &&
                event.getX() < payCoinsImage.getX() + payCoinsImage.getWidth() &&
                event.getY() < payCoinsImage.getY() + payCoinsImage.getHeight();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.close) {
                // cancel closes the dialog without a toss, so the result listener is not called.
                cancel();
            } else if (id == R.id.left) {
                if (!isOneSelected() && !animating) {
                    selectOne(200);
                }
            } else if (id == R.id.right) {
                if (isOneSelected() && !animating) {
                    selectTwo(200);
                }
            } else if (id == R.id.layout_one) {
                // Tapping the layout that is already selected, or any layout while animating,
                // falls through to onPayClick, which itself refuses while animating.
                if (!isOneSelected() && !animating) {
                    selectOne(200);
                } else {
                    onPayClick();
                }
            } else if (id == R.id.layout_two) {
                if (isOneSelected() && !animating) {
                    selectTwo(200);
                } else {
                    onPayClick();
                }
            }
        }
    };

    /**
     * Attached only to the slide animations, so it runs once per selection change, including the
     * initial 1 ms placement.
     */
    Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Disables the arrow that points toward the current side, then sets the image, prompt
            // and mask from the balance for the selected count.
            if (isOneSelected()) {
                leftArrow.setImageResource(R.drawable.ic_left_disable);
                rightArrow.setImageResource(R.drawable.ic_right);
                pulsePayImage();
                if (coins >= 1) {
                    payCoinsImage.setImageResource(R.drawable.ic_22_mario);
                    promptText.setText(R.string.pay_coins_prompt);
                    maskOne.setVisibility(View.GONE);
                } else {
                    payCoinsImage.setImageResource(R.drawable.ic_22_not_enough_pay);
                    maskOne.setVisibility(View.VISIBLE);
                    promptText.setText(R.string.pay_coins_not_enough);
                }
            } else {
                leftArrow.setImageResource(R.drawable.ic_left);
                rightArrow.setImageResource(R.drawable.ic_right_disable);
                pulsePayImage();

                if (coins >= 2) {
                    payCoinsImage.setImageResource(R.drawable.ic_22_gun_sister);
                    promptText.setText(R.string.pay_coins_prompt);
                    maskTwo.setVisibility(View.GONE);
                } else {
                    payCoinsImage.setImageResource(R.drawable.ic_22_not_enough_pay);
                    maskTwo.setVisibility(View.VISIBLE);
                    promptText.setText(R.string.pay_coins_not_enough);
                }
            }
            // Cleared last, so new input waits until the views show the new selection.
            animating = false;
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // A cancel also clears the flag, so input is not left blocked.
            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animator animator) {}
    };

    /**
     * Attached to the press set of a toss; from its start the dialog shows only the selected coin
     * and the pay image.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Not cleared in this listener; the coin exit clears it when the dialog closes.
            animating = true;
            if (isOneSelected()) {
                layoutTwo.setVisibility(View.GONE);
            } else {
                layoutOne.setVisibility(View.GONE);
            }

            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
            promptText.setVisibility(View.GONE);
            balanceText.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationEnd(Animation animation) { }

        @Override
        public void onAnimationRepeat(Animation animation) { }
    };

    class CoinGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (isTouchOnPayImage(e)) {
                onPayClick();
            }
            // The base class returns false, so taps are not reported as consumed.
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean isFling = false;
            int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // True when horizontal motion dominates; a switch then happens only if the two-coin
            // layout is shown.
            boolean isVerticalFling = Math.abs(distanceX) > Math.abs(distanceY);
            if (isVerticalFling && (twoCoinMode || initiallyTwo)) {
                // distanceX is the previous x minus the current x. A value below -10 means the
                // finger moved right, which brings back one coin; a value above the touch slop
                // means a move left, toward two coins.
                if (distanceX < -10.0f) {
                    if (!isOneSelected() && !animating) {
                        selectOne(200);
                    }
                } else if (distanceX > touchSlop) {
                    if (isOneSelected() && !animating) {
                        selectTwo(200);
                    }
                }
            } else if (distanceY > touchSlop && isTouchOnPayImage(e1)) {
                // A positive distanceY beyond the slop is an upward drag; it counts only when the
                // gesture began on the pay image.
                onPayClick();
                isFling = true;
            }

            // Reports the event as consumed when a pay was triggered.
            return isFling || super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Runs three 50 ms alpha steps in sequence, each swapping in the next lightning frame at its
     * start; the first step shows the view and the last one hides it when it ends.
     */
    private void flashLightning() {
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(lightning, "alpha", 1f, 0.6f);
        alpha1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                lightning.setVisibility(View.VISIBLE);
                lightning.setBackgroundResource(R.drawable.ic_thunder_1);
            }

            @Override
            public void onAnimationEnd(Animator animation) {}

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(lightning, "alpha", 1f, 0.6f);
        alpha2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                lightning.setBackgroundResource(R.drawable.ic_thunder_2);
            }

            @Override
            public void onAnimationEnd(Animator animation) {}

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        ObjectAnimator alpha3 = ObjectAnimator.ofFloat(lightning, "alpha", 1f, 0.1f);
        alpha3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                lightning.setBackgroundResource(R.drawable.ic_thunder_3);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lightning.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        AnimatorSet animation = new AnimatorSet();
        animation.setDuration(50);
        animation.play(alpha2).after(alpha1);
        animation.play(alpha3).after(alpha2);
        animation.start();
    }
}
