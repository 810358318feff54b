/*
 * Full-screen popup that shows a presale protocol layout and closes when its container or its root
 * view is tapped. It sizes itself to the display's pixel width and height with clipping disabled.
 * When shown as a drop-down, it replaces the vertical offset with the top edge of the activity's
 * visible display frame. The activity is held weakly, and if it is gone the caller's offset is
 * used unchanged.
 */
package app.player;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

public class PresaleProtocolPopup extends PopupWindow {

    private View protocolView;
    private WeakReference<Activity> activityRef;

    public PresaleProtocolPopup(Activity context) {
        super(context);
        activityRef = new WeakReference<>(context);
        View popView = LayoutInflater.from(context).inflate(R.layout.mall_presale_protocol, null, false);
        setContentView(popView);
        protocolView = popView.findViewById(R.id.mall_presale_protocol_container);
        protocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        popView.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                dismiss();
            }
        });
        // With clipping off, the window may extend past the screen edges, so a screen-sized popup
        // placed below an anchor is not shrunk to fit.
        setClippingEnabled(false);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        setWidth(screenWidth);
        setHeight(screenHeight);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // When the activity is still reachable, the caller's yoff is ignored and the frame top is
        // used instead.
        if (activityRef != null && activityRef.get() != null) {
            int statusBarHeight = getStatusBarHeight(activityRef.get());
            super.showAsDropDown(anchor, xoff, statusBarHeight);
        } else {
            super.showAsDropDown(anchor, xoff, yoff);
        }
    }

    /**
     * Returns the top edge, in pixels, of the part of the window not covered by system
     * decorations.
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }
}
