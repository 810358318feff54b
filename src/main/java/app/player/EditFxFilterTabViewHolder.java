/*
 * Looks up the label and underline views of one category tab cell once, so
 * EditFxFilterTabItemAdapter can restyle them on every bind without searching again.
 */
package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bilibili.studio.videoeditor.EditorResources;

public class EditFxFilterTabViewHolder extends RecyclerView.ViewHolder {

    public TextView labelView;
    public View underline;

    public EditFxFilterTabViewHolder(View itemView) {
        super(itemView);
        labelView = (TextView) itemView.findViewById(EditorResources.IdRes2.tv_filter_tab_label);
        underline = itemView.findViewById(EditorResources.IdRes2.filter_tab_underline);
    }
}
