package tv.danmaku.bili.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

/**
 * The list cards' frame: a card with rounded corners and a light shadow, its content inset by the
 * shadow. Lists subtract the inset (getCardPadding) and the corner radius from their
 * item spacing so that the cards stand evenly apart.
 */
public class RoundCardFrameLayout extends CardView {

    private static final float CORNER_RADIUS_DP = 4f;
    private static final float ELEVATION_DP = 1f;

    public RoundCardFrameLayout(Context context) {
        this(context, null);
    }

    public RoundCardFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCardFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setRadius(getCornerRadius(context));
        setCardElevation(dp(context, ELEVATION_DP));
        setUseCompatPadding(true);
        setPreventCornerOverlap(false);
    }

    /** Draws the drawable {@code res} over the card: its rounded border. */
    public void setRoundDrawableRes(int res) {
        setForeground(ContextCompat.getDrawable(getContext(), res));
    }

    public static int getCornerRadius(Context context) {
        return (int) dp(context, CORNER_RADIUS_DP);
    }

    /** The inset that compat padding adds on each side: the shadow's size. */
    public static int getCardPadding(Context context) {
        return (int) Math.ceil(dp(context, ELEVATION_DP));
    }

    private static float dp(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
