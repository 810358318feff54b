/*
 * Holds one section's size, its optional header and footer view types (-1 means none), and the
 * start and end positions set by SectionManager.rebuild.
 */
package app.player;

public class Section {
    public int startPosition;
    public int endPosition;
    public int itemCount;
    public int headerType;
    public int footerType;
    public int groupId;
    public int totalCount;

    public Section(int itemCount, int groupId, int headerType, int footerType) {
        this.itemCount = itemCount;
        this.groupId = groupId;
        this.headerType = headerType;
        this.footerType = footerType;
        // Example: itemCount 3 with headerType 5 and footerType -1 gives 4 positions.
        this.totalCount = itemCount + (headerType != -1?1:0) + (footerType != -1?1:0);
    }
}
