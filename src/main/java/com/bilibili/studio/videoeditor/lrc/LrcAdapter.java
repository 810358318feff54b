/*
 * Supplies one TextView row per parsed lyric line from an LrcData, colouring the row pink when
 * that line's highlighted flag is set and white otherwise. setHighlight moves the flag from the
 * previously highlighted line to a new one and then asks the list to redraw, so normally at most
 * one line is marked.
 */
package com.bilibili.studio.videoeditor.lrc;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bilibili.studio.videoeditor.EditorResources;

public class LrcAdapter extends BaseAdapter {

    private LrcData data;
    /**
     * Index of the line last marked by setHighlight. setData does not reset it, so after new data
     * arrives it may point past the end, which setHighlight checks before clearing it.
     */
    private int highlightIndex;

    @Override
    public int getCount() {
        return data != null && data.lines != null ? data.lines.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        if (convertView == null) {
            // The inflated layout's root must be a TextView, because the row is cast to one below.
            itemView = LayoutInflater.from(parent.getContext()).inflate(EditorResources.layout.bili_app_upper_item_lrc, parent, false);
        } else {
            itemView = convertView;
        }
        TextView textView = (TextView) itemView;
        textView.setText(data.lines.get(position).text);
        textView.setTextColor(data.lines.get(position).highlighted ? itemView.getResources().getColor(EditorResources.color.video_editor_theme_pink) :
            Color.WHITE);
        return textView;
    }

    public void setData(LrcData data) {
        this.data = data;
    }

    public LrcData getData() {
        return data;
    }

    public void setHighlight(int index) {
        // An out-of-range index, missing data or a line that is already highlighted each return
        // early, so repeated calls for the same line do not trigger a redraw.
        if (index < 0 || data == null || data.lines == null || data.lines.size() <= index ||
                data.lines.get(index).highlighted) {
            return;
        }
        if (highlightIndex < data.lines.size()) {
            data.lines.get(highlightIndex).highlighted = false;
        }
        data.lines.get(index).highlighted = true;
        highlightIndex = index;
        notifyDataSetChanged();
    }
}
