/*
 * Section title row: bind or setTitle puts a string into the title view, which carries a leading
 * bar drawable and a trailing arrow set once at construction.
 */
package app.player;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TitleHolder extends CallbackViewHolder implements Bindable {

    private TextView titleView;

    @Override
    public void bind(Object data) {
        setTitle((String) data);
    }

    public static TitleHolder create(@NonNull LayoutInflater inflater,
                                     ViewGroup parent, @NonNull ItemAdapter2 callback) {
        return new TitleHolder(
                inflater.inflate(R.layout.biligame_item_game_detail_title, parent, false),
                callback);
    }

    private TitleHolder(View itemView, ItemAdapter2 callback) {
        super(itemView, callback);

        titleView = itemView.findViewById(R.id.tv_title);
        // The drawables use their intrinsic sizes and sit left and right of the text; the top and
        // bottom slots are cleared with 0.
        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.biligame_shape_size_4_20, 0,
                R.drawable.biligame_selector_header_arrow, 0);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

}
