/*
 * Shows an optional tip as a single rounded gray text row. setText stores the text, and getCount5
 * shows one row only when that text is non-empty. The holder sets the text on the TextView that
 * createTextView builds in code instead of inflating a layout.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TipAdapter extends RenderableSection {

    private CharSequence text;
    private int viewType;

    public TipAdapter(int tp) {
        viewType = tp;
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(final ViewGroup parent, final int viewType) {
        return new TipViewHolder(createTextView(parent.getContext()));
    }

    private TextView createTextView(final Context context) {
        // A null context yields a null view, which the holder would then hold as its TextView.
        if (null == context) {
            return null;
        }

        // Sizes are given in dp and converted to pixels: 6dp padding on every side and a 28dp
        // minimum height.
        final int padding = DimensionUtils.dpToPx(6.0f);
        final int height = DimensionUtils.dpToPx(28.0f);
        TextView textView = new TextView(context);
        textView.setMinHeight(height);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setBackgroundResource(R.drawable.shape_roundrect_r10_solid_gray);
        return textView;
    }

    @Override
    public Object getItem2(int position) {
        return text;
    }

    public void setText(CharSequence seq) {
        this.text = seq;
    }

    @Override
    public int getCount5() {
        // A null or empty text hides the section, so setText(null) removes the tip.
        return TextUtils.isEmpty(text) ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    static class TipViewHolder extends RecyclerAdapterBase.ViewHolderBase {

        private TextView textView;

        TipViewHolder(final View itemView) {
            super(itemView);

            textView = (TextView) itemView;
        }

        @Override
        public void bindData(Object data) {
            // Non-text data leaves the previous text in place.
            if (data instanceof CharSequence) {
                textView.setText((CharSequence) data);
            }
        }
    }


}
