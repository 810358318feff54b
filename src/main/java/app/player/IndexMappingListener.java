/*
 * Forwards SectionList events to another listener after passing each start position through a
 * Converter such as AddOffset or SubtractOffset, so a list can be reported at a shifted place in a
 * larger one. Counts and whole-list changes pass through unchanged.
 */
package app.player;

public final class IndexMappingListener implements SectionList.Listener {
    private SectionList.Listener listener;
    private Converter<Integer, Integer> indexMapper;

    public IndexMappingListener(SectionList.Listener delegate, Converter<Integer, Integer> indexMapper) {
        this.listener = delegate;
        this.indexMapper = indexMapper;
    }

    @Override
    public void onItemRangeInserted(int start, int count) {
        listener.onItemRangeInserted(mapIndex(start), count);
    }

    @Override
    public void onItemRangeRemoved(int start, int count) {
        listener.onItemRangeRemoved(mapIndex(start), count);
    }

    @Override
    public void onItemRangeChanged(int start, int count) {
        listener.onItemRangeChanged(mapIndex(start), count);
    }

    @Override
    public void onChanged() {
        listener.onChanged();
    }

    private int mapIndex(int index) {
        // Without a mapper positions are forwarded as they are.
        return indexMapper != null ? indexMapper.convert(index) : index;
    }
}
