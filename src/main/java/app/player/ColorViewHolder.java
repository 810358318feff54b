/*
 * Wraps one inflated palette item and looks up its RoundColorView once by id, so
 * ColorPickerAdapter can recolor and reselect it on every bind.
 */
package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bilibili.bplus.imageeditor.EditorResources;
import com.bilibili.bplus.imageeditor.view.widget.RoundColorView;

class ColorViewHolder extends RecyclerView.ViewHolder {

        RoundColorView colorView;

        ColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(EditorResources.id.captionColor);
        }
    }
