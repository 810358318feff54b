/*
 * Shows a string-array resource of text emoticons as fixed-height rows and reports the tapped
 * emoticon's string to a listener. Each row is built in code as a horizontal LinearLayout holding
 * one centred, single-line TextView.
 */
package app.player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextEmoticonAdapter extends RecyclerView.Adapter {

    private String[] emoticons;
    private int itemHeight;
    private OnTextEmoticonListener listener;

    public TextEmoticonAdapter(Context context) {
        this.emoticons = context.getResources().getStringArray(AppResources3.ArrayRes.emotions);
        int itemHeightDp = 45;
        // 45dp converted to pixels for the current screen: at density 3 this gives 135px, and the
        // cast drops any fraction.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemHeightDp, context.getResources().getDisplayMetrics());
    }

    class EmoticonViewHolder extends RecyclerView.ViewHolder {

        TextView emoticonText;

        public EmoticonViewHolder(View itemView) {
            super(itemView);
            TextView textView = new TextView(itemView.getContext());
            textView.setBackgroundResource(AppResources3.DrawableRes2.selectable_item_fg);
            // Width 0 with weight 1 makes the text view take the whole row width.
            textView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            textView.setMaxLines(1);
            textView.setTextColor(itemView.getContext().getResources().getColor(AppResources3.ColorRes.theme_color_text_primary));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            ((ViewGroup) itemView).addView(textView);
            emoticonText = textView;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout linearLayout = new LinearLayout(parent.getContext());
        // Width matches the grid cell, and the height is the fixed itemHeight.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        return new EmoticonViewHolder(linearLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EmoticonViewHolder emoticonViewHolder = (EmoticonViewHolder) holder;
        emoticonViewHolder.emoticonText.setText(emoticons[position]);
        emoticonViewHolder.emoticonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reads the holder's position at tap time, so the reported emoticon matches
                    // the row's current place.
                    listener.onEmoticonClick(emoticons[holder.getAdapterPosition()]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return emoticons == null ? 0 : emoticons.length;
    }

    public void setEmoticonListener(OnTextEmoticonListener listener) {
        this.listener = listener;
    }

    public interface OnTextEmoticonListener {
        void onEmoticonClick(String name);
    }

}
