/*
 * Creates view holders by asking the sections of a RecyclerAdapterBase in order, so each section
 * can render its own view types.
 */
package app.player;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * item 由多个sections组成，每个section对应多数据源中的一个
 */

public abstract class MultiSectionAdapter extends RecyclerAdapterBase
{
    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createSectionViewHolder(parent, viewType);
    }

    @Nullable
    public final ViewHolderBase createSectionViewHolder(ViewGroup parent, int viewType)
    {
        // The first non-null holder wins and null sections are skipped. A section that is not a
        // RenderableSection throws IllegalArgumentException when reached before a match. Null is
        // returned if no section handles viewType.
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++)
        {
            Section2 section = getSectionAt(i);
            if (section != null)
            {
                if (section instanceof RenderableSection)
                {
                    ViewHolderBase itemViewHolder = ((RenderableSection) section).createViewHolder(parent, viewType);
                    if (itemViewHolder != null)
                    {
                        return itemViewHolder;
                    }
                } else
                {
                    throw new IllegalArgumentException(String.format("The section (%s) must be an instance of %s",
                            section.getClass().getSimpleName(), RenderableSection.class.getSimpleName()));
                }
            }
        }
        return null;
    }
}
