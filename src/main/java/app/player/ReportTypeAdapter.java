/*
 * Binds report reasons as checkable buttons, using each item's needEvidence field as its checked
 * state. When the user checks one, every other checked item is cleared and redrawn, and each
 * change, check or uncheck, is passed to the optional listener.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.CompoundButton;

import com.bilibili.bplus.painting.api.entity.PaintingReportItem;

import java.util.List;

import tv.danmaku.android.log.BLog;

public class ReportTypeAdapter extends BaseItemAdapter2<PaintingReportItem> {
    private OnItemSelectedListener listener;

    public ReportTypeAdapter(Context context, List<PaintingReportItem> list, OnItemSelectedListener listener) {
        super(context, list);
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R2.LayoutRes2.item_painting_report_type;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, int position, final PaintingReportItem item) {
        //noinspection ConstantConditions
        CompoundButton rb = (CompoundButton) holder.findView(R2.IdRes2.rb_report_type);
        // The old listener is removed before setChecked so restoring a recycled row's state does
        // not run onCheckedChanged for the wrong item.
        rb.setOnCheckedChangeListener(null);
        rb.setText(item.title);
        rb.setChecked(item.needEvidence);
        // The adapter position is read when the click happens, so it stays correct after rows
        // move.
        rb.setOnCheckedChangeListener((
                CompoundButton buttonView, boolean isChecked) -> onCheckedChanged(
                isChecked, holder.getAdapterPosition(), item)
        );
    }

    private void onCheckedChanged(boolean isChecked, int position, PaintingReportItem item) {
        item.needEvidence = isChecked;
        BLog.dfmt("PaintingReportAdapter", "item (%d) checked changed by user: %s", position, String.valueOf(isChecked));
        // Unchecking leaves the other items alone, so no item may end up selected.
        if (isChecked) {
            for (int i = 0; i < getItemCount(); i++) {
                if (position == i) {
                    continue;
                }
                if (getItem(i).needEvidence) {
                    getItem(i).needEvidence = false;
                    notifyItemChanged(i);
                    BLog.dfmt("PaintingReportAdapter", "item (%d) unchecked by rowan", i);
                }
            }
        }
        // The listener receives the item even when it was just unchecked.
        if (listener != null) {
            listener.onItemSelected(item);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(@Nullable PaintingReportItem item);
    }
}
