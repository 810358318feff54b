package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/** The title row above the season page's comments. */
public class CommentHeaderHolder extends RecyclerView.ViewHolder {
    public CommentHeaderHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.bangumi_item_detail_comment_header, parent, false));
    }
}
