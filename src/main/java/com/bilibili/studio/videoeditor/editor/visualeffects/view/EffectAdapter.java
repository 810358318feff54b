/*
 * Binds the effect list from AllCategoryFactory to RecyclerView rows, each a fifth of the screen
 * width, and marks the item equal to the selected effect with the selected colour and the selected
 * state on its image. Tapping a different item makes it the selection, tells the listener and
 * rebinds every row; tapping the item already selected does nothing.
 */
package com.bilibili.studio.videoeditor.editor.visualeffects.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.AllCategoryFactory;
import app.player.VideoUtils;
import app.player.VisualEffectItem;

import com.bilibili.studio.videoeditor.EditorResources;

import java.util.List;

/**
 * 视觉特效列表的Adapter
 */
public class EffectAdapter extends RecyclerView.Adapter {
    private Context context;
    private EffectSelectListener listener;
    private List<VisualEffectItem> effects = AllCategoryFactory.getEffects();
    private VisualEffectItem selectedEffect = AllCategoryFactory.getDefaultEffect();
    /**
     * Static, so the width computed by the last adapter constructed applies to every instance.
     */
    private static int itemWidth;

    public EffectAdapter(Context context, EffectSelectListener listener) {
        this.context = context;
        this.listener = listener;
        itemWidth = VideoUtils.getScreenWidth(context) / 5;
    }

    public VisualEffectItem getSelectedEffect(){
        return selectedEffect;
    }

    @NonNull
    @Override
    public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(EditorResources.LayoutRes2.layout_editor_visual_effects_item_view_holder, parent, false);
        return new EffectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final EffectViewHolder effectViewHolder = (EffectViewHolder) holder;
        final VisualEffectItem item = effects.get(position);
        if(item != null){
            // Selection is matched with equals, not identity, so an equal item from a rebuilt list
            // is still highlighted.
            boolean isSelected = item.equals(this.selectedEffect);
            effectViewHolder.labelText.setText(item.nameResId);
            int color = isSelected ? getSelectedColor() : Color.WHITE;
            effectViewHolder.labelText.setTextColor(color);
            effectViewHolder.previewImage.setSelected(isSelected);
            effectViewHolder.previewImage.setImageResource(item.iconResId);
            ViewGroup.LayoutParams layoutParams = effectViewHolder.itemView.getLayoutParams();
            // Each bind forces the row width, overriding the width the layout inflates with.
            layoutParams.width = itemWidth;
            effectViewHolder.itemView.setLayoutParams(layoutParams);
            // The listener captures the item bound at this position; rebinding replaces it when
            // the holder is reused.
            effectViewHolder.itemView.setOnClickListener(view -> {
                if (!item.equals(selectedEffect)) {
                    selectedEffect = item;
                    if (listener != null) {
                        listener.onEffectSelected(item);
                    }
                    // A full rebind is needed so that the previously selected row also loses its
                    // highlight.
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    private int getSelectedColor() {
        return ContextCompat.getColor(context, EditorResources.ColorRes2.pink);
    }

    public interface EffectSelectListener{
        public void onEffectSelected(VisualEffectItem visualEffectItem);
    }
}
