/*
 * Shows a game's latest update notes in an expandable text block, with a title, a version line and
 * a relative update time. The title is fixed at creation, and setContent fills in the rest from a
 * GameDetailContent.
 */
package app.player;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.biligame.api.bean.gamedetail.GameDetailContent;
import com.bilibili.biligame.widget.ExpandableTextLayout;

public class UpdateHolder extends CallbackViewHolder implements Bindable {

    private ExpandableTextLayout expandableLayout;
    private TextView versionView;
    private TextView timeView;

    private GameDetailContent content;

    @Override
    public void bind(Object data) {
        setContent((GameDetailContent) data);
    }


    public static UpdateHolder create(@NonNull LayoutInflater inflater,
                                      ViewGroup parent, @NonNull ItemAdapter2 callback,
                                      String title) {
        return new UpdateHolder(
                inflater.inflate(R.layout.biligame_item_game_detail_update, parent, false),
                callback, title);
    }

    private UpdateHolder(View itemView, ItemAdapter2 callback, String title) {
        super(itemView, callback);
        TextView titleView = itemView.findViewById(R.id.tv_title);
        titleView.setText(title);

        expandableLayout = itemView.findViewById(R.id.expandable_layout);
        expandableLayout.setLines(2);
        versionView = itemView.findViewById(R.id.tv_update_version);
        timeView = itemView.findViewById(R.id.tv_update_time);
    }


    public void setContent(GameDetailContent content) {
        // Null or the instance already shown returns early. Rebinding the same object therefore
        // leaves every view untouched, including the expandable text's current state.
        if (content == null || this.content == content) {
            return;
        }
        this.content = content;
        expandableLayout.setExpandableText(content.latestUpdate, false);
        // The label comes from a resource, then a space and the version are appended to the same
        // view, giving the label followed by " " and content.version.
        versionView.setText(R.string.biligame_mine_text_update_version);
        versionView.append(" " + content.version);
        // The content's serverTime is passed alongside latestUpdateTime to compute the relative
        // day.
        timeView.setText(ListUtils.formatRelativeDay(itemView.getContext(), content.latestUpdateTime,
                content.serverTime));
    }

}
