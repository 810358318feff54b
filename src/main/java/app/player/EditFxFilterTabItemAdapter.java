/*
 * Binds category tabs: each cell shows a category name, and the selected category gets its own
 * colour and an underline sized to the label text. Categories, the selection and click handling
 * all go through FilterPanelView, which the adapter queries on every bind. Colours and the
 * underline's extra width are read from resources on each call. The label text size is set once on
 * a Paint used only for measuring.
 */
package app.player;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.studio.videoeditor.EditorResources;

import tv.danmaku.android.log.BLog;

public class EditFxFilterTabItemAdapter extends
    RecyclerView.Adapter<EditFxFilterTabViewHolder>{

    private static final String LOG_TAG = "EditFxFilterTabItemAdapter";

    private Context context;
    private Paint textPaint;
    private FilterPanel.FilterPanelView listener;

    public EditFxFilterTabItemAdapter(
        @NonNull Context context,
        @NonNull FilterPanel.FilterPanelView listener) {
        this.context = context;
        this.listener = listener;
        // This Paint never draws; its text size is set from the label text size dimension so
        // measureText can estimate the label's width.
        this.textPaint = new Paint();
        textPaint.setTextSize(getLabelTextSize());
    }

    @NonNull
    @Override
    public EditFxFilterTabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(
            EditorResources.LayoutRes2.bili_app_list_item_upper_filter_tab, parent, false);
        return new EditFxFilterTabViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull EditFxFilterTabViewHolder holder, int position) {
        final FilterCategory item = listener.getGroupAt(position);
        if (item == null) {
            BLog.e(LOG_TAG, "onBindViewHolder get item null at position " + position);
            return;
        }

        holder.labelView.setText(item.name);
        // Selection uses equals, so a category equal to the selected one is styled as selected
        // even if it is a different instance.
        if (item.equals(listener.getSelectedGroup())) {
            holder.labelView.setTextColor(getSelectedTextColor());
            holder.underline.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = holder.underline.getLayoutParams();
            // Underline width is the measured text width plus an extra width. Example: 48 px of
            // text and 12 px extra give 60 px.
            lp.width = (int) textPaint.measureText(item.name) + getUnderlineExtraWidth();
            holder.underline.setLayoutParams(lp);
        } else {
            holder.labelView.setTextColor(getNormalTextColor());
            // Hiding the underline here also clears it from recycled cells last bound as selected.
            holder.underline.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(v -> {
            // The click passes the category captured at bind time.
            listener.onClick(item);
        });
    }

    @Override
    public int getItemCount() {
        return listener == null ? 0 : listener.getSelectedGroupIndex();
    }

    // context-bound methods

    private int getSelectedTextColor() {
        return ContextCompat.getColor(context, EditorResources.ColorRes2.filter_tab_label_selected);
    }

    private int getNormalTextColor() {
        return ContextCompat.getColor(context, EditorResources.ColorRes2.filter_tab_label_normal);
    }

    private int getUnderlineExtraWidth() {
        return EditUtils.getDimensionPixelSize2(
            context, EditorResources.DimenRes2.edit_filter_tab_item_underline_extra_width);
    }

    private int getLabelTextSize() {
        return EditUtils.getDimensionPixelSize2(
            context, EditorResources.DimenRes2.edit_filter_tab_item_label_text_size);
    }
}
