/*
 * A SubmitEditText form row that stores its view type, does nothing on extra clicks, and can
 * switch its field's text to the night-theme colour.
 */
package app.player;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.mall.ui.widget.SubmitEditText;

public class CustomerHeaderViewHolder extends SubmitEditText implements View.OnClickListener{
    private int viewType;

    public CustomerHeaderViewHolder(View view, int viewType) {
        super(view);
        this.viewType = viewType;
    }

    /**
     * Left empty, so extra clicks on this row have no effect.
     */
    @Override
    public void onExtraClick(View view) {

    }

    /** The night theme's text colour. */
    public void applyNightStyle() {
        editText.setTextColor(ContextCompat.getColor(view.getContext(), app.R.color.mall_common_text_night));
    }
}
