/*
 * An adapter whose rows are split into sections managed by a SectionManager. Item count and view
 * types come from that manager. A subclass adds its sections inside onSectionsChanged, which the
 * manager calls during each rebuild.
 */
package app.player;

public abstract class SectionAdapter extends BaseSectionAdapter implements SectionManager.SectionListener {
    protected final SectionManager sectionManager;

    public SectionAdapter() {
        // Passes itself as the listener, so every rebuild calls back into this adapter's
        // onSectionsChanged.
        this.sectionManager = new SectionManager(this);
    }

    /**
     * Recomputes positions only; unlike reload, it does not notify the RecyclerView.
     */
    public void rebuildSections() {
        this.sectionManager.rebuild();
    }

    @Override
    public int getItemCount() {
        return this.sectionManager.getTotalCount();
    }

    @Override
    public int getItemViewType(int position) {
        return this.sectionManager.getItemType(position);
    }

    public void reload() {
        this.sectionManager.rebuild();
        this.notifyDataSetChanged();
    }

    public Section getSection(int groupId) {
        return this.sectionManager.getSectionByGroup(groupId);
    }

    public int getPositionInSection(int position) {
        return this.sectionManager.getPositionInSection(position);
    }

    public int getSectionIndex(int position) {
        return this.sectionManager.getSectionIndex(position);
    }

    public int countPositions() {
        // After a rebuild this equals getItemCount, since each position is mapped once.
        return this.sectionManager.countMappedPositions();
    }

    public void addSection(int itemCount, int groupId, int headerType) {
        // Only valid inside onSectionsChanged; sections added at other times are cleared by the
        // next rebuild.
        this.sectionManager.addSectionWithHeader(itemCount, groupId, headerType);
    }

    public void addSimpleSection(int itemCount, int groupId) {
        this.sectionManager.addSimpleSection(itemCount, groupId);
    }
}
