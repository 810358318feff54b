/*
 * Draws the section headers of the home list and decides what their right-side link does. Each
 * header shows the section title plus a right text whose label, color, icon side and padding
 * depend on whether the section layout is COLUMN_4. Clicking the right text passes a COLUMN_4
 * section to the home view's showHeader and opens item.target for any other layout. When a header
 * is attached, reportExposure passes its section to HomeFeedManager as exposed.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.music.app.base.statistic.HomeFeedManager;
import app.player.DensityUtils;
import com.bilibili.music.app.domain.home.v2.HomePageV2;
import com.bilibili.music.app.domain.home.v2.SectionItem;
import com.bilibili.music.app.ui.home.HomeContract;
import com.bilibili.opd.app.bizcommon.context.PageRouter;

public class HomeSectionAdapter extends BaseDelegate<SectionItem, HomeSectionAdapter.HomeSectionViewHolder> {
    public HomeSectionAdapter(HomeContract.HomeView weakRef) {
        super(weakRef);
    }

    @NonNull
    @Override
    protected HomeSectionViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.music_item_home_section_v2, parent, false);
        HomeSectionViewHolder holder = new HomeSectionViewHolder(view);
        // This listener is set at creation, before any bind, and finds the section by the holder's
        // current adapter position on each click, so it stays correct when the holder is recycled.
        holder.rightText.setOnClickListener(v -> {
            if (holder.getAdapterPosition() == -1) {
                return;
            }
            if (getHomeView().get() != null) {
                SectionItem item = (SectionItem) getAdapter().getItems().get(holder.getAdapterPosition());
                // four-column sections are handled by the home view, the others open their target link
                if (item.layout == HomePageV2.Layout.COLUMN_4) {
                    getHomeView().get().showHeader(item);
                } else {
                    ((PageRouter) getHomeView().get()).openUrl(item.target);
                }
            }
        });
        return holder;
    }

    @Override
    protected void onViewAttached(@NonNull HomeSectionViewHolder holder) {
        reportExposure(holder);
    }

    @Override
    protected void bindViewHolder(@NonNull HomeSectionViewHolder holder, @NonNull SectionItem item) {
        bindSection(holder, item);
    }

    protected void bindSection(@NonNull HomeSectionViewHolder holder, @NonNull SectionItem item) {
        holder.title.setText(item.title);
        // Both branches set text, color, padding, icon and visibility, so a recycled header never
        // keeps the other layout's look. Icon padding is 7 dp here and 2 dp below, each converted
        // by DensityUtils.dpToPx.
        if (item.layout == HomePageV2.Layout.COLUMN_4) {
            holder.rightText.setVisibility(View.VISIBLE);
            holder.rightText.setText("听全部");
            holder.rightText.setTextColor(android.support.v4.content.ContextCompat.getColor(holder.itemView.getContext(), R.color.theme_color_secondary));
            holder.rightText.setCompoundDrawablePadding(DensityUtils.dpToPx(holder.itemView.getContext(), 7));
            holder.rightText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.music_icon_play_video_music, 0, 0, 0);
        } else {
            holder.rightText.setText("查看更多");
            holder.rightText.setCompoundDrawablePadding(DensityUtils.dpToPx(holder.itemView.getContext(), 2));
            holder.rightText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.music_ic_arrow_right, 0);
            holder.rightText.setTextColor(android.support.v4.content.ContextCompat.getColor(holder.itemView.getContext(), R.color.daynight_color_text_supplementary_dark));
            // With no target there is nothing to open, so the link is hidden; TextUtils.isEmpty
            // counts both null and "" as empty.
            holder.rightText.setVisibility(TextUtils.isEmpty(item.target) ? View.GONE : View.VISIBLE);
        }
    }

    protected void reportExposure(@NonNull HomeSectionViewHolder holder) {
        // The base onViewAttached is called from here rather than from the override, so anything
        // overriding reportExposure has to keep this call.
        super.onViewAttached(holder);
        // Nothing is reported while getAdapterPosition() gives -1.
        if (holder.getAdapterPosition() != -1) {
            SectionItem item = (SectionItem) getAdapter().getItems().get(holder.getAdapterPosition());
            HomeFeedManager.INSTANCE.reportModuleExposed(item);
        }
    }

    static class HomeSectionViewHolder extends RecyclerView.ViewHolder {
        TintTextView title;
        TintTextView rightText;

        public HomeSectionViewHolder(View itemView) {
            super(itemView);
            title = (TintTextView) itemView.findViewById(R.id.title);
            rightText = (TintTextView) itemView.findViewById(R.id.right_text);
        }
    }
}
