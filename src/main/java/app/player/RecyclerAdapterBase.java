/*
 * Concatenates a list of sections into one RecyclerView position range. rebuildIndex gives each
 * section its first position and maps every global position to its section. Item count, binding,
 * view types and stable ids all use that map and pass the global position on; a section can
 * convert it with toLocalPosition. addSection, appendSection and removeSection only edit the list,
 * so refresh or rebuildIndex must follow before the map matches; removeSectionAt and setSections
 * rebuild and notify themselves.
 */
package app.player;

import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * item 由多个sections组成，每个section对应多数据源中的一个
 */

public abstract class RecyclerAdapterBase<VH extends RecyclerAdapterBase.ViewHolderBase> extends RecyclerView.Adapter<VH>
{
    public abstract static class ViewHolderBase extends RecyclerView.ViewHolder
    {
        public ViewHolderBase(View itemView)
        {
            super(itemView);
        }

        public abstract void bindData(Object data);
    }

    private List<Section2> sections = new ArrayList<>();
    private SparseArrayCompat<Section2> index = new SparseArrayCompat<>();

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(VH holder, int position)
    {
        bindHolder(holder, position);
    }

    /**
     * Binds the item that the position's section holds; an unmapped position binds nothing.
     */
    public void bindHolder(VH holder, int position)
    {
        // A position missing from the index binds nothing, so the holder keeps its previous
        // content.
        Section2 section = getSectionForPosition(position);
        if (section != null)
        {
            Object item = section.getItem2(position);
            holder.bindData(item);
        }
    }

    @Override
    public long getItemId(int position)
    {
        // Section ids are used only when stable ids are enabled. Otherwise, or for an unmapped
        // position, the superclass value is returned.
        if (hasStableIds())
        {
            Section2 section = getSectionForPosition(position);
            if (section != null)
            {
                return section.getItemId8(position);
            }
        }
        return super.getItemId(position);
    }

    @Override
    public final int getItemCount()
    {
        return index.size();
    }

    @Override
    public int getItemViewType(int sectionIndex)
    {
        Section2 section = getSectionForPosition(sectionIndex);
        // Unmapped positions get view type 0.
        return section == null ? 0 : section.getItemViewType(sectionIndex);
    }

    public final Section2 getSectionForPosition(int position)
    {
        return index.get(position);
    }

    protected final int getSectionCount()
    {
        return sections.size();
    }

    @Nullable
    protected final Section2 getSectionAt(int position)
    {
        // An out-of-range index gives null instead of throwing.
        return position < sections.size() && position >= 0 ? sections.get(position) : null;
    }

    protected final int indexOfSection(Section2 section)
    {
        return section == null ? -1 : sections.indexOf(section);
    }

    protected final void addSection(int position, Section2 section)
    {
        sections.add(position, section);
    }

    protected final void appendSection(Section2 section)
    {
        sections.add(section);
    }

    public final void removeSectionAt(int position)
    {
        sections.remove(position);
        refresh();
    }

    protected final void removeSection(Section2 section)
    {
        sections.remove(section);
    }

    public final void setSections(List<? extends Section2> sections)
    {
        this.sections.clear();
        this.index.clear();
        this.sections.addAll(sections);
        refresh();
    }

    protected final void refresh()
    {
        rebuildIndex(true);
    }

    protected final void rebuildIndex(final boolean notify)
    {
        index.clear();

        // Counts of 3, 0 and 2 give first positions 0, 3 and 3. Positions 0-2 map to the first
        // section and 3-4 to the third, for an item count of 5. An empty section gets a first
        // position but no entries.
        int startPosition = 0;
        for (Section2 section : sections)
        {
            section.setFirstPosition(startPosition);
            int count = section.getCount5();
            for (int i = 0; i < count; i++)
            {
                index.put(startPosition + i, section);
            }
            startPosition += count;
        }
        if (notify)
        {
            notifyDataSetChanged();
        }
    }

    public void onSectionsChanged(boolean changed)
    {
        // empty
    }

    public void releaseResources()
    {
        clearSections();
    }

    public final void clearSections()
    {
        index.clear();
        sections.clear();
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Sections are cleared only if something is still held, and through releaseResources so
        // subclass overrides also run.
        if (index.size() > 0 || sections.size() > 0)
        {
            releaseResources();
        }
        super.finalize();
    }
}
