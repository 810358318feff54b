/*
 * Holds a ratio row's icon and label views. Each is looked up by id once, when the holder is
 * created, so RatioAdapter can bind them without searching the row again.
 */
package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.bplus.imageeditor.R;

class RatioViewHolder extends RecyclerView.ViewHolder {

    ImageView image;
    TextView text;

    RatioViewHolder(View rootView) {
        super(rootView);
        image = (ImageView) rootView.findViewById(R.id.item_image);
        text = (TextView) rootView.findViewById(R.id.item_text);
    }
}
