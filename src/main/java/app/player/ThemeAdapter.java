package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.studio.videoeditor.R;
import com.bilibili.studio.videoeditor.editor.theme.EditTheme;
import com.bilibili.studio.videoeditor.editor.theme.EditThemeItem;
import com.bilibili.studio.videoeditor.editor.theme.EditThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's theme list (EditThemeManager's items, "none" first). A tap on a theme whose file is
 * there (file status 1) previews it and selects it; a tap on one still to fetch asks for it and
 * keeps it pending, until commitPending selects it once it has arrived.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {
    private final Context context;
    private final ThemeAdapterListener listener;
    private final List<EditThemeItem> items = new ArrayList<>();
    private EditThemeItem selectedItem;
    private EditThemeItem pendingItem;

    public ThemeAdapter(Context context, ThemeAdapterListener listener, @Nullable EditTheme current) {
        this.context = context;
        this.listener = listener;
        items.addAll(EditThemeManager.getInstance().getThemeItems());
        for (EditThemeItem item : items) {
            if (sameTheme(item.getEditTheme(), current)) {
                selectedItem = item;
            }
        }
    }

    private static boolean sameTheme(@Nullable EditTheme a, @Nullable EditTheme b) {
        if (a == null || b == null) return a == b;
        return TextUtils.equals(a.getFileId(), b.getFileId());
    }

    /** The theme asked for and not there yet. */
    @Nullable
    public EditThemeItem getPendingItem() {
        return pendingItem;
    }

    /** The pending theme has arrived: it becomes the selected one. */
    public void commitPending() {
        if (pendingItem != null) {
            selectedItem = pendingItem;
            pendingItem = null;
            notifyDataSetChanged();
        }
    }

    /** Reads the manager's themes again (one was fetched or the list came). */
    public void refreshThemes() {
        items.clear();
        items.addAll(EditThemeManager.getInstance().getThemeItems());
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ThemeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ThemeViewHolder(LayoutInflater.from(context).inflate(R.layout.bili_app_list_item_upper_editor_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ThemeViewHolder holder, int position) {
        final EditThemeItem item = items.get(position);
        holder.name.setText(item.getName());
        ImageSpec preview = item.getPreviewItem();
        if (preview != null && preview.isResource()) {
            holder.cover.setImageResource(preview.getResourceId());
        } else if (preview != null && !TextUtils.isEmpty(preview.getUrl())) {
            ImageLoader.getInstance().loadImage(preview.getUrl(), holder.cover);
        }
        holder.itemView.setSelected(item == selectedItem);
        holder.itemView.setOnClickListener(v -> {
            if (item.getFileStatus() == 1) {
                selectedItem = item;
                pendingItem = null;
                notifyDataSetChanged();
                if (listener != null) listener.onThemePreview(item);
            } else {
                pendingItem = item;
                if (listener != null) listener.onThemeApply(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ThemeAdapterListener {
        /** A theme that is there was picked. */
        void onThemePreview(EditThemeItem item);

        /** A theme still to fetch was picked. */
        void onThemeApply(EditThemeItem item);
    }

    static class ThemeViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;

        ThemeViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_theme_cover);
            name = itemView.findViewById(R.id.tv_theme_name);
        }
    }
}
