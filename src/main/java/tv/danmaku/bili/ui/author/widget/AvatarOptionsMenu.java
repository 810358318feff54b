/*
 * Small popup menu holding a single save action; a tap on it forwards the view to the optional
 * listener and then closes the popup. The popup wraps its content, has a transparent background
 * and opens with a float-menu animation.
 */
package tv.danmaku.bili.ui.author.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import tv.danmaku.bili.AppResources;

public class AvatarOptionsMenu extends PopupWindow implements View.OnClickListener {
    private TextView saveButton;
    private OnActionClickListener actionListener;

    public interface OnActionClickListener {
        void onAction(View view);
    }

    public AvatarOptionsMenu(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(AppResources.LayoutRes2.bili_app_layout_author_avatar_options_menu, null);
        saveButton = view.findViewById(AppResources.AppId.action_save);
        setContentView(view);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
        // Focusable with no input method needed, so the popup takes key events such as back
        // without raising the keyboard.
        setFocusable(true);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        setAnimationStyle(AppResources.AppStyle.Widget_App_FloatMenu_RightTop);

        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is optional; dismiss runs either way.
        if (actionListener != null) {
            actionListener.onAction(v);
        }
        dismiss();
    }

    public void setActionListener(OnActionClickListener actionListener) {
        this.actionListener = actionListener;
    }
}
