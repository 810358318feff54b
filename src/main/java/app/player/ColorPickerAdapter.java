/*
 * Shows a fixed palette of nine colors as RecyclerView items and keeps exactly one index selected.
 * Each bind paints the item's color and draws the selected state when its position equals
 * selectedIndex. A click moves the selection and passes the parsed color to the listener.
 * setSelectedIndex redraws only the old and new items. selectByColor moves the selection from
 * outside without calling the listener.
 */
package app.player;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.imageeditor.EditorResources;

public class ColorPickerAdapter extends RecyclerView.Adapter {


        /**
         * Parsed with Color.parseColor on every bind and lookup. The first and eighth entries are
         * the same color.
         */
        private static final String[] colorHexes = {
                "#f8f8ff",
                "#FF3B30",
                "#FF910E",
                "#F4E313",
                "#43CE5B",
                "#4A90E2",
                "#A550F0",
                "#f8f8ff",
        "#000000"};

        private OnColorSelectedListener listener;

        public interface  OnColorSelectedListener {
            void onColorSelected(@ColorInt int color);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindColorItem((ColorViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createColorItem(parent, viewType);
        }

        @NonNull
        public ColorViewHolder createColorItem(@NonNull ViewGroup itemRoot, int position) {
            View view = LayoutInflater.from(itemRoot.getContext())
                    .inflate(EditorResources.layout.image_edit_item_color_select, itemRoot, false);
            return new ColorViewHolder(view);
        }

        /**
         * Index into colorHexes of the highlighted item; starts at the first color.
         */
        private int selectedIndex = 0;

        public void bindColorItem(@NonNull ColorViewHolder holder, int position) {
            holder.colorView.setColor(Color.parseColor(colorHexes[position]));

            if (selectedIndex == position) {
                holder.colorView.setSelectState(true);
            } else
                holder.colorView.setSelectState(false);

            // The position is read when the click happens rather than captured at bind time, so it
            // stays correct after items move. Clicking the already selected item changes nothing
            // and does not call the listener.
            holder.itemView.setOnClickListener(v -> {
                int pos = holder.getAdapterPosition();
                if (pos != selectedIndex) {
                    setSelectedIndex(pos);
                    if (listener != null) {
                        listener.onColorSelected(Color.parseColor(colorHexes[selectedIndex]));
                    }
                }
            });
        }

        /**
         * The loop does not stop at a match, so the last matching index wins; the duplicated first
         * color therefore selects index 7. A color not in the palette leaves the selection
         * unchanged.
         */
        public void selectByColor(@ColorInt int color) {
            for(int i =0 ; i < colorHexes.length; i++){
                int c = Color.parseColor(colorHexes[i]);
                if(c == color){
                    setSelectedIndex(i);
                }
            }
        }

        @Override
        public int getItemCount() {
            return colorHexes.length;
        }

        public void setOnColorSelectedListener(OnColorSelectedListener listener) {
            this.listener = listener;
        }

        /**
         * Both the previous and the new positions are refreshed so the old item loses its
         * highlight. Passing the current index skips both refreshes.
         */
        public void setSelectedIndex(int pos) {
            if (pos != selectedIndex) {
                int old = selectedIndex;
                selectedIndex = pos;
                notifyItemChanged(old);
                notifyItemChanged(selectedIndex);
            }
        }
    }
