/*
 * Root view of the charge success popup. create inflates its layout, whose root must be this class
 * for the cast to hold, and onFinishInflate looks up the name, amount and avatar views.
 * ChargePanel then fills it through the setters, each of which does nothing if its view was not
 * found.
 */
package tv.danmaku.bili.ui.video.player.recharge;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import tv.danmaku.bili.AppResources;

public class PlayerChargeSuccLayout extends RelativeLayout {
    private TextView usernameText;
    private TextView elecCountText;
    private SimpleDraweeView avatarView;

    public PlayerChargeSuccLayout(Context context) {
        this(context, null);
    }

    public PlayerChargeSuccLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerChargeSuccLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static PlayerChargeSuccLayout create(Context context) {
        // Inflated without a parent; the PopupWindow in ChargePanel gives it its width.
        return (PlayerChargeSuccLayout) inflate(context, AppResources.LayoutRes2.bili_app_layout_player_charge_succ, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        usernameText = findViewById(AppResources.AppId.username);
        elecCountText = findViewById(AppResources.AppId.elec_count_text);
        avatarView = (SimpleDraweeView) findViewById(AppResources.AppId.avatar);
    }

    public void setElec(int elecCount) {
        setElec(String.valueOf(elecCount));
    }

    public void setElec(String elecCount) {
        if (elecCountText != null) {
            // The amount is inserted into the player_charge_elec_text string resource, so 5
            // becomes that text with "5" in place.
            elecCountText.setText(getContext().getResources().getString(AppResources.StringRes2.player_charge_elec_text, elecCount));
        }
    }

    public void setUserName(String userName) {
        if (usernameText != null) {
            usernameText.setText(userName);
        }
    }

    /**
     * Converts the number to its decimal string and shows it as the name.
     */
    public void setUserName(int userName) {
        setUserName(String.valueOf(userName));
    }

    public void setAvatar(String uri) {
        if (avatarView != null) {
            // Parses the avatar string as a URI and hands it to the image view to load.
            avatarView.setImageURI(Uri.parse(uri));
        }
    }
}
