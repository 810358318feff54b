package app.player;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.bilibili.app.history.model.HistoryItem;

/**
 * A history row: its content inside a frame whose check box shows in edit mode. A tap opens the
 * item, or in edit mode selects it; a long tap asks for edit mode.
 */
public abstract class HistoryViewHolder extends RecyclerView.ViewHolder {

    public interface ActionListener {
        void onSelectionChanged(@NonNull HistoryItem item);

        void onItemClick(@NonNull HistoryItem item);

        void onItemLongClick(@NonNull HistoryItem item);

        void onFollowClick(@NonNull HistoryItem item);
    }

    private final CheckBox checkBox;
    protected HistoryItem item;
    protected ActionListener listener;
    private boolean editMode;

    protected static View inflateWithFrame(ViewGroup parent, @LayoutRes int layout) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View frame = inflater.inflate(R.layout.bili_app_list_item_history_frame, parent, false);
        inflater.inflate(layout, (ViewGroup) frame.findViewById(R.id.content), true);
        return frame;
    }

    protected HistoryViewHolder(View itemView) {
        super(itemView);
        checkBox = itemView.findViewById(R.id.checkbox);
        itemView.setOnClickListener(v -> {
            if (item == null || listener == null) {
                return;
            }
            if (editMode) {
                item.selected = !item.selected;
                checkBox.setChecked(item.selected);
                listener.onSelectionChanged(item);
            } else {
                listener.onItemClick(item);
            }
        });
        itemView.setOnLongClickListener(v -> {
            if (item != null && listener != null) {
                listener.onItemLongClick(item);
            }
            return true;
        });
    }

    public void bind(@NonNull HistoryItem item, boolean editMode, ActionListener listener) {
        this.editMode = editMode;
        this.listener = listener;
        bindData(item);
    }

    public void bindData(Object data) {
        if (data instanceof HistoryItem) {
            item = (HistoryItem) data;
            checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
            checkBox.setChecked(item.selected);
        }
    }
}
