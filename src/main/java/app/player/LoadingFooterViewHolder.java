package app.player;

import android.view.View;
import android.widget.TextView;

/**
 * The last row of a music list that loads by pages: 0 while more is loading, 1 when there is no
 * more.
 */
public class LoadingFooterViewHolder extends ItemViewHolder2<TypedWrapper<Integer>> {
    public static final int loadingLayoutResId = R.layout.music_item_loading_footer;

    private final View progress;
    private final TextView text;

    public LoadingFooterViewHolder(View itemView) {
        super(itemView);
        progress = itemView.findViewById(R.id.loading);
        text = (TextView) itemView.findViewById(R.id.text1);
    }

    @Override
    public void bindItem(TypedWrapper<Integer> item) {
        boolean loading = item.value != null && item.value == 0;
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        text.setText(loading ? R.string.music_loading : R.string.footer_no_more);
    }
}
