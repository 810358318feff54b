/*
 * A bottom bar with a message and one button on a translucent black background. A button click
 * runs the optional action listener and then always dismisses the bar.
 */
package app.player;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class CoinSuccessTipBar extends BottomTipBar {
    public CoinSuccessTipBar(@NonNull View view, int duration) {
        super(view, duration);
        // The alpha byte CC makes the black about 80 percent opaque.
        this.setBackgroundColor2(Color.parseColor("#CC000000"));
    }

    /**
     * Relies on contentView, which the base constructor has already created.
     */
    public void setMessage(@StringRes int messageResId) {
        ((TextView)this.contentView.findViewById(ResourceIds2.Id.text2)).setText(messageResId);
    }

    public void setButtonText(@StringRes int textResId) {
        ((Button)this.contentView.findViewById(ResourceIds2.Id.button)).setText(textResId);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        ViewGroup view = (ViewGroup)inflater.inflate(ResourceIds2.LayoutIds.bangumi_layout_coin_success_follow, parent, false);
        // The bar dismisses even when no action listener has been set.
        view.findViewById(ResourceIds2.Id.button).setOnClickListener((clicked) -> {
            if(this.actionClickListener != null) {
                this.actionClickListener.onClick(clicked);
            }

            this.dismiss();
        });
        return view;
    }
}
