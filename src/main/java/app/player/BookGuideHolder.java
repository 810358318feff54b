/*
 * Builds a list row from a layout holding one text block and a link-style label with a blue right
 * arrow, then fills the text from the string passed to bind.
 */
package app.player;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

public class BookGuideHolder extends CallbackViewHolder implements Bindable {

    private TextView contentView;

    public BookGuideHolder(@NonNull LayoutInflater inflater, ViewGroup parent, ItemAdapter2 adapter) {
        super(inflater.inflate(R.layout.biligame_item_game_detail_book_guide, parent, false), adapter);
        contentView = (TextView) itemView.findViewById(R.id.tv_content);
        TextView target = (TextView) itemView.findViewById(R.id.tv_goto);
        Context context = itemView.getContext();
        // The arrow is sized from a dimension resource and placed at the label's end.
        // setCompoundDrawables draws nothing useful until bounds are set, which is why setBounds
        // comes first. If the drawable lookup returns null, the label stays plain.
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.biligame_arrow_right_ic_blue);
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable);
            Resources resources = context.getResources();
            int tempSize = resources.getDimensionPixelOffset(R.dimen.biligame_dip_18);
            drawable.setBounds(0, 0, tempSize, tempSize);
            target.setCompoundDrawables(null, null, drawable, null);
        }
    }

    @Override
    public void bind(Object payload) {
        // The payload must be a String or the cast throws; a null payload is passed on to setText
        // as is.
        setContent((String) payload);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }
}
