/*
 * Base for one segment of a SectionList. Subclasses supply items and a count and announce changes
 * through the protected notify methods. Those methods forward to the one observer that SectionList
 * installs and are ignored while none is set. index is the segment's start position in the joined
 * list; it is -1 until assigned and while the segment is empty.
 */
package app.player;

/**
 * 表示SectionList中的一段内容, 它有若干个Item组成.
 */
public abstract class Section3 {
    private int index = -1;
    private Observer2 observer;

    public final int getIndex() {
        return index;
    }

    final void setIndex(int index) {
        this.index = index;
    }

    final void setObserver(Section3.Observer2 observer) {
        this.observer = observer;
    }

    public abstract Object getItem(int pos);

    public abstract int getCount();

    /**
     * pos is local to this segment; the observer adds the segment's start index.
     */
    protected final void notifyItemRangeInserted(int pos, int count) {
        if (this.observer != null) {
            this.observer.onItemRangeInserted(this, pos, count);
        }
    }

    protected final void notifyItemRangeRemoved(int pos, int count) {
        if (this.observer != null) {
            this.observer.onItemRangeRemoved(this, pos, count);
        }
    }

    protected final void notifyItemRangeChanged(int pos, int count) {
        if (this.observer != null) {
            this.observer.onItemRangeChanged(this, pos, count);
        }
    }

    protected final void notifyChanged() {
        if (this.observer != null) {
            this.observer.onChanged(this);
        }
    }

    interface Observer2 {

        void onItemRangeInserted(Section3 section, int pos, int count);

        void onItemRangeRemoved(Section3 section, int pos, int count);

        void onItemRangeChanged(Section3 section, int pos, int count);

        void onChanged(Section3 section);
    }
}
